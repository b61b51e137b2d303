// Stand-in for the IDE platform's HintManager: shows short messages over an editor; without a screen the last ones are kept and logged.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HintManager {
  private static final Logger LOG = Logger.getInstance(HintManager.class);
  private static final HintManager ourInstance = new HintManager();
  private final List<String> myShown = new ArrayList<>();

  public static @NotNull HintManager getInstance() {
    return ourInstance;
  }

  /**
   * The editor is ignored in this stub; the platform shows the hint over it.
   */
  public void showErrorHint(@NotNull Editor editor, @NotNull String text) {
    show("error", text);
  }

  public void showInformationHint(@NotNull Editor editor, @NotNull String text) {
    show("information", text);
  }

  private synchronized void show(String kind, String text) {
    myShown.add(text);
    LOG.info(kind + " hint: " + text);
  }

  /** The messages shown so far, oldest first. */
  public synchronized @NotNull List<String> getShownHints() {
    return Collections.unmodifiableList(new ArrayList<>(myShown));
  }
}
