// Stand-in for the IDE platform's UserActivityWatcher: tells its listeners when text, selection or checks change in the registered components.
package com.intellij.ui;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserActivityWatcher {
  private final List<UserActivityListener> myListeners = new CopyOnWriteArrayList<>();

  public void addUserActivityListener(UserActivityListener listener) { myListeners.add(listener); }

  /** Watches the component and everything inside it. */
  public void register(Component component) {
    // Unlike the platform, this stub adds no change listener to a UserActivityProviderComponent.
    if (component instanceof JTextComponent text) {
      text.getDocument().addDocumentListener(new DocumentListener() {
        @Override public void insertUpdate(DocumentEvent e) { fire(); }
        @Override public void removeUpdate(DocumentEvent e) { fire(); }
        @Override public void changedUpdate(DocumentEvent e) { fire(); }
      });
    }
    else if (component instanceof AbstractButton button) {
      button.addItemListener(e -> fire());
    }
    else if (component instanceof JComboBox<?> combo) {
      combo.addItemListener(e -> fire());
    }
    if (component instanceof Container container && !(component instanceof JTextComponent)) {
      for (Component child : container.getComponents()) register(child);
    }
  }

  private void fire() {
    for (UserActivityListener listener : myListeners) listener.stateChanged();
  }
}
