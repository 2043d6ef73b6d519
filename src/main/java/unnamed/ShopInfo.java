package unnamed;

/**
 * Dane sklepu przekazywane z programu POS do wydruków płatności kartą.
 */
public class ShopInfo {
}
