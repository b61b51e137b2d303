// Stand-in for the IDE platform's IdeFocusManager: moves keyboard focus through Swing's focus manager.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.KeyboardFocusManager;

public class IdeFocusManager {
  private static final IdeFocusManager INSTANCE = new IdeFocusManager();

  public static @NotNull IdeFocusManager getInstance(@Nullable Project project) {
    return INSTANCE;
  }

  public static @NotNull IdeFocusManager getGlobalInstance() {
    return INSTANCE;
  }

  public static @NotNull IdeFocusManager findInstance() {
    return INSTANCE;
  }

  public void requestFocus(@Nullable Component c, boolean forced) {
    if (c != null) c.requestFocus();
  }

  public void requestFocusInProject(@Nullable Component c, @Nullable Project project) {
    requestFocus(c, false);
  }

  /** Runs the runnable once pending focus changes are done (on the event thread). */
  public void doWhenFocusSettlesDown(@NotNull Runnable runnable) {
    // This runs at once on the event thread without waiting for pending focus requests. The
    // platform waits for them.
    if (SwingUtilities.isEventDispatchThread()) runnable.run();
    else SwingUtilities.invokeLater(runnable);
  }

  public @Nullable Component getFocusOwner() {
    return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
  }

  public @Nullable Component getFocusedDescendantFor(@NotNull Component comp) {
    Component owner = getFocusOwner();
    return owner != null && (owner == comp || SwingUtilities.isDescendingFrom(owner, comp)) ? owner : null;
  }
}
