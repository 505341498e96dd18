/*
 * Gives the configuration editor page its display texts as public static String fields. The static
 * initializer fills each field once, when the class is first loaded, by matching the field's name
 * to a key of the bundle.
 */
package com.ibm.rsar.team.build.ui;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the configuration editor page, loaded from messages.properties beside this class.
 */
public class Messages extends NLS 
{
  /**
   * Dotted base name that NLS resolves through the class loader, so it has to follow the package
   * if the class moves.
   */
  private static final String BUNDLE_NAME = "com.ibm.rsar.team.build.ui.messages";

  /**
   * Each field must stay public, static and non-final so NLS can assign it, and its name must
   * match a bundle key exactly.
   */
  public static String RSARconfiguration_directory_section_text;
  public static String RSARconfiguration_directory_section_description;
  public static String RSARconfiguration_directory_text;
  public static String RSARconfiguration_directory_description;
  public static String RSARconfiguration_directory_error;
  public static String RSARconfiguration_targetOptions_section_text;
  public static String RSARconfiguration_targetOptions_section_description;
  public static String RSARconfiguration_exclusions_text;
  public static String RSARconfiguration_exclusions_description;
  public static String RSARconfiguration_classpath_text;
  public static String RSARconfiguration_classpath_description;
  public static String RSARconfiguration_reportOptions_section_text;
  public static String RSARconfiguration_reportOptions_section_description;
  public static String RSARconfiguration_report_reportButton;
  public static String RSARconfiguration_report_xmlButton;
  public static String RSARconfiguration_report_affectResults;
  public static String RSARconfiguration_rule_section_text;
  public static String RSARconfiguration_rule_section_description;
  public static String RSARconfiguration_rule_location_button;
  public static String RSARconfiguration_rule_location_description;
  public static String RSARconfiguration_rule_tree_button;
  public static String RSARconfiguration_rule_tree_description;
  public static String RSARconfiguration_rule_not_available;
  public static String RSARconfiguration_rule_error;

  static {
    // fills the fields above from the bundle, by their names
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Private so the class is never instantiated and serves only as a holder of the static texts.
   */
  private Messages() 
  {
  }
}
