// Stand-in for the IDE platform's ApplicationManagerEx: the host program restarts by exiting; starting it again is the user's part.
package com.intellij.openapi.application.ex;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;

public final class ApplicationManagerEx {
  private static final ApplicationManagerEx ourInstance = new ApplicationManagerEx();

  private ApplicationManagerEx() { }

  public static @NotNull ApplicationManagerEx getApplicationEx() { return ourInstance; }

  public void restart(boolean exitConfirmed) {
    Logger.getInstance(ApplicationManagerEx.class).info("Restart requested: the application exits");
    ApplicationManager.getApplication().exit();
  }
}
