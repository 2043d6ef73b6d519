/*
 * Maps one row of Regula and moves it between the database and memory. The row constructor,
 * findByIdentifier and findExcept read rules; update and save write them through buildParams,
 * which binds the same ten columns for both; loadAll returns rules as nodes with their parameter
 * and code rows attached. Queries pick a system by integer-dividing Typ by 100, e.g. 5003 / 100 =
 * 50.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Regula promocyjna (tabela Regula). Reguly systemu M/platform maja typy 5000..5004, tj. kod
 * systemu 50 = Typ / 100; Identyfikator to identyfikator promocji M/platform.
 */
public class Rule {
   private Integer id;
   private String name;
   private int type;
   private ChangeDate dateFrom;
   private ChangeDate dateTo;
   private String identifier;
   private int scope;
   private int active;
   private int priority;
   private ChangeDate changeDate;
   private ChangeDate deactivatedAt;

   public Rule() {
   }

   /**
    * Reads each column by its table name; the date columns go through toDate, so a null stays
    * null.
    */
   public Rule(DataNode node) {
      this.id = node.getInteger("RegulaId");
      this.name = node.getString("Nazwa");
      this.type = node.getInt("Typ");
      this.dateFrom = toDate(node.getDate("DataOd"));
      this.dateTo = toDate(node.getDate("DataDo"));
      this.identifier = node.getString("Identyfikator");
      this.scope = node.getInt("Zakres");
      this.active = node.getInt("Aktywna");
      this.priority = node.getInt("Priorytet");
      this.changeDate = toDate(node.getDate("Zmiana"));
      this.deactivatedAt = toDate(node.getDate("DataDeaktywacji"));
   }

   private static ChangeDate toDate(java.util.Date date) {
      return date == null ? null : DateTimeFactory.of(date);
   }

   /**
    * Reguly systemu, kazda z tablicami "regulaparam" i "regulaKod".
    */
   public static Cursor loadAll(DbConnection con, int systemCode, boolean autoCommit) {
      ArrayList params = new ArrayList();
      params.add(DbQuery.param("dSystem", systemCode));
      ArrayList rules = new ArrayList();
      // Each rule costs two more queries, one per child table, so the number of queries grows with
      // the number of rules of the system.
      for (DataNode row : DbRows.list(con, "SELECT * FROM Regula WHERE Typ / 100 = :dSystem ORDER BY RegulaId", params, autoCommit)) {
         DataMap rule = JsonUtils.toDataMap(row);
         rule.put("regulaparam", children(con, "RegulaParam", row.getInteger("RegulaId"), autoCommit));
         rule.put("regulaKod", children(con, "RegulaKod", row.getInteger("RegulaId"), autoCommit));
         rules.add(rule);
      }
      return JsonUtils.toCursor(rules);
   }

   private static JsonArray children(DbConnection con, String table, Integer ruleId, boolean autoCommit) {
      JsonArray array = new JsonArray(ParamType.STRUCT);
      // table is one of the two names loadAll passes; rows are added as they come, with no order
      // given.
      for (DataNode row : DbRows.list(con, "SELECT * FROM " + table + " WHERE RegulaId = :dRegulaId", DbQuery.singleParam("dRegulaId", ruleId), autoCommit)) {
         array.add(row);
      }
      return array;
   }

   /** null gdy brak reguly o tym identyfikatorze. */
   public static Rule findByIdentifier(DbConnection con, String identifier, int systemCode, boolean autoCommit) {
      ArrayList params = new ArrayList();
      params.add(DbQuery.param("dIdentyfikator", identifier));
      params.add(DbQuery.param("dSystem", systemCode));
      // A missing row comes back from queryRow as null and becomes a null rule rather than an
      // exception.
      DataNode row = DbQuery.queryRow(con, "SELECT * FROM Regula WHERE Identyfikator = :dIdentyfikator AND Typ / 100 = :dSystem", params, null, autoCommit);
      return row == null ? null : new Rule(row);
   }

   /** Aktywne reguly z identyfikatorem spoza podanego zbioru. */
   public static List findExcept(DbConnection con, Set keys) {
      ArrayList result = new ArrayList();
      // Reads the active rules of every system with autoCommit off; any rule whose identifier is
      // not in keys is kept, so an empty set returns all of them.
      for (DataNode row : DbRows.list(con, "SELECT * FROM Regula WHERE Aktywna = 1 AND Identyfikator IS NOT NULL", new ArrayList(), false)) {
         if (!keys.contains(row.getString("Identyfikator"))) {
            result.add(new Rule(row));
         }
      }
      return result;
   }

   /** Wartosci reguly do porownania z regula z serwisu. */
   public List<Object> getValues() {
      // Eight values in fixed order, leaving out id, changeDate and deactivatedAt; dates become
      // text, so two rules compare equal when their dates match to the second.
      return Arrays.asList(this.name, this.type, format(this.dateFrom), format(this.dateTo), this.identifier, this.scope, this.active, this.priority);
   }

   private static String format(ChangeDate date) {
      // Uses a 24-hour clock to the second, so two dates that differ only in milliseconds give the
      // same text.
      return date == null ? null : date.format("yyyy-MM-dd HH:mm:ss");
   }

   public Integer getId() {
      return this.id;
   }

   public String getName() {
      return this.name;
   }

   public String getExternalId() {
      return this.identifier;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setType(int type) {
      this.type = type;
   }

   public void setDateFrom(ChangeDate dateFrom) {
      this.dateFrom = dateFrom;
   }

   public void setDateTo(ChangeDate dateTo) {
      this.dateTo = dateTo;
   }

   public void setIdentifier(String identifier) {
      this.identifier = identifier;
   }

   public void setScope(int scope) {
      this.scope = scope;
   }

   public void setActive(int active) {
      this.active = active;
   }

   public void setPriority(int priority) {
      this.priority = priority;
   }

   public void setChangeDate(ChangeDate changeDate) {
      this.changeDate = changeDate;
   }

   public void setDeactivatedAt(ChangeDate deactivatedAt) {
      this.deactivatedAt = deactivatedAt;
   }

   /**
    * Parameters follow the column order of both statements; update appends dRegulaId after them
    * for its WHERE clause.
    */
   private ArrayList buildParams() {
      ArrayList params = new ArrayList();
      params.add(DbQuery.param("dNazwa", this.name));
      params.add(DbQuery.param("dTyp", this.type));
      params.add(DbQuery.param("dDataOd", this.dateFrom));
      params.add(DbQuery.param("dDataDo", this.dateTo));
      params.add(DbQuery.param("dIdentyfikator", this.identifier));
      params.add(DbQuery.param("dZakres", this.scope));
      params.add(DbQuery.param("dAktywna", this.active));
      params.add(DbQuery.param("dPriorytet", this.priority));
      params.add(DbQuery.param("dZmiana", this.changeDate));
      params.add(DbQuery.param("dDataDeaktywacji", this.deactivatedAt));
      return params;
   }

   public void update(DbConnection con, boolean autoCommit) {
      ArrayList params = this.buildParams();
      // id must already be set, by the row constructor or by save, or no row matches.
      params.add(DbQuery.param("dRegulaId", this.id));
      DbQuery.execute(con, "UPDATE Regula SET Nazwa = :dNazwa, Typ = :dTyp, DataOd = :dDataOd, DataDo = :dDataDo, Identyfikator = :dIdentyfikator, Zakres = :dZakres, Aktywna = :dAktywna, Priorytet = :dPriorytet, Zmiana = :dZmiana, DataDeaktywacji = :dDataDeaktywacji WHERE RegulaId = :dRegulaId", params, "", autoCommit);
   }

   /** Dopisuje regule i ustawia jej RegulaId. */
   public void save(boolean replace, DbConnection con, boolean autoCommit) {
      // The value execute returns with the generated-keys clause becomes id, so getId then gives
      // the new RegulaId.
      this.id = DbQuery.execute(con, "INSERT INTO Regula (Nazwa, Typ, DataOd, DataDo, Identyfikator, Zakres, Aktywna, Priorytet, Zmiana, DataDeaktywacji) VALUES (:dNazwa, :dTyp, :dDataOd, :dDataDo, :dIdentyfikator, :dZakres, :dAktywna, :dPriorytet, :dZmiana, :dDataDeaktywacji)", this.buildParams(), con.getGeneratedKeysClause(), autoCommit);
   }
}
