/*
 * Draws a PhpClass list cell. The default Swing renderer first sets colours and selection state,
 * then the text is replaced with the class's name. The icon is replaced with the class icon,
 * flagged for visibility and, when requested, for read-only status.
 */
package com.jetbrains.php.refactoring.pullPush.pullUp;

import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpClassCellRenderer extends DefaultListCellRenderer {

  /**
   * Always true here, so every cell drawn through the constructor asks for the read-only flag.
   */
  private final boolean myShowReadOnly;

  public PhpClassCellRenderer() {
    setOpaque(true);
    myShowReadOnly = true;
  }

  @Override
  public @NotNull Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    return customizeRenderer(this, value, myShowReadOnly);
  }

  public static @NotNull JLabel customizeRenderer(@NotNull JLabel cellRendererComponent, Object value, boolean showReadOnly) {
    // The cast assumes every list value is a PhpClass; any other value throws ClassCastException.
    PhpClass aClass = (PhpClass)value;
    cellRendererComponent.setText(getClassText(aClass));
    int flags = Iconable.ICON_FLAG_VISIBILITY;
    if (showReadOnly) flags |= Iconable.ICON_FLAG_READ_STATUS;

    Icon icon = aClass.getIcon(flags);
    // When the class gives no icon, the icon the label already holds is kept.
    if (icon != null) {
      cellRendererComponent.setIcon(icon);
    }
    return cellRendererComponent;
  }

  public static @NlsSafe @NotNull String getClassText(@Nullable PhpClass aClass) {
    // A null class yields empty label text instead of a failure.
    if (aClass == null) return "";
    return aClass.getName();
  }
}
