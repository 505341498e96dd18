package com.ibm.rsar.team.build.ui;

/**
 * This is the CopyRight class and it contains the copyright message.
 */
public class CopyRight 
{
  /**
   * Holds the notice as one compile-time constant string; nothing else lives in this class.
   */
  public static final transient String IBMCopyRight = "\ufffd Copyright Example Vendor 2009, 2017. All rights reserved.";
}
