// Stand-in for the IDE platform's StoragePathMacros: the names of the standard settings files.
package com.intellij.openapi.components;

public final class StoragePathMacros {
  /** The per-user settings file of a project. */
  public static final String WORKSPACE_FILE = "$WORKSPACE_FILE$";
  public static final String NON_ROAMABLE_FILE = "other.xml";
  public static final String CACHE_FILE = "$CACHE_FILE$";
  public static final String PRODUCT_WORKSPACE_FILE = "$PRODUCT_WORKSPACE_FILE$";

  private StoragePathMacros() { }
}
