/*
 * Tests that open the configuration page on a definition built from name=value strings, find
 * widgets by their tooltip texts, change them, and then read back the element's properties, the
 * dirty flag and the error messages. Each test gets a fresh shell that is disposed afterwards. The
 * rule domain is static and is filled once for the class. The tree item indexes used below depend
 * on the order in which its rules are added.
 */
package com.ibm.rsar.team.build.ui.buildconfigurationeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rsar.analysis.RuleDomain;
import com.ibm.rsar.team.build.ui.Messages;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IConfigurationProperty;

import example.BuildDefinitionEditorExample;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Drives the page as the example joins it, under a real display.
 */
public class RSARConfigurationEditorTest 
{
  /**
   * Property names are the element id, a dot and a key, so the key "directory" is stored as
   * ELEMENT_ID + ".directory".
   */
  private static final String PREFIX = BuildDefinitionEditorExample.ELEMENT_ID + ".";
  /**
   * JUnit Jupiter creates a new instance for each test method by default, so every test gets its
   * own shell.
   */
  private final Shell shell = new Shell(Display.getDefault());
  private IBuildDefinition definition;
  private RSARConfigurationEditor editor;

  @BeforeAll
  public static void installRules()
  {
    // LinkedHashMap keeps insertion order, so tree item 0 is "Naming" with naming.class at 0 and
    // naming.constant at 1, and item 1 is "Performance" with performance.boxing at 0.
    RuleDomain.addRule("Naming", "naming.class", "Class names");
    RuleDomain.addRule("Naming", "naming.constant", "Constant names");
    RuleDomain.addRule("Performance", "performance.boxing", "Needless boxing");
  }

  @AfterEach
  public void closeShell()
  {
    // Disposing the shell also disposes the page's widgets, so no controls carry over into the
    // next test.
    this.shell.dispose();
  }

  private void open(String... properties)
  {
    // Each argument is split at its first '=', so "x=a=b" gives name x and value "a=b".
    this.definition = BuildDefinitionEditorExample.createDefinition(properties);
    this.editor = BuildDefinitionEditorExample.openPage(this.shell, this.definition);
  }

  private IConfigurationProperty property(String name)
  {
    // Returns null when no property has that name, so callers pass only keys that the page or the
    // test has written.
    return this.definition.getConfigurationElement(BuildDefinitionEditorExample.ELEMENT_ID).getConfigurationProperty(PREFIX + name);
  }

  // every labelled widget of the page carries its label as tooltip
  private <T extends Control> T find(Composite parent, Class<T> type, String label)
  {
    // Depth-first search in child order, which returns the first match. A composite's own tooltip
    // is tested before its children are searched.
    for (Control child : parent.getChildren()) {
      // The type check keeps a Text and a Button that share a label apart.
      if (type.isInstance(child) && label.equals(child.getToolTipText())) {
        return type.cast(child);
      }
      T found = child instanceof Composite ? find((Composite)child, type, label) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private Button button(String label)
  {
    return find(this.shell, Button.class, label);
  }

  private Text text(String label)
  {
    return find(this.shell, Text.class, label);
  }

  // the input in the cell right of a radio button
  private Control nextTo(String radioLabel)
  {
    Button radio = button(radioLabel);
    List<Control> siblings = Arrays.asList(radio.getParent().getChildren());
    // Relies on the input being created directly after its radio button in the same parent. A
    // radio that is the last child would make get throw.
    return siblings.get(siblings.indexOf(radio) + 1);
  }

  private Text ruleLocationText()
  {
    return (Text)nextTo(Messages.RSARconfiguration_rule_location_button);
  }

  private Tree ruleTree()
  {
    return (Tree)nextTo(Messages.RSARconfiguration_rule_tree_button);
  }

  private void check(TreeItem item)
  {
    // SWT's setChecked sends no event, so the test flips the check itself and then fires the
    // Selection event with detail CHECK, as a user click would.
    item.setChecked(!item.getChecked());
    Event event = new Event();
    event.item = item;
    event.detail = SWT.CHECK;
    item.getParent().notifyListeners(SWT.Selection, event);
  }

  private void click(Button button)
  {
    // As with the tree, setSelection sends no Selection event, so the listener is called by hand
    // after the toggle.
    button.setSelection(!button.getSelection());
    button.notifyListeners(SWT.Selection, new Event());
  }

  @Test
  public void opensOnStoredProperties()
  {
    open(PREFIX + "directory=/src", PREFIX + "project.exclusions=a,b", PREFIX + "classpath=/lib/x.jar",
         PREFIX + "report=true", PREFIX + "xml=false", PREFIX + "affectResults=true", PREFIX + "ruleFileLocation=/r.rules");
    assertEquals("/src", text(Messages.RSARconfiguration_directory_text).getText());
    assertEquals("a,b", text(Messages.RSARconfiguration_exclusions_text).getText());
    assertEquals("/lib/x.jar", text(Messages.RSARconfiguration_classpath_text).getText());
    assertTrue(button(Messages.RSARconfiguration_report_reportButton).getSelection());
    assertFalse(button(Messages.RSARconfiguration_report_xmlButton).getSelection());
    assertTrue(button(Messages.RSARconfiguration_report_affectResults).getSelection());
    assertEquals("/r.rules", ruleLocationText().getText());
    assertTrue(button(Messages.RSARconfiguration_rule_location_button).getSelection());
    assertFalse(button(Messages.RSARconfiguration_rule_tree_button).getSelection());
    // Loading stored values into the widgets must not count as an edit.
    assertFalse(this.editor.isDirty());
  }

  @Test
  public void editingWritesThePropertyAndMarksDirty()
  {
    open();
    // Text.setText sends a Modify event, and the page writes the trimmed value to the property
    // immediately.
    text(Messages.RSARconfiguration_classpath_text).setText(" /lib/y.jar ");
    assertEquals("/lib/y.jar", property("classpath").getValue());
    assertTrue(this.editor.isDirty());
    click(button(Messages.RSARconfiguration_report_xmlButton));
    // Toggling the XML check box from unset to selected stores the string "true".
    assertEquals("true", property("xml").getValue());
  }

  @Test
  public void validateAndSaveStoreTrimmedValues()
  {
    open();
    ruleLocationText().setText("/r.rules");
    // a rule string left from the tree, which a stored location replaces
    property("ruleFile").setValue("old");
    assertFalse(this.editor.validate());
    // Only the directory error is expected, because the rule location is set and the missing
    // directory is the sole problem.
    assertEquals(Arrays.asList(Messages.RSARconfiguration_directory_error), List.copyOf(this.editor.getErrorMessages().values()));
    assertTrue(this.editor.hasPageError());

    text(Messages.RSARconfiguration_directory_text).setText("  /src  ");
    ruleLocationText().setText("  /rules/a.rules ");
    // Saving trims the values, clears the error messages and the page error, resets dirty, and
    // replaces the leftover "old" rule string with "".
    this.editor.doSave(null);
    assertEquals("/src", property("directory").getValue());
    assertEquals("/rules/a.rules", property("ruleFileLocation").getValue());
    assertEquals("", property("ruleFile").getValue());
    assertTrue(this.editor.getErrorMessages().isEmpty());
    assertFalse(this.editor.hasPageError());
    assertFalse(this.editor.isDirty());
  }

  @Test
  public void validateWithoutRulesGivesTheRuleError()
  {
    open(PREFIX + "directory=/src");
    assertFalse(this.editor.validate());
    // The directory is present, but neither a location nor a checked rule is, so only the rule
    // error is recorded. The location radio remains the default choice.
    assertEquals(Arrays.asList(Messages.RSARconfiguration_rule_error), List.copyOf(this.editor.getErrorMessages().values()));
    assertTrue(button(Messages.RSARconfiguration_rule_location_button).getSelection());
  }

  @Test
  public void rulesCheckedInTheTreeAreStoredAndReopened()
  {
    open(PREFIX + "directory=/src", PREFIX + "ruleFileLocation=/r.rules");
    assertFalse(ruleTree().getEnabled());
    click(button(Messages.RSARconfiguration_rule_tree_button));
    assertTrue(ruleTree().getEnabled());
    check(ruleTree().getItem(0).getItem(1));
    assertTrue(this.editor.isDirty());
    assertTrue(this.editor.validate());
    // With the tree chosen, validate stores the checked rule ids and clears the location, so only
    // one rule source is kept.
    assertEquals("naming.constant", property("ruleFile").getValue());
    assertEquals("", property("ruleFileLocation").getValue());

    // a new page on the saved properties, in place of the first
    this.shell.getChildren()[0].dispose();
    // The new page reads the saved ruleFile, selects the tree radio, checks naming.constant again
    // and disables the location text.
    this.editor = BuildDefinitionEditorExample.openPage(this.shell, this.definition);
    assertTrue(button(Messages.RSARconfiguration_rule_tree_button).getSelection());
    assertFalse(button(Messages.RSARconfiguration_rule_location_button).getSelection());
    assertTrue(ruleTree().getItem(0).getItem(1).getChecked());
    assertFalse(ruleTree().getItem(0).getItem(0).getChecked());
    assertFalse(ruleLocationText().getEnabled());
    assertFalse(this.editor.isDirty());

    // checking a provider checks all its rules
    check(ruleTree().getItem(1));
    // The check event on the Performance provider checks its only rule, so the ids are joined in
    // tree order: naming.constant, then performance.boxing.
    assertTrue(this.editor.isDirty());
    this.editor.validate();
    assertEquals("naming.constant,performance.boxing", property("ruleFile").getValue());

    // a tree that fails while switching back still leaves the location entry usable
    ruleTree().dispose();
    // Calls on the disposed tree throw SWT's widget-disposed error, yet the test expects the
    // location text to be enabled and ruleFile to be cleared.
    click(button(Messages.RSARconfiguration_rule_location_button));
    assertTrue(ruleLocationText().getEnabled());
    assertEquals("", property("ruleFile").getValue());
  }

  @Test
  public void aSavedRuleTheDomainDoesNotHaveFallsBackToTheLocation()
  {
    // naming.class is checked first, but naming.gone is not in the domain, so the tree rejects the
    // string. The page then falls back to an empty location entry, and validate reports the rule
    // error.
    open(PREFIX + "directory=/src", PREFIX + "ruleFile=naming.class,naming.gone");
    assertTrue(button(Messages.RSARconfiguration_rule_location_button).getSelection());
    assertFalse(button(Messages.RSARconfiguration_rule_tree_button).getSelection());
    assertEquals("", ruleLocationText().getText());
    assertTrue(ruleLocationText().getEnabled());
    assertFalse(this.editor.validate());
    assertEquals(Arrays.asList(Messages.RSARconfiguration_rule_error), List.copyOf(this.editor.getErrorMessages().values()));
  }
}
