// Stand-in for the team build definition editor's base class of a configuration element page. It
// keeps the dirty flag, the error messages by key and the page's error flag, which the host reads.
package com.ibm.team.build.ui.editors.builddefinition;

import com.ibm.team.build.common.model.IBuildDefinition;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractConfigurationElementEditor 
{
  private boolean dirty;
  private boolean pageError;
  private final Map<Object, String> errorMessages = new LinkedHashMap<Object, String>();

  public AbstractConfigurationElementEditor(String elementId, String editorTitle) 
  {
  }

  public abstract void setWorkingCopy(IBuildDefinition workingCopy);

  public abstract void createContent(Composite parent, FormToolkit toolkit);

  public boolean validate() 
  {
    return true;
  }

  public void doSave(IProgressMonitor monitor) 
  {
    setDirty(false);
  }

  public Control getFocusControl()
  {
    return null;
  }

  public void setDirty(boolean dirty)
  {
    this.dirty = dirty;
  }

  public boolean isDirty()
  {
    return this.dirty;
  }

  public void addErrorMessageForRequiredField(Object key, String message, Control control)
  {
    this.errorMessages.put(key, message);
  }

  public void removeMessage(Object key, Control control)
  {
    this.errorMessages.remove(key);
  }

  public Map<Object, String> getErrorMessages()
  {
    return this.errorMessages;
  }

  public void setPageStatusIndicator(boolean error, boolean warning)
  {
    this.pageError = error;
  }

  public boolean hasPageError()
  {
    return this.pageError;
  }
}
