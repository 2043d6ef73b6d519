/*
 * Seven item kinds; ItemTypeMapper converts them to and from codes 0–6.
 */
package unnamed;

public enum ItemType {
   ARTICLE,
   PACKAGE,
   SERVICE,
   PREPAID,
   FUEL,
   VIGNETTE,
   GASTROSET;
}
