// Stand-in for the IDE platform's WelcomeScreenComponentFactory: the small links at the bottom of a welcome screen.
package com.intellij.openapi.wm.impl.welcomeScreen;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import javax.swing.*;

public final class WelcomeScreenComponentFactory {
  private WelcomeScreenComponentFactory() { }

  /** The link to the IDE's error reports; the host collects none, so it starts hidden. */
  public static @NotNull JComponent createErrorsLink(@NotNull Disposable parent) {
    JLabel link = new JLabel();
    link.setVisible(false);
    return link;
  }

  /** The link to the event log, titled with the given text. */
  public static @NotNull JComponent createEventLink(@NotNull String linkText, @NotNull Disposable parentDisposable) {
    return new JLabel(linkText);
  }
}
