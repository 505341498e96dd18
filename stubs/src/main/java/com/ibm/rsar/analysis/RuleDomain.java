// Stand-in for the analyzer's rule domain: the rule providers that the analyzer has installed, in
// order, each with its rules. The analyzer itself is not rebuilt; addRule is the host's part.
package com.ibm.rsar.analysis;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RuleDomain 
{
  // provider label -> (rule id -> rule label), each in the order added
  private static final Map<String, Map<String, String>> providers = new LinkedHashMap<String, Map<String, String>>();

  /**
   * Installs a rule under a provider, adding the provider when it is new.
   */
  public static void addRule(String provider, String ruleId, String ruleLabel)
  {
    providers.computeIfAbsent(provider, key -> new LinkedHashMap<String, String>()).put(ruleId, ruleLabel);
  }

  public static Set<String> getProviders()
  {
    return providers.keySet();
  }

  /**
   * The provider's rules, id to label.
   */
  public static Map<String, String> getRules(String provider)
  {
    return providers.get(provider);
  }
}
