// Stand-in for the IDE platform's WelcomeScreen: the content of a welcome frame.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;

import javax.swing.*;

public interface WelcomeScreen extends Disposable {
  JComponent getWelcomePanel();

  void setupFrame(JFrame frame);
}
