package com.ibm.rsar.team.build.ui.buildconfigurationeditor;

import com.ibm.rsar.team.build.ui.Messages;
import com.ibm.rsar.team.core.editor.IRSARTeamEditor;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Build definition editor page for the "com.ibm.rsar.team.build" configuration element. Each
 * widget mirrors one property of that element, and edits are written straight into the working
 * copy. The rule can come from a file location or from a provider tree. The tree is reached only
 * by reflection, so the page still works when that class cannot be loaded.
 */
public class RSARConfigurationEditor extends AbstractConfigurationElementEditor implements IRSARTeamEditor 
{
  /**
   * Must be set through setWorkingCopy before createContent, because every property read and write
   * goes through it.
   */
  private IBuildDefinition buildDefinitionWorkingCopy;
  private FormToolkit formToolkit;
  // RSAR stuff
  private Class<?> rsarModelClass;
  /**
   * Stays null when the reflective load in the constructor fails. Every tree operation checks this
   * field first.
   */
  private Object rsarModelObject;
  // Directory of Source Code
  private Section directorySection;
  private Text directoryText;
  // Target Options
  private Section targetOptionsSection;
  private Text projectExclusionsText;
  private Text classpathText;
  // Report Options
  private Section reportOptionSection;
  private Button generatePDFButton;
  private Button generateXMLButton;
  private Button affectResultsButton;
  // Rule file
  private Section ruleSection;
  private Text ruleFileLocationText;
  private Button ruleFileLocationButton;
  private Button ruleProviderTreeButton;

  /**
   * Height hint in pixels for the spacer labels that separate field groups.
   */
  private static final int FIELD_SPACING = 20;
  private static final String ENCODING = "UTF-8";
  private static PrintStream out = null;
  

  static {
    try {
      // Autoflush is on, so each logged line shows up at once without an explicit flush.
      out = new PrintStream(System.out, true, ENCODING);
    } catch (UnsupportedEncodingException e) {
      // this can be safely ignored we fall back on system default encoding
      out = System.out;
    }  	
  }


  public RSARConfigurationEditor(String elementId, String editorTitle) 
  {
    super(elementId, editorTitle);

    try  {
      // The class is loaded by name instead of being referenced directly. Any failure just leaves
      // rsarModelObject null and the editor drops back to file-location rules.
      rsarModelClass = Class.forName("com.ibm.rsar.team.build.ui.buildconfigurationeditor.RSARDomainContribution");
      rsarModelObject = rsarModelClass.newInstance(); 
    } catch (Exception ex) {
    	// should work, but we can silently do without the necessary domain information for populating the RSAR provider tree
    }
  }

  @Override
  public void setWorkingCopy(IBuildDefinition workingCopy) 
  {
    this.buildDefinitionWorkingCopy = workingCopy;
  }

  @Override
  public void createContent(Composite parent, FormToolkit toolkit) 
  {
    // set the form toolkit
    this.formToolkit = toolkit;
    // first set the layout for the parent
    GridLayout gridLayout = new GridLayout();
    parent.setLayout(gridLayout);

    // directory and reports section
    Composite directoryReportComposite = this.formToolkit.createComposite(parent);
    // Grabs horizontal space but not vertical, so the sections stack at their natural height.
    directoryReportComposite.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
    GridLayout allLayout = new GridLayout();
    allLayout.numColumns = 1;
    allLayout.horizontalSpacing = 10;
    directoryReportComposite.setLayout(allLayout);

    // directory section
    this.directorySection = this.formToolkit.createSection(directoryReportComposite, Section.DESCRIPTION | Section.TITLE_BAR);
    setCommonSectionLayout(this.directorySection, Messages.RSARconfiguration_directory_section_text, Messages.RSARconfiguration_directory_section_description);
    Composite sourceCodeComposite = this.formToolkit.createComposite(this.directorySection);
    setCommonCompositeLayout(sourceCodeComposite);
    createResourceDirectoryWidgets(sourceCodeComposite);
    this.directorySection.setClient(sourceCodeComposite);

    // target options
    this.targetOptionsSection = this.formToolkit.createSection(parent, Section.DESCRIPTION | Section.TWISTIE | Section.TITLE_BAR);
    setCommonSectionLayout(this.targetOptionsSection, Messages.RSARconfiguration_targetOptions_section_text, Messages.RSARconfiguration_targetOptions_section_description);
    Composite targetOptionsComposite = this.formToolkit.createComposite(this.targetOptionsSection);
    setCommonCompositeLayout(targetOptionsComposite);
    createTargetOptionWidgets(targetOptionsComposite);
    this.targetOptionsSection.setClient(targetOptionsComposite);

    // report options section
    this.reportOptionSection = this.formToolkit.createSection(parent, Section.DESCRIPTION | Section.TWISTIE | Section.TITLE_BAR);
    setCommonSectionLayout(this.reportOptionSection, Messages.RSARconfiguration_reportOptions_section_text, Messages.RSARconfiguration_reportOptions_section_description);
    Composite reportsComposite = this.formToolkit.createComposite(this.reportOptionSection);
    setCommonCompositeLayout(reportsComposite);
    createReportWidgets(reportsComposite);
    this.reportOptionSection.setClient(reportsComposite);

    // rule file section
    this.ruleSection = this.formToolkit.createSection(parent, Section.DESCRIPTION | Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
    setCommonSectionLayout(this.ruleSection, Messages.RSARconfiguration_rule_section_text, Messages.RSARconfiguration_rule_section_description);
    Composite ruleComposite = this.formToolkit.createComposite(this.ruleSection);
    setCommonCompositeLayout(ruleComposite);
    createRuleWidgets(ruleComposite);    
    this.ruleSection.setClient(ruleComposite);

    // Listeners are attached only after every widget has been built and filled from the
    // properties. That way the initial setText calls do not mark the editor dirty through
    // changePropertyValue.
    addListeners();
  }

  private void setCommonSectionLayout(Section section, String text, String description)
  {
    // first set the composite layout data
    section.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 1, 1));
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 1;
    section.setLayout(gridLayout);
    // second set the section's layout data, text and description
    section.setText(text);
    // The description doubles as the tooltip, so it can still be read while the section is
    // collapsed.
    section.setToolTipText(description);
    section.setDescription(description);
  }

  private void setCommonCompositeLayout(Composite composite)
  {
    composite.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 1, 1));
    GridLayout gridLayout = new GridLayout();
    // Two columns: a label or button on the left, its input on the right. Spacer spans of 1 or 2
    // rely on this count.
    gridLayout.numColumns = 2;
    gridLayout.horizontalSpacing = 10;
    composite.setLayout(gridLayout);
  }

  /**
   * Writes the trimmed values back into the properties, then sets or clears field errors. It
   * returns false when the directory is blank, or when there is neither a rule file location nor a
   * non-empty rule string from the tree.
   */
  @Override
  public boolean validate() 
  {
    boolean status = true;

    if (this.directoryText.getText().trim().length() == 0) {
      addErrorMessageForRequiredField(this.directoryText, Messages.RSARconfiguration_directory_error, this.directoryText);
      status = false;
    } else {
      setPropertyValue("com.ibm.rsar.team.build.directory", this.directoryText.getText().trim());
      removeMessage(this.directoryText, this.directoryText);
    }

    // With no location typed, the tree selection is used. Its rule string is stored in ruleFile
    // and ruleFileLocation is blanked, so only one rule source is ever recorded.
    if (this.ruleFileLocationText.getText().trim().length() == 0) {
      boolean ruleLocationIsNotSelected = true;
      if (this.rsarModelObject != null) {
        try {
          // Use RSAR to update the rule model
          Method getRuleString = this.rsarModelClass.getMethod("getRuleString");
          String rules = (String)getRuleString.invoke(this.rsarModelObject);
          // A null or empty rule string counts as no selection, and the error path below runs.
          if (rules != null && rules.length() != 0) {
            setPropertyValue("com.ibm.rsar.team.build.ruleFileLocation", "");
            setPropertyValue("com.ibm.rsar.team.build.ruleFile", rules);
            removeMessage(this.ruleFileLocationButton, this.ruleFileLocationButton);
            ruleLocationIsNotSelected = false;
          }  
        } catch (Exception ex) {
          UTF8EncodedExceptionLogging(ex);
        } 
      }

      if (ruleLocationIsNotSelected) {
        addErrorMessageForRequiredField(this.ruleFileLocationButton, Messages.RSARconfiguration_rule_error, this.ruleFileLocationButton);
        // Moves the user back to the location radio with an empty text field.
        handleRuleTreeSelectionFailure();
        status = false;
      }  
    } else {
      // Location wins over the tree. The stored rule string is cleared so the two properties never
      // both carry a value after validation.
      setPropertyValue("com.ibm.rsar.team.build.ruleFileLocation", this.ruleFileLocationText.getText().trim());
      setPropertyValue("com.ibm.rsar.team.build.ruleFile", "");
      removeMessage(this.ruleFileLocationButton, this.ruleFileLocationButton);
    } 

    // The first argument is true when there are errors.
    setPageStatusIndicator (!status, false);
    return status;
  }

  @Override
  public void doSave(IProgressMonitor monitor) 
  {
    // enforce validation
    this.validate();
    super.doSave(monitor);
  }

  @Override
  public Control getFocusControl()
  {
    return this.directoryText;
  }

  private void createResourceDirectoryWidgets(Composite composite) 
  {
    // get the resource directory property
    String directoryString = getPropertyValue("com.ibm.rsar.team.build.directory");
    this.directoryText = createLabeledText(composite, Messages.RSARconfiguration_directory_text, Messages.RSARconfiguration_directory_description, directoryString);
    createSpacer(composite, FIELD_SPACING, 2);
  }

  private void createTargetOptionWidgets(Composite composite)
  {
    // get the exclusions property
    String exclusions = getPropertyValue("com.ibm.rsar.team.build.project.exclusions");
    this.projectExclusionsText = createLabeledText(composite, Messages.RSARconfiguration_exclusions_text, Messages.RSARconfiguration_exclusions_description, exclusions);
    createSpacer(composite, FIELD_SPACING, 2);

    // get the classpath property
    String classpathString = getPropertyValue("com.ibm.rsar.team.build.classpath");
    this.classpathText = createLabeledText(composite, Messages.RSARconfiguration_classpath_text, Messages.RSARconfiguration_classpath_description, classpathString);
    createSpacer(composite, FIELD_SPACING, 2);
  }

  private void createReportWidgets(Composite composite)
  {
    // get the report property
    String reportString = getPropertyValue("com.ibm.rsar.team.build.report");
    // A missing or blank property reads as "", and Boolean.valueOf turns that into false.
    boolean check = Boolean.valueOf(reportString).booleanValue();
    this.generatePDFButton = createLabeledButton(composite, Messages.RSARconfiguration_report_reportButton, SWT.CHECK, check);
    // Span 1 fills the empty right-hand cell next to the checkbox so the next row starts in the
    // left column.
    createSpacer(composite, FIELD_SPACING, 1);

    // get the xml property
    String xmlString = getPropertyValue("com.ibm.rsar.team.build.xml");
    this.generateXMLButton = createLabeledButton(composite, Messages.RSARconfiguration_report_xmlButton, SWT.CHECK, Boolean.valueOf(xmlString).booleanValue());
    createSpacer(composite, FIELD_SPACING, 2);

    // get the affects results property
    String affectsString = getPropertyValue("com.ibm.rsar.team.build.affectResults");
    this.affectResultsButton = createLabeledButton(composite, Messages.RSARconfiguration_report_affectResults, SWT.CHECK, Boolean.valueOf(affectsString).booleanValue());
    createSpacer(composite, FIELD_SPACING, 2);
  }

  private void createRuleWidgets(Composite composite)
  {
    // create a button for entering a location of the rule file
    this.ruleFileLocationButton = createLabeledButton(composite, Messages.RSARconfiguration_rule_location_button, SWT.RADIO, false);
    this.ruleFileLocationButton.setForeground(Display.getDefault().getSystemColor (SWT.COLOR_DARK_GRAY));

    // create the text for entering a location of the rule file
    this.ruleFileLocationText = this.formToolkit.createText(composite, "");
    this.ruleFileLocationText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));

    // A height hint of -1 keeps the default height. This spacer only fills the left column so the
    // description sits under the input.
    createSpacer(composite, -1, 1);
    
    // create the label explaining how to select a local rule
    Label ruleLabel = this.formToolkit.createLabel(composite, Messages.RSARconfiguration_rule_location_description, SWT.WRAP);  
    ruleLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
    ruleLabel.setForeground(Display.getDefault().getSystemColor (SWT.COLOR_DARK_GRAY));

    createSpacer(composite, FIELD_SPACING, 2);

    // create a button for showing the rule provider/rule tree
    this.ruleProviderTreeButton = createLabeledButton(composite, Messages.RSARconfiguration_rule_tree_button, SWT.RADIO, false);
    // Any failure to build the tree, reflective or otherwise, leads to the same disabled
    // placeholder as when the domain class is missing.
    if (this.rsarModelObject != null) { // only enable it if the RSAR rules are available
      try  {
        // update the content of the provider tree
        Class[] param1 = new Class[2];
        param1[0] = IRSARTeamEditor.class;
        param1[1] = Composite.class;
        // Looks up createProviderTree(IRSARTeamEditor, Composite). The editor passes itself so the
        // tree can call setDirty() back.
        Method setupTree = this.rsarModelClass.getMethod("createProviderTree", param1);
        setupTree.invoke(this.rsarModelObject, this, composite);
      
        createSpacer(composite, -1, 1);

        // create a label to go with the tree showing the rule file selection
        Label ruleTreeLabel = this.formToolkit.createLabel(composite, Messages.RSARconfiguration_rule_tree_description, SWT.WRAP);  
        ruleTreeLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
        ruleTreeLabel.setForeground(Display.getDefault().getSystemColor (SWT.COLOR_DARK_GRAY));
  
      } catch (Exception ex) {
        // log the exception and show that RSAR is not available
        UTF8EncodedExceptionLogging(ex);
        rsarNotAvailable(composite);
      }
    } else {
      rsarNotAvailable(composite);
    }
    // Runs last, because it selects radios and enables or disables widgets that all have to exist
    // by now.
    updateRuleSelectionFromProperties();
  }

  // The handling of the case where RSAR is not available
  private void rsarNotAvailable(Composite composite) 
  {
    // create some sample text in the tree area
    Text sampleText = this.formToolkit.createText(composite, Messages.RSARconfiguration_rule_not_available);
    sampleText.setToolTipText(Messages.RSARconfiguration_rule_not_available);
    sampleText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
    sampleText.setEnabled(false);
    sampleText.setForeground(Display.getDefault().getSystemColor (SWT.COLOR_DARK_GRAY));
    // ensure the button for the tree is disabled
    this.ruleProviderTreeButton.setEnabled(false);
  }

  // Now ensure the rule file selection from the properties is handled.
  // If the properties do not have a rule file, then fall back to an empty rule file location entry.
  private void updateRuleSelectionFromProperties()
  {  
    // Check the properties for a rule value
    String ruleLocation = getPropertyValue("com.ibm.rsar.team.build.ruleFileLocation");
    String ruleFileString = getPropertyValue("com.ibm.rsar.team.build.ruleFile");

    // A saved location takes priority over a saved rule string, matching validate().
    if (ruleLocation.length() != 0) {
      // Populate the text field with the data stored in the property
      this.ruleFileLocationText.setText(ruleLocation);
      this.ruleFileLocationText.setToolTipText(ruleLocation);
      // select the "enter a location" rule selection button
      this.ruleFileLocationButton.setSelection(true);
      // disable the rule provider tree since the location is used
      if (this.rsarModelObject != null) {
        try {
          Class[] param1 = new Class[1];
          param1[0] = boolean.class;
          Method treeEnablement = this.rsarModelClass.getMethod("changeTreeEnablement", param1);
          treeEnablement.invoke(this.rsarModelObject, false);
        } catch (Exception ex) {
          UTF8EncodedExceptionLogging(ex);
          handleRuleTreeSelectionFailure();
        }
      }   
    } else if (ruleFileString.length() != 0 && this.rsarModelObject != null) {
      // Use RSAR to update the rule model
        try {
          Class[] param1 = new Class[1];
          param1[0] = String.class;
          Method updateModelFromString = this.rsarModelClass.getMethod("updateModelFromString", param1);
          Boolean success = (Boolean)updateModelFromString.invoke(this.rsarModelObject, ruleFileString);
          // Unboxing here means a null return throws NullPointerException. The catch below then
          // treats it as a failed load.
          if (success) {
            // select the provider tree
            this.ruleProviderTreeButton.setSelection(true);
            this.ruleFileLocationText.setEnabled(false);
            // Greys out the location field to show that the tree owns the rule selection.
            this.ruleFileLocationText.setBackground(Display.getDefault().getSystemColor (SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT));
          } else {
            // treat this error as no rules present (forcing the user to choose one)
            handleRuleTreeSelectionFailure();
          }  
        } catch (Exception ex) {
          // fall back to the rule file location entry
          handleRuleTreeSelectionFailure();
        }  
    } else {
      // Neither of the properties are set so fall back to the rule file location entry
      handleRuleTreeSelectionFailure();
    }
    // values just loaded from the properties do not make the editor dirty
    setDirty(false);
  }

  // This method switches to the rule location text field with an empty entry if the rule provider tree cannot be used.
  private void handleRuleTreeSelectionFailure()
  {
    // select the "enter a location" rule selection button
    this.ruleFileLocationButton.setSelection(true);
    // ensure the tree button was deselected in case both has been somehow set accidentally
    this.ruleProviderTreeButton.setSelection(false);
    // Disabling the field first forces handleRuleFileLocationButtonSelection to pass its isEnabled
    // guard. It then clears and re-enables the field.
    this.ruleFileLocationText.setEnabled(false);
    handleRuleFileLocationButtonSelection();
  }

  private Text createLabeledText(Composite composite, String labelText, String description, String initialValue)
  {
    // first create the label for the element
    Label label = this.formToolkit.createLabel(composite, labelText);
    // second create the text element
    Text text = this.formToolkit.createText(composite, initialValue);
    text.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
    text.setToolTipText(labelText);

    // Leaves the left cell empty so the description label lines up under the text field.
    createSpacer(composite, -1, 1);

    // third place the description
    Label descriptionLabel = this.formToolkit.createLabel(composite, description, SWT.WRAP);
    descriptionLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
    descriptionLabel.setToolTipText(description);

    return text;
  }

  private void createSpacer(Composite composite, int heightHint, int span) 
  {
    Label spacerLabel = this.formToolkit.createLabel(composite, "");
    // Not grabbing space, spanning the given number of columns. The rows in this form use spans of
    // 1 or 2.
    GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, span, 1);
    gridData.heightHint = heightHint;
    spacerLabel.setLayoutData(gridData);
  }

  private Button createLabeledButton(Composite composite, String labelText, int styleOption, boolean initialSelection)
  {
    Button buttonObject = new Button(composite, styleOption);
    buttonObject.setSelection(initialSelection);
    buttonObject.setText(labelText);
    buttonObject.setToolTipText(labelText);
    return buttonObject;
  }

  private void addListeners()
  {
    // directory 
    this.directoryText.addModifyListener(
      new ModifyListener() {
        public void modifyText(ModifyEvent e) {
          changePropertyValue("com.ibm.rsar.team.build.directory", RSARConfigurationEditor.this.directoryText.getText().trim());
        }
      }
    );

    // generate a report pdf button    
    this.generatePDFButton.addSelectionListener(
      new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          changePropertyValue("com.ibm.rsar.team.build.report", String.valueOf(RSARConfigurationEditor.this.generatePDFButton.getSelection()));
        }
      }
    );

    // generate a report xml button    
    this.generateXMLButton.addSelectionListener(
      new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          changePropertyValue("com.ibm.rsar.team.build.xml", String.valueOf(RSARConfigurationEditor.this.generateXMLButton.getSelection()));
        }
      }
    );

    // affect results button
   this.affectResultsButton.addSelectionListener(
      new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          changePropertyValue("com.ibm.rsar.team.build.affectResults", String.valueOf(RSARConfigurationEditor.this.affectResultsButton.getSelection()));
        }
      }
    );

    // project exclusions
    this.projectExclusionsText.addModifyListener(
      new ModifyListener() {
        public void modifyText(ModifyEvent e) {
          changePropertyValue("com.ibm.rsar.team.build.project.exclusions", RSARConfigurationEditor.this.projectExclusionsText.getText().trim());
        }
      }
    );

    // classpath
    this.classpathText.addModifyListener(
      new ModifyListener() {
        public void modifyText(ModifyEvent e) {
          changePropertyValue("com.ibm.rsar.team.build.classpath", RSARConfigurationEditor.this.classpathText.getText().trim());
        }
      }
    );

    // rule location text 
    this.ruleFileLocationText.addModifyListener(
      new ModifyListener() {
        public void modifyText(ModifyEvent e) {
          changePropertyValue("com.ibm.rsar.team.build.ruleFileLocation", RSARConfigurationEditor.this.ruleFileLocationText.getText().trim());
        }
      }
    );

    // radio button rule location selection
    this.ruleFileLocationButton.addSelectionListener(
      new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          handleRuleFileLocationButtonSelection();
        }
      }
    );

    // radio button rule provider tree selection
    this.ruleProviderTreeButton.addSelectionListener(
      new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          handleRuleFileProviderTreeButtonSelection();
        }
      } 
    );

  }

  /**
   * Called by every listener and mode switch. Each user edit updates the property right away and
   * marks the editor dirty.
   */
  private void changePropertyValue(String property, String value)
  {
    // store the value and mark the contribution dirty
    setPropertyValue(property, value);
    setDirty(true);
  }

  // handle the rule file location button being selected
  private void handleRuleFileLocationButtonSelection() 
  {
    // Acts only when switching from tree mode, shown by the disabled field. Clicking the radio
    // that is already active leaves the typed location alone.
    if (!this.ruleFileLocationText.isEnabled()) {
      this.ruleFileLocationText.setText("");
      this.ruleFileLocationText.setToolTipText("");
      this.ruleFileLocationText.setBackground(Display.getDefault().getSystemColor (SWT.COLOR_LIST_BACKGROUND));
      this.ruleFileLocationText.setEnabled(true);

      // clear the rule file in the properties
      changePropertyValue("com.ibm.rsar.team.build.ruleFile", "");

      if (this.rsarModelObject != null) {
        try {
          // reset the model, disassociating it from the tree
           Method resetModel = this.rsarModelClass.getMethod("resetModel");
           resetModel.invoke(this.rsarModelObject);

          // disable the rule provider tree
          Class[] param1 = new Class[1];
          param1[0] = boolean.class;
          Method treeEnablement = this.rsarModelClass.getMethod("changeTreeEnablement", param1);
          treeEnablement.invoke(this.rsarModelObject, false);
        } catch (Exception ex) {
          UTF8EncodedExceptionLogging(ex);
          // The field is already cleared and enabled above, so only the radios are left to set.
          // handleRuleTreeSelectionFailure would disable the field and call this method again.
          this.ruleFileLocationButton.setSelection(true);
          this.ruleProviderTreeButton.setSelection(false);
        }
      }   

      setDirty(true);
    }
  }

  // handle the provider tree button being selected
  private void handleRuleFileProviderTreeButtonSelection() 
  {
    if (this.rsarModelObject != null) {
      try {
        // if the tree is disabled, then transfer control
        Method treeEnablement = this.rsarModelClass.getMethod("isTreeEnabled");
        Boolean enabled = (Boolean )treeEnablement.invoke(this.rsarModelObject);

        // An already enabled tree means tree mode is active, and nothing changes. Unboxing a null
        // result throws and goes to the fallback.
        if (!enabled.booleanValue()) {
          this.ruleFileLocationText.setText("");
          this.ruleFileLocationText.setToolTipText("");
          // The same grey system colour used in updateRuleSelectionFromProperties for the
          // tree-mode location field.
          this.ruleFileLocationText.setBackground(Display.getDefault().getSystemColor (SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT));
          this.ruleFileLocationText.setEnabled(false);

          // clear the rule file location in the properties
          changePropertyValue("com.ibm.rsar.team.build.ruleFileLocation", "");

          // reset the model, disassociating it from the tree
          Method resetModel = this.rsarModelClass.getMethod("resetModel");
          resetModel.invoke(this.rsarModelObject);

          // enable the rule provider tree
          Class[] param1 = new Class[1];
          param1[0] = boolean.class;
          treeEnablement = this.rsarModelClass.getMethod("changeTreeEnablement", param1);
          treeEnablement.invoke(this.rsarModelObject, true);

          setDirty(true);
        }
      } catch (Exception ex) {
        // Problem with determining tree state / enable_disable
        UTF8EncodedExceptionLogging(ex);
        // This runs only when the domain object exists. Without it, clicking the disabled tree
        // radio does nothing.
        handleRuleTreeSelectionFailure();
      }
    }
  }

  // The following routine is not translated; it prints exceptions
  // directly to the standard output using the UTF-8 encoding,
  // for debugging purposes only.
  private void UTF8EncodedExceptionLogging(Exception re)
  {
	// Written with the encoding chosen in the static block, so non-ASCII messages come out as
	// intended.
	out.println(re.getLocalizedMessage());
    re.printStackTrace(out);
  }

  private void setPropertyValue (String property, String value)
  {
    // Check to see if we have the property defined
    // populate the property
    if (property == null || value == null) {
      return;
    }
    
    // Assumes the definition already holds the "com.ibm.rsar.team.build" element. The result is
    // dereferenced without a check.
    IBuildConfigurationElement buildConfigurationElement = this.buildDefinitionWorkingCopy.getConfigurationElement("com.ibm.rsar.team.build");
    IConfigurationProperty configurationProperty = buildConfigurationElement.getConfigurationProperty(property);

    if (configurationProperty == null)
    {
      // A missing property is created and appended on first write, so reads and writes never need
      // to check for it beforehand.
      configurationProperty = BuildItemFactory.createConfigurationProperty();
      configurationProperty.setName(property);
      buildConfigurationElement.getConfigurationProperties().add(configurationProperty);
    }

    configurationProperty.setValue(value);
  }

  private String getPropertyValue(String property)
  {
    IBuildConfigurationElement buildConfigurationElement = this.buildDefinitionWorkingCopy.getConfigurationElement("com.ibm.rsar.team.build");
    IConfigurationProperty configurationProperty = buildConfigurationElement.getConfigurationProperty(property);

    // A read also creates a missing or null-valued property with value "". Callers therefore never
    // get null and can call length() safely.
    if (configurationProperty == null || configurationProperty.getValue() == null) {
      setPropertyValue(property, "");
      return "";
    }

    return configurationProperty.getValue();
  }

  /**
   * Public no-argument hook, called through the IRSARTeamEditor reference that the provider tree
   * receives when its selection changes.
   */
  public void setDirty()
  {
    setDirty(true);
  }
}
