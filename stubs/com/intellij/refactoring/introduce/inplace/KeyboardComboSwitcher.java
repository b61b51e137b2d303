// Stand-in for the IDE platform's KeyboardComboSwitcher: lets a combo box of an inplace refactoring panel be switched from the keyboard.
package com.intellij.refactoring.introduce.inplace;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import javax.swing.*;
import java.awt.event.ActionEvent;

public final class KeyboardComboSwitcher {
  private KeyboardComboSwitcher() { }

  /** Alt+Down selects the next item of the combo box, wrapping around. */
  public static void setupActions(@NotNull JComboBox<?> comboBox, Project project) {
    comboBox.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("alt DOWN"), "nextItem");
    comboBox.getActionMap().put("nextItem", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        int count = comboBox.getItemCount();
        if (count > 0) comboBox.setSelectedIndex((comboBox.getSelectedIndex() + 1) % count);
      }
    });
  }
}
