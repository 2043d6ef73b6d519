package unnamed;

/**
 * Cena z VAT z ceny netto i stawki (procent; stawka zwolniona lub ujemna bez podatku).
 */
public class VatCalculator {
   public static DecimalValue calculate(DecimalValue rate, DecimalValue price) {
      if (!rate.isRate()) {
         return price;
      }
      return price.add(price.multiply(rate).divide(DecimalValues.HUNDRED, 4));
   }
}
