// Stand-in for the team build definition editor's build definition: only what the editor page calls.
package com.ibm.team.build.common.model;

public interface IBuildDefinition 
{
  public IBuildConfigurationElement getConfigurationElement(String elementId);
}
