// Stand-in for the IDE platform's StateRestoringCheckBox: a check box that remembers its state while disabled and restores it when enabled again.
package com.intellij.ui;

import javax.swing.JCheckBox;

public class StateRestoringCheckBox extends JCheckBox {
  private boolean myIsSelectedWhenSelectable;

  public StateRestoringCheckBox() {
  }

  public StateRestoringCheckBox(String text) {
    super(text);
  }

  public StateRestoringCheckBox(String text, boolean selected) {
    super(text, selected);
    myIsSelectedWhenSelectable = selected;
  }

  /** Disables the check box and clears it, keeping the state to restore. */
  public void makeUnselectable(boolean state) {
    if (isEnabled()) myIsSelectedWhenSelectable = isSelected();
    setSelected(state);
    setEnabled(false);
  }

  /** Enables the check box again with the state it had. */
  public void makeSelectable() {
    if (!isEnabled()) {
      setSelected(myIsSelectedWhenSelectable);
      setEnabled(true);
    }
  }

  public boolean isSelectedWhenSelectable() {
    return isEnabled() ? isSelected() : myIsSelectedWhenSelectable;
  }
}
