// Stand-in for the IDE platform's WelcomeFrameProvider: creates the welcome frame shown when no project is open.
package com.intellij.openapi.wm;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;

public interface WelcomeFrameProvider {
  ExtensionPointName<WelcomeFrameProvider> EP = new ExtensionPointName<>("com.intellij.welcomeFrameProvider");

  @Nullable JFrame createFrame();
}
