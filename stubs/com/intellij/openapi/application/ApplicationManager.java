// Stand-in for the IDE platform's ApplicationManager.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

public class ApplicationManager {
  protected static Application ourApplication;

  public static Application getApplication() { return ourApplication; }

  public static void setApplication(@NotNull Application application) { ourApplication = application; }
}
