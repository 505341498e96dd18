package com.ibm.rsar.team.core.editor;

/**
 * An editor page that the rule provider tree can tell about a change of its selection.
 */
public interface IRSARTeamEditor 
{
  /**
   * Marks the editor dirty.
   */
  public void setDirty();
}
