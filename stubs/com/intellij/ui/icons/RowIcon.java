// Stand-in for the IDE platform's RowIcon: icons drawn side by side in numbered slots.
package com.intellij.ui.icons;

import javax.swing.Icon;

public interface RowIcon extends Icon {
  void setIcon(Icon icon, int index);

  Icon getIcon(int index);

  int getIconCount();
}
