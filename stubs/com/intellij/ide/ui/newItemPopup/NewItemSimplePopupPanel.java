// Stand-in for the IDE platform's NewItemSimplePopupPanel: the panel of a "new item" popup and what applying it does.
package com.intellij.ide.ui.newItemPopup;

import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;

import javax.swing.*;
import java.awt.*;
import java.awt.event.InputEvent;

public class NewItemSimplePopupPanel extends JPanel {
  private @NotNull Consumer<? super InputEvent> myApplyAction = event -> { };

  public NewItemSimplePopupPanel() {
    super(new BorderLayout());
  }

  /** What applying the popup (Enter, or a click) does, given the event that applied it or null. */
  public @NotNull Consumer<? super InputEvent> getApplyAction() { return myApplyAction; }

  public void setApplyAction(@NotNull Consumer<? super InputEvent> applyAction) { myApplyAction = applyAction; }
}
