// Stand-in for the team build definition editor's configuration element: only what the editor page calls.
package com.ibm.team.build.common.model;

import java.util.List;

public interface IBuildConfigurationElement 
{
  /**
   * The property of that name, or null.
   */
  public IConfigurationProperty getConfigurationProperty(String name);

  /**
   * The element's own, mutable list of properties.
   */
  public List<IConfigurationProperty> getConfigurationProperties();
}
