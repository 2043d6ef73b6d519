/*
 * Holds a rule with its params and codes. Two bundles are compared by the rule values captured at
 * construction, with params and codes compared as unordered sets.
 */
package pl.com.galnolix.mplatform;

import java.util.HashSet;
import java.util.List;

import unnamed.Rule;

/**
 * Regula z parametrami i kodami. Wartosci reguly sa zapamietane przy tworzeniu, bo petla
 * zmienia pozniej ten sam obiekt Rule przed porownaniem.
 */
class RuleBundle
{
   private final Rule rule;
   private final List params;
   private final List codes;
   private final List<Object> values;

   RuleBundle(Rule rule, List params, List codes)
   {
      this.rule = rule;
      this.params = params;
      this.codes = codes;
      // Captured at construction; isSameAs compares these values, not the rule's current ones.
      this.values = rule.getValues();
   }

   String getKey()
   {
      return rule.getExternalId();
   }

   Rule getRule()
   {
      return rule;
   }

   List getCodes()
   {
      return codes;
   }

   List getParams()
   {
      return params;
   }

   boolean isSameAs(RuleBundle other)
   {
      return values.equals(other.values) && codesMatch(other) && paramsMatch(other);
   }

   boolean codesMatch(RuleBundle other)
   {
      // Sets ignore order and duplicates, e.g. codes [a, b, a] match [b, a].
      return new HashSet(codes).equals(new HashSet(other.codes));
   }

   boolean paramsMatch(RuleBundle other)
   {
      return new HashSet(params).equals(new HashSet(other.params));
   }
}
