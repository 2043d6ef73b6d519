/*
 * Maps one RegulaSklep row linking a rule to a shop. listAll and find read rows; save writes one,
 * optionally deleting the same rule and shop pair first.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Przypisanie reguly do sklepu (tabela RegulaSklep).
 */
public class RuleShop {
   private Integer ruleId;
   private Integer shopId;
   private int active;
   private ChangeDate changeDate;

   public RuleShop() {
   }

   /**
    * Zmiana is not read, so a loaded assignment has a null change date.
    */
   private RuleShop(DataNode node) {
      this.ruleId = node.getInteger("RegulaId");
      this.shopId = node.getInteger("SklepId");
      this.active = node.getInt("Aktywna");
   }

   /** Tylko aktywne przypisania. */
   public static List listAll(DbConnection con, boolean autoCommit) {
      ArrayList result = new ArrayList();
      for (DataNode row : DbRows.list(con, "SELECT * FROM RegulaSklep WHERE Aktywna = 1", new ArrayList(), autoCommit)) {
         result.add(new RuleShop(row));
      }
      return result;
   }

   public static RuleShop find(int ruleId, int shopId, DbConnection con, boolean autoCommit) {
      ArrayList params = new ArrayList();
      params.add(DbQuery.param("dRegulaId", ruleId));
      params.add(DbQuery.param("dSklepId", shopId));
      // A missing pair gives null instead of an assignment.
      DataNode row = DbQuery.queryRow(con, "SELECT * FROM RegulaSklep WHERE RegulaId = :dRegulaId AND SklepId = :dSklepId", params, null, autoCommit);
      return row == null ? null : new RuleShop(row);
   }

   public Integer getRuleId() {
      return this.ruleId;
   }

   public Integer getShopId() {
      return this.shopId;
   }

   public void setRuleId(Integer ruleId) {
      this.ruleId = ruleId;
   }

   public void setShopId(Integer shopId) {
      this.shopId = shopId;
   }

   public void setActive(int active) {
      this.active = active;
   }

   public void setChangeDate(ChangeDate changeDate) {
      this.changeDate = changeDate;
   }

   /** replace: zastepuje istniejace przypisanie reguly do sklepu. */
   public void save(boolean replace, DbConnection con, boolean autoCommit) {
      ArrayList params = new ArrayList();
      params.add(DbQuery.param("dRegulaId", this.ruleId));
      params.add(DbQuery.param("dSklepId", this.shopId));
      // With replace, every existing row for this rule and shop is removed before the insert; the
      // delete runs with autoCommit off whatever the caller passed.
      if (replace) {
         DbQuery.execute(con, "DELETE FROM RegulaSklep WHERE RegulaId = :dRegulaId AND SklepId = :dSklepId", params, "", false);
      }
      // The list is reused: the delete binds only the first two parameters, and the insert needs
      // all four.
      params.add(DbQuery.param("dAktywna", this.active));
      params.add(DbQuery.param("dZmiana", this.changeDate));
      DbQuery.execute(con, "INSERT INTO RegulaSklep (RegulaId, SklepId, Aktywna, Zmiana) VALUES (:dRegulaId, :dSklepId, :dAktywna, :dZmiana)", params, "", autoCommit);
   }
}
