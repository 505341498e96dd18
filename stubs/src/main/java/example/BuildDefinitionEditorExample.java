// The example: does the team build definition editor's part for the configuration editor page, and
// no more. Arguments name=value fill the element's properties; closing the window saves the page
// and prints the properties and the page's error messages.
package example;

import com.ibm.rsar.analysis.RuleDomain;
import com.ibm.rsar.team.build.ui.buildconfigurationeditor.RSARConfigurationEditor;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IConfigurationProperty;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class BuildDefinitionEditorExample 
{
  public static final String ELEMENT_ID = "com.ibm.rsar.team.build";

  public static void main(String[] args)
  {
    Display display = new Display();
    Shell shell = new Shell(display);
    shell.setText("Build definition: " + ELEMENT_ID);
    shell.setLayout(new FillLayout());
    // the rule providers that the analyzer would have installed
    RuleDomain.addRule("Java naming", "naming.class", "Class names start with a capital letter");
    RuleDomain.addRule("Java naming", "naming.constant", "Constant names are in upper case");
    RuleDomain.addRule("Java naming", "naming.package", "Package names are in lower case");
    RuleDomain.addRule("Performance", "performance.stringConcat", "Avoid string concatenation in loops");
    RuleDomain.addRule("Performance", "performance.boxing", "Avoid needless boxing");
    IBuildDefinition definition = createDefinition(args);
    RSARConfigurationEditor editor = openPage(shell, definition);
    shell.addListener(SWT.Close, event -> {
      // the widgets still exist here, so the page can validate before it is saved
      editor.doSave(new NullProgressMonitor());
      for (IConfigurationProperty property : definition.getConfigurationElement(ELEMENT_ID).getConfigurationProperties()) {
        System.out.println(property.getName() + "=" + property.getValue());
      }
      for (String message : editor.getErrorMessages().values()) {
        System.out.println("error: " + message);
      }
    });
    shell.setSize(800, 750);
    shell.open();
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
    display.dispose();
  }

  /**
   * A definition that holds the element, its properties taken from name=value arguments.
   */
  public static IBuildDefinition createDefinition(String... args)
  {
    IBuildDefinition definition = BuildItemFactory.createBuildDefinition(ELEMENT_ID);
    IBuildConfigurationElement element = definition.getConfigurationElement(ELEMENT_ID);
    for (String arg : args) {
      int equals = arg.indexOf('=');
      IConfigurationProperty property = BuildItemFactory.createConfigurationProperty();
      property.setName(arg.substring(0, equals));
      property.setValue(arg.substring(equals + 1));
      element.getConfigurationProperties().add(property);
    }
    return definition;
  }

  /**
   * Creates the page on the definition and draws its content in the shell, as the host does.
   */
  public static RSARConfigurationEditor openPage(Shell shell, IBuildDefinition definition)
  {
    FormToolkit toolkit = new FormToolkit(shell.getDisplay());
    RSARConfigurationEditor editor = new RSARConfigurationEditor(ELEMENT_ID, "Analysis");
    editor.setWorkingCopy(definition);
    editor.createContent(toolkit.createScrolledForm(shell).getBody(), toolkit);
    return editor;
  }
}
