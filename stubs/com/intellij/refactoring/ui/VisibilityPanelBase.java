// Stand-in for the IDE platform's VisibilityPanelBase: a panel choosing a visibility, telling listeners of changes.
package com.intellij.refactoring.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import java.util.ArrayList;
import java.util.List;

public abstract class VisibilityPanelBase<V> extends JPanel {
  private final List<ChangeListener> myListeners = new ArrayList<>();

  public abstract @Nullable V getVisibility();

  public abstract void setVisibility(V visibility);

  public void addListener(ChangeListener listener) {
    myListeners.add(listener);
  }

  protected void stateChanged(ChangeEvent event) {
    for (ChangeListener listener : new ArrayList<>(myListeners)) {
      listener.stateChanged(event);
    }
  }
}
