// Stand-in for the IDE platform's FlatWelcomeFrame: the welcome frame showing a welcome screen.
package com.intellij.openapi.wm.impl.welcomeScreen;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.WelcomeScreen;
import org.jetbrains.annotations.NotNull;

import javax.swing.*;

public class FlatWelcomeFrame extends JFrame implements Disposable {
  public static final int DEFAULT_HEIGHT = 650;
  public static final int MAX_DEFAULT_WIDTH = 800;

  private final WelcomeScreen myScreen;

  public FlatWelcomeFrame(@NotNull WelcomeScreen screen) {
    myScreen = screen;
    Disposer.register(this, screen);
    setContentPane(screen.getWelcomePanel());
    setSize(MAX_DEFAULT_WIDTH, DEFAULT_HEIGHT);
    screen.setupFrame(this);
    setupCloseAction();
  }

  public @NotNull WelcomeScreen getScreen() { return myScreen; }

  protected void setupCloseAction() { setDefaultCloseOperation(DISPOSE_ON_CLOSE); }

  @Override
  public void dispose() {
    super.dispose();
    if (!Disposer.isDisposed(this)) Disposer.dispose(this);
  }
}
