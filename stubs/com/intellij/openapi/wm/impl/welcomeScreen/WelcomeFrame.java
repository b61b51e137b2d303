// Stand-in for the IDE platform's WelcomeFrame: the host has no welcome frame, so showing it is logged.
package com.intellij.openapi.wm.impl.welcomeScreen;

import com.intellij.openapi.diagnostic.Logger;

public final class WelcomeFrame {
  private static final Logger LOG = Logger.getInstance(WelcomeFrame.class);

  private WelcomeFrame() { }

  private static javax.swing.JFrame ourInstance;

  /** The welcome frame that is shown, or null. */
  public static javax.swing.JFrame getInstance() { return ourInstance; }

  /** Shows the frame of the first registered welcome frame provider; without a screen that is only logged. */
  public static void showNow() {
    LOG.info("Welcome frame requested");
    if (ourInstance != null || java.awt.GraphicsEnvironment.isHeadless()) return;
    for (com.intellij.openapi.wm.WelcomeFrameProvider provider : com.intellij.openapi.wm.WelcomeFrameProvider.EP.getExtensionList()) {
      javax.swing.JFrame frame = provider.createFrame();
      if (frame == null) continue;
      ourInstance = frame;
      frame.addWindowListener(new java.awt.event.WindowAdapter() {
        @Override public void windowClosed(java.awt.event.WindowEvent e) { if (ourInstance == frame) ourInstance = null; }
      });
      frame.setVisible(true);
      return;
    }
  }

  public static void showIfNoProjectOpened() {
    if (com.intellij.openapi.project.ProjectManager.getInstance().getOpenProjects().length == 0) showNow();
  }
}
