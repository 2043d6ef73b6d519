/*
 * Maps one RegulaParam row, read from a node and written by save, with deleteByRuleId clearing a
 * rule's rows; equality ignores ruleId, so parameters of two rules can be compared by number,
 * value and text.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Parametr reguly (tabela RegulaParam): 51 tekst wiersza, 52 nazwa/reklama, 90 = 2 dla jednego sklepu.
 */
public class RuleParam {
   private Integer ruleId;
   private final int number;
   private final Integer value;
   private final String text;

   public RuleParam(DataNode node) {
      // Wartosc is read as a nullable Integer, so an empty value stays null; Numer is read as a
      // plain int.
      this(node.getInteger("RegulaId"), node.getInt("Numer"), node.getInteger("Wartosc"), node.getString("Tekst"));
   }

   public RuleParam(Integer ruleId, int number, Integer value, String text) {
      this.ruleId = ruleId;
      this.number = number;
      this.value = value;
      this.text = text;
   }

   public void setRuleId(Integer ruleId) {
      this.ruleId = ruleId;
   }

   public static void deleteByRuleId(DbConnection con, int ruleId, boolean autoCommit) {
      DbQuery.execute(con, "DELETE FROM RegulaParam WHERE RegulaId = :dRegulaId", DbQuery.singleParam("dRegulaId", ruleId), "", autoCommit);
   }

   public void save(boolean replace, DbConnection con, boolean autoCommit) {
      ArrayList params = new ArrayList();
      params.add(DbQuery.param("dRegulaId", this.ruleId));
      params.add(DbQuery.param("dNumer", this.number));
      params.add(DbQuery.param("dWartosc", this.value));
      params.add(DbQuery.param("dTekst", this.text));
      DbQuery.execute(con, "INSERT INTO RegulaParam (RegulaId, Numer, Wartosc, Tekst) VALUES (:dRegulaId, :dNumer, :dWartosc, :dTekst)", params, "", autoCommit);
   }

   /** Rowne niezaleznie od RegulaId. */
   public boolean equals(Object other) {
      // Objects.equals lets a null value or text equal only another null.
      return other instanceof RuleParam && this.number == ((RuleParam) other).number
         && Objects.equals(this.value, ((RuleParam) other).value) && Objects.equals(this.text, ((RuleParam) other).text);
   }

   public int hashCode() {
      // Hashes exactly the fields that equals compares.
      return Objects.hash(this.number, this.value, this.text);
   }
}
