// Stand-in for the IDE platform's TreeSpeedSearch: typing in a tree selects the first visible row whose text starts with what was typed.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JTree;
import javax.swing.tree.TreePath;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class TreeSpeedSearch {
  private final StringBuilder myTyped = new StringBuilder();

  public TreeSpeedSearch(@NotNull JTree tree) {
    tree.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if (Character.isISOControl(c)) { myTyped.setLength(0); return; }
        myTyped.append(c);
        String prefix = myTyped.toString().toLowerCase();
        for (int row = 0; row < tree.getRowCount(); row++) {
          TreePath path = tree.getPathForRow(row);
          if (path != null && String.valueOf(path.getLastPathComponent()).toLowerCase().startsWith(prefix)) {
            tree.setSelectionRow(row);
            tree.scrollRowToVisible(row);
            return;
          }
        }
      }
    });
  }
}
