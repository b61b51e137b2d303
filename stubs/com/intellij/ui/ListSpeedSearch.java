// Stand-in for the IDE platform's ListSpeedSearch: typing in a list selects the first item whose text starts with what was typed.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JList;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.Function;

public class ListSpeedSearch<T> {
  private final StringBuilder myTyped = new StringBuilder();

  public ListSpeedSearch(@NotNull JList<T> list) {
    this(list, String::valueOf);
  }

  public ListSpeedSearch(@NotNull JList<T> list, @NotNull Function<? super T, String> convertor) {
    list.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if (c == KeyEvent.VK_ESCAPE || c == '\n') { myTyped.setLength(0); return; }
        if (Character.isISOControl(c)) return;
        myTyped.append(c);
        // Prefix-only matching with no search popup, unlike the platform's speed search.
        String prefix = myTyped.toString().toLowerCase();
        for (int i = 0; i < list.getModel().getSize(); i++) {
          if (convertor.apply(list.getModel().getElementAt(i)).toLowerCase().startsWith(prefix)) {
            list.setSelectedIndex(i);
            list.ensureIndexIsVisible(i);
            return;
          }
        }
      }
    });
  }

  public @NotNull String getEnteredPrefix() { return myTyped.toString(); }
}
