// Stand-in for the IDE platform's WelcomeFrame: the host has no welcome frame, so showing it is logged.
package com.intellij.openapi.wm.impl.welcomeScreen;

import com.intellij.openapi.diagnostic.Logger;

public final class WelcomeFrame {
  private static final Logger LOG = Logger.getInstance(WelcomeFrame.class);

  private WelcomeFrame() { }

  public static void showNow() { LOG.info("Welcome frame requested"); }
}
