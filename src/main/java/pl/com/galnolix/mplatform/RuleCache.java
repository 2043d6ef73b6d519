/*
 * Keeps three in-memory lookups: rule bundles by key, links between shops and rules, and shop
 * descriptions.
 */
package pl.com.galnolix.mplatform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reguly M/platform zapisane w bazie (wg identyfikatora M/platform), ich przypisanie do sklepow
 * i zapisany opis promocji sklepu.
 */
class RuleCache
{
   private final Map<String, RuleBundle> rules = new HashMap<>();
   /**
    * Links are stored as "shopId:ruleId" text, e.g. shop 3 and rule 17 give "3:17"; addShopRule
    * takes ruleId first but builds the same text as hasShopRule and removeShopRule.
    */
   private final Set<String> shopRules = new HashSet<>();
   private final Map<Integer, String> descriptions = new HashMap<>();

   void putRule(String key, RuleBundle bundle)
   {
      rules.put(key, bundle);
   }

   boolean containsRule(String key)
   {
      return rules.containsKey(key);
   }

   RuleBundle getRule(String key)
   {
      return rules.get(key);
   }

   void addShopRule(int ruleId, int shopId)
   {
      shopRules.add(shopId + ":" + ruleId);
   }

   boolean hasShopRule(int shopId, Integer ruleId)
   {
      return shopRules.contains(shopId + ":" + ruleId);
   }

   void removeShopRule(int shopId, int ruleId)
   {
      shopRules.remove(shopId + ":" + ruleId);
   }

   void setShopDescription(int shopId, String description)
   {
      descriptions.put(shopId, description);
   }

   String getShopDescription(int shopId)
   {
      // Returns null when no description has been set for the shop.
      return descriptions.get(shopId);
   }
}
