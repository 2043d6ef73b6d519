/*
 * Maps one RegulaKod row: the row constructor reads it, save inserts it, and deleteByRuleId clears
 * all codes of a rule. equals and hashCode ignore ruleId and compare decimals by value, so codes
 * read from the database can be matched against codes built elsewhere.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Kod towaru reguly (tabela RegulaKod): EAN, flaga towaru rabatowanego, ilosc do rabatu, rabat, cena.
 */
public class RuleCode {
   private Integer ruleId;
   private final String code;
   private final int discounted;
   private final DecimalValue amountForDiscount;
   private final DecimalValue discount;
   private final DecimalValue price;

   public RuleCode(DataNode node) {
      // Empty decimal columns stay null rather than becoming zero.
      this(node.getInteger("RegulaId"), node.getString("Kod"), node.getInt("Flaga"), decimal(node.getDecimal("IloscDoRabatu")),
         decimal(node.getDecimal("Rabat")), decimal(node.getDecimal("Cena")));
   }

   public RuleCode(Integer ruleId, String code, int discounted, DecimalValue amountForDiscount, DecimalValue discount, DecimalValue price) {
      this.ruleId = ruleId;
      this.code = code;
      this.discounted = discounted;
      this.amountForDiscount = amountForDiscount;
      this.discount = discount;
      this.price = price;
   }

   private static DecimalValue decimal(BigDecimal value) {
      return value == null ? null : DecimalValues.of(value);
   }

   public String getCode() {
      return this.code;
   }

   /**
    * ruleId is the only field that can change after construction, letting a code be tied to a rule
    * id that is set later.
    */
   public void setRuleId(Integer ruleId) {
      this.ruleId = ruleId;
   }

   public static void deleteByRuleId(DbConnection con, int ruleId, boolean autoCommit) {
      DbQuery.execute(con, "DELETE FROM RegulaKod WHERE RegulaId = :dRegulaId", DbQuery.singleParam("dRegulaId", ruleId), "", autoCommit);
   }

   public void save(boolean replace, DbConnection con, boolean autoCommit) {
      ArrayList params = new ArrayList();
      params.add(DbQuery.param("dRegulaId", this.ruleId));
      params.add(DbQuery.param("dKod", this.code));
      params.add(DbQuery.param("dFlaga", this.discounted));
      params.add(DbQuery.param("dIloscDoRabatu", value(this.amountForDiscount)));
      params.add(DbQuery.param("dRabat", value(this.discount)));
      params.add(DbQuery.param("dCena", value(this.price)));
      DbQuery.execute(con, "INSERT INTO RegulaKod (RegulaId, Kod, Flaga, IloscDoRabatu, Rabat, Cena) VALUES (:dRegulaId, :dKod, :dFlaga, :dIloscDoRabatu, :dRabat, :dCena)", params, "", autoCommit);
   }

   private static BigDecimal value(DecimalValue value) {
      return value == null ? null : value.toBigDecimal();
   }

   private static String text(DecimalValue value) {
      // Strips trailing zeros and avoids exponents: 1.50 gives "1.5", and 100 gives "100" rather
      // than "1E+2".
      return value == null ? null : value.toBigDecimal().stripTrailingZeros().toPlainString();
   }

   /** Rowne niezaleznie od RegulaId i skali liczb. */
   public boolean equals(Object other) {
      // code must not be null here, since equals is called on it; a null decimal equals only
      // another null.
      return other instanceof RuleCode && this.code.equals(((RuleCode) other).code) && this.discounted == ((RuleCode) other).discounted
         && Objects.equals(text(this.amountForDiscount), text(((RuleCode) other).amountForDiscount))
         && Objects.equals(text(this.discount), text(((RuleCode) other).discount)) && Objects.equals(text(this.price), text(((RuleCode) other).price));
   }

   public int hashCode() {
      // Hashes a subset of the fields that equals compares, so equal codes still share a hash;
      // price is left out.
      return Objects.hash(this.code, this.discounted, text(this.amountForDiscount), text(this.discount));
   }
}
