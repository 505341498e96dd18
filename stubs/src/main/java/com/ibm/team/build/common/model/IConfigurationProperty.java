// Stand-in for the team build definition editor's configuration property: a name and a value.
package com.ibm.team.build.common.model;

public interface IConfigurationProperty 
{
  public String getName();

  public void setName(String name);

  public String getValue();

  public void setValue(String value);
}
