// Stand-in for the IDE platform's WelcomeScreenEventCollector: usage statistics of the welcome screen, which the host does not record.
package com.intellij.openapi.wm.impl.welcomeScreen;

public final class WelcomeScreenEventCollector {
  private WelcomeScreenEventCollector() { }

  public static void logWelcomeScreenShown() { }
}
