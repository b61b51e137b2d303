package com.jetbrains.php.framework.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks which kind of command-line tool to add (one entry per registered description provider,
 * the first one selected) and whether the tool is visible in all projects or in this one only.
 */
public class FrameworkChooseProviderDialog extends DialogWrapper {
  private final JList<FrameworkDescriptionProvider> myProvidersList;
  private final JCheckBox myGlobalVisibilityCheckBox =
    new JCheckBox(FrameworkBundle.message("framework.commands.form.make.tool.globally.visible"), false);

  public FrameworkChooseProviderDialog(@Nullable Project project, @NotNull List<FrameworkDescriptionProvider> providers) {
    super(project, true);
    // The list is copied, so later changes to providers do not reach the dialog.
    myProvidersList = new JList<>(providers.toArray(new FrameworkDescriptionProvider[0]));
    myProvidersList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // The renderer shows the framework name instead of the provider's toString.
    myProvidersList.setCellRenderer(new DefaultListCellRenderer() {
      @Override
      public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Values that are not providers are shown as they are.
        Object text = value instanceof FrameworkDescriptionProvider ? ((FrameworkDescriptionProvider<?>)value).getFrameworkName() : value;
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
      }
    });
    // With no providers nothing is selected, and getSelectedProvider returns null.
    if (!providers.isEmpty()) {
      myProvidersList.setSelectedIndex(0);
    }
    setTitle(FrameworkBundle.message("framework.commands.form.messages.title.command.line.tools"));
    // init() runs after the list exists, because createCenterPanel uses it.
    init();
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(myProvidersList), BorderLayout.CENTER);
    panel.add(myGlobalVisibilityCheckBox, BorderLayout.SOUTH);
    return panel;
  }

  @Nullable
  public FrameworkDescriptionProvider<?> getSelectedProvider() {
    // Null only when nothing is selected. The list allows at most one selection.
    return myProvidersList.getSelectedValue();
  }

  /**
   * True unless the tool was made visible in all projects.
   */
  public boolean isProjectVisibility() {
    // The check box starts unchecked, so project visibility is the default.
    return !myGlobalVisibilityCheckBox.isSelected();
  }
}
