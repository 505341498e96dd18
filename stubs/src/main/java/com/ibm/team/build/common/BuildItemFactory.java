// Stand-in for the team build definition editor's item factory: makes a property, and a definition
// that holds one configuration element.
package com.ibm.team.build.common;

import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IConfigurationProperty;

import java.util.ArrayList;
import java.util.List;

public class BuildItemFactory 
{
  public static IConfigurationProperty createConfigurationProperty()
  {
    return new ConfigurationProperty();
  }

  /**
   * A definition that holds one empty element with the given id, and no other.
   */
  public static IBuildDefinition createBuildDefinition(String elementId)
  {
    ConfigurationElement element = new ConfigurationElement();
    return id -> elementId.equals(id) ? element : null;
  }

  private static class ConfigurationElement implements IBuildConfigurationElement 
  {
    private final List<IConfigurationProperty> properties = new ArrayList<IConfigurationProperty>();

    public IConfigurationProperty getConfigurationProperty(String name)
    {
      for (IConfigurationProperty property : this.properties) {
        if (property.getName().equals(name)) {
          return property;
        }
      }
      return null;
    }

    public List<IConfigurationProperty> getConfigurationProperties()
    {
      return this.properties;
    }
  }

  private static class ConfigurationProperty implements IConfigurationProperty 
  {
    private String name;
    private String value;

    public String getName()
    {
      return this.name;
    }

    public void setName(String name)
    {
      this.name = name;
    }

    public String getValue()
    {
      return this.value;
    }

    public void setValue(String value)
    {
      this.value = value;
    }
  }
}
