/*
 * Lists three discount modes: always, never and discount card only.
 */
package unnamed;

public enum DiscountMode {
   ALWAYS,
   NEVER,
   DISCOUNT_CARD_ONLY;
}
