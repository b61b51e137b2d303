/*
 * A Swing combo box for choosing a PHP language level, which lists every level and draws each one
 * as its name followed by its short description in gray.
 */
package com.jetbrains.php.config;

import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.EnumComboBoxModel;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.JList;

import org.jetbrains.annotations.NotNull;

public class PhpLanguageLevelComboBox extends ComboBox<PhpLanguageLevel> {
  {
    // The instance initializer runs for every constructor. The instanceof check skips any value
    // that is not a level, such as null, and leaves that cell empty.
    setRenderer(new ColoredListCellRenderer() {
      @Override
      protected void customizeCellRenderer(@NotNull JList list, Object value, int index, boolean selected, boolean hasFocus) {
        if (value instanceof PhpLanguageLevel) {
          final PhpLanguageLevel phpLanguageLevel = (PhpLanguageLevel)value;
          append(phpLanguageLevel.getPresentableName());
          append(" ");
          append("(" + phpLanguageLevel.getShortDescription() + ")", SimpleTextAttributes.GRAY_ATTRIBUTES);
        }
      }
    });
    // EnumComboBoxModel lists the constants in declaration order, with the oldest level first.
    setModel(new EnumComboBoxModel<>(PhpLanguageLevel.class));
  }

  public void setLanguageLevel(final @NotNull PhpLanguageLevel languageLevel) {
    getModel().setSelectedItem(languageLevel);
  }

  public @NotNull PhpLanguageLevel getLanguageLevel() {
    // The cast relies on the model holding only PhpLanguageLevel items, as set up in the
    // initializer.
    return (PhpLanguageLevel)getModel().getSelectedItem();
  }
}
