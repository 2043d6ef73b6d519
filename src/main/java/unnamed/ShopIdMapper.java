package unnamed;

import java.util.HashMap;

/**
 * Klucz sklepu z konfiguracji -> SklepId w bazie; wpisy dodaje konfiguracja przy wczytaniu sklepow.
 */
public class ShopIdMapper {
   private static final ShopIdMapper INSTANCE = new ShopIdMapper();
   private final HashMap ids = new HashMap();

   public static ShopIdMapper instance() {
      return INSTANCE;
   }

   public synchronized void register(String shopKey, int shopId) {
      this.ids.put(shopKey, shopId);
   }

   /** 0 gdy klucz nieznany. */
   public synchronized int resolveId(String shopKey) {
      Integer id = (Integer) this.ids.get(shopKey);
      return id == null ? 0 : id;
   }
}
