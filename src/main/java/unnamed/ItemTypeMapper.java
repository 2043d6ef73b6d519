/*
 * Converts ItemType to integer codes 0 to 6 in declaration order, and back again.
 */
package unnamed;

public class ItemTypeMapper {
   public static int toCode(ItemType type) {
      switch(type) {
         case ARTICLE:
         // ARTICLE shares the default branch, so it maps to 0.
         default:
            return 0;
         case PACKAGE:
            return 1;
         case SERVICE:
            return 2;
         case PREPAID:
            return 3;
         case FUEL:
            return 4;
         case VIGNETTE:
            return 5;
         case GASTROSET:
            return 6;
      }
   }

   public static ItemType fromCode(int code) {
      switch(code) {
         case 0:
            return ItemType.ARTICLE;
         case 1:
            return ItemType.PACKAGE;
         case 2:
            return ItemType.SERVICE;
         case 3:
            return ItemType.PREPAID;
         case 4:
            return ItemType.FUEL;
         case 5:
            return ItemType.VIGNETTE;
         case 6:
            return ItemType.GASTROSET;
         // Any code outside 0–6 falls back to ARTICLE, e.g. 7 becomes ARTICLE and then 0 on the
         // way back.
         default:
            return ItemType.ARTICLE;
      }
   }
}
