// Stand-in for the IDE platform's UserActivityListener: told when the user changes something in the watched components.
package com.intellij.ui;

public interface UserActivityListener {
  void stateChanged();
}
