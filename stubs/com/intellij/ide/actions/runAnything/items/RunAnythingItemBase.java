// Stand-in for the IDE platform's RunAnythingItemBase: a row showing the command (at the west of a border-layout panel) with its icon.
package com.intellij.ide.actions.runAnything.items;

import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Component;

public class RunAnythingItemBase extends RunAnythingItem {
  private final String myCommand;
  private final Icon myIcon;

  public RunAnythingItemBase(@NotNull String command, @Nullable Icon icon) {
    myCommand = command;
    myIcon = icon;
  }

  @Override
  public @NotNull String getCommand() { return myCommand; }

  public @Nullable Icon getIcon() { return myIcon; }

  @Override
  public @NotNull Component createComponent(@Nullable String pattern, boolean isSelected, boolean hasFocus) {
    JPanel panel = new JPanel(new BorderLayout());
    SimpleColoredComponent command = new SimpleColoredComponent();
    command.append(myCommand, SimpleTextAttributes.REGULAR_ATTRIBUTES);
    panel.add(command, BorderLayout.WEST);
    if (myIcon != null) panel.add(new JLabel(myIcon), BorderLayout.EAST);
    return panel;
  }
}
