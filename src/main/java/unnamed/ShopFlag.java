/*
 * Three constants, Nie, Towar and SklepFlagi, with no behaviour.
 */
package unnamed;

public enum ShopFlag {
	Nie, Towar, SklepFlagi;
}
