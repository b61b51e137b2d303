/*
 * Shows a dialog with a two-column table of configuration options, name and value, where both
 * cells can be edited in place and a toolbar adds new blank rows. Callers use one of the static
 * showDialog methods, which builds the dialog for a project or a parent component, shows it
 * through PhpUiUtil.show, and returns it so the caller can then read getConfigurationOptions. Each
 * constructor builds the table first, then the panel that wraps it, and calls init() last.
 */
package com.jetbrains.php.config.interpreters;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.table.TableView;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ElementProducer;
import com.intellij.util.ui.ListTableModel;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.ui.PhpUiUtil;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

/**
 * @see PhpConfigurationOptionData
 */
public final class PhpEditConfigurationOptionsDialog extends DialogWrapper {

  /**
   * Built once in the constructor and returned by createCenterPanel, so it must be assigned before
   * init() runs.
   */
  private final JComponent myMainPanel;
  private final TableView<PhpConfigurationOptionData> myConfigurationOptionsTable;

  private PhpEditConfigurationOptionsDialog(@NotNull Project project,
                                            @NotNull List<PhpConfigurationOptionData> configurationOptions) {
    super(project, true);
    // The table must exist before createMainPanel, which reads this field. init() comes last
    // because DialogWrapper.init calls createCenterPanel, which would return null if myMainPanel
    // were not yet set.
    myConfigurationOptionsTable = createConfigurationTable(configurationOptions);
    myMainPanel = createMainPanel();
    setTitle(PhpBundle.message("PhpInterpreterConfigurable.configuration.options.dialog.caption"));
    init();
  }

  private PhpEditConfigurationOptionsDialog(@NotNull JComponent parent,
                                            @NotNull List<PhpConfigurationOptionData> configurationOptions) {
    super(parent, true);
    myConfigurationOptionsTable = createConfigurationTable(configurationOptions);
    myMainPanel = createMainPanel();
    setTitle(PhpBundle.message("PhpInterpreterConfigurable.configuration.options.dialog.caption"));
    init();
  }

  @NotNull
  private JPanel createMainPanel() {
    // The decorator wraps the table in a panel with toolbar actions. When the add action is used,
    // the producer supplies the new row object.
    return ToolbarDecorator.createDecorator(myConfigurationOptionsTable, new ElementProducer<PhpConfigurationOptionData>() {
      @Override
      public PhpConfigurationOptionData createElement() {
        // A new row starts as a default PhpConfigurationOptionData, which the user then fills in
        // through the editable cells.
        return new PhpConfigurationOptionData();
      }

      // Returning true keeps row creation allowed whatever the current table contents are.
      public boolean canCreateElement() {
        return true;
      }
    }).createPanel();
  }

  @NotNull
  private static TableView<PhpConfigurationOptionData> createConfigurationTable(
    @NotNull List<PhpConfigurationOptionData> configurationOptions) {
    // Each ColumnInfo maps one property of an option to a column: valueOf reads it for display,
    // and setValue writes the user's edit back into the same object.
    final TableView<PhpConfigurationOptionData> tableView = new TableView<>(
      new ListTableModel<>(new ColumnInfo<PhpConfigurationOptionData, String>(PhpBundle.message("PhpInterpreterConfigurable.configuration.options.table.name")) {
                          @Override
                          public String valueOf(PhpConfigurationOptionData configurationOption) {
                            return configurationOption.getName();
                          }

                          @Override
                          public boolean isCellEditable(PhpConfigurationOptionData configurationOption) {
                            return true;
                          }

                          @Override
                          public void setValue(PhpConfigurationOptionData configurationOption, String value) {
                            // An edit whose text equals the current name returns early, so setName
                            // only runs when the text actually changed.
                            if (value.equals(valueOf(configurationOption))) {
                              return;
                            }
                            configurationOption.setName(value);
                          }
                        },
                               new ColumnInfo<PhpConfigurationOptionData, String>(PhpBundle.message("PhpInterpreterConfigurable.configuration.options.table.value")) {
                                 @Override
                                 public String valueOf(PhpConfigurationOptionData configurationOption) {
                                   return configurationOption.getValue();
                                 }

                                 @Override
                                 public boolean isCellEditable(PhpConfigurationOptionData configurationOption) {
                                   return true;
                                 }

                                 @Override
                                 public void setValue(PhpConfigurationOptionData configurationOption, String value) {
                                   // Same guard as the name column: re-committing the unchanged
                                   // value skips setValue on the option.
                                   if (value.equals(valueOf(configurationOption))) {
                                     return;
                                   }
                                   configurationOption.setValue(value);
                                 }
                               }
      ));
    final String emptyText = PhpBundle.message("PhpInterpreterConfigurable.configuration.options.table.empty.text");
    // Rows take the preferred height of a plain text field, so the in-cell editor fits inside a
    // row.
    tableView.setRowHeight(new JTextField().getPreferredSize().height);
    // This text is shown when the option list is empty.
    tableView.getEmptyText().setText(emptyText);

    // The rows show the given options in list order, and edits made in the cells change those same
    // option objects.
    tableView.getListTableModel().setItems(configurationOptions);
    return tableView;
  }

  @NotNull
  public static PhpEditConfigurationOptionsDialog showDialog(@NotNull Project project,
                                                             @NotNull List<PhpConfigurationOptionData> options) {
    final PhpEditConfigurationOptionsDialog editor = new PhpEditConfigurationOptionsDialog(project, options);
    // The dialog is returned after being shown, so the caller can inspect its result and read the
    // edited options.
    PhpUiUtil.show(editor);
    return editor;
  }

  @NotNull
  public static PhpEditConfigurationOptionsDialog showDialog(@NotNull JComponent parent,
                                                             @NotNull List<PhpConfigurationOptionData> options) {
    final PhpEditConfigurationOptionsDialog editor = new PhpEditConfigurationOptionsDialog(parent, options);
    PhpUiUtil.show(editor);
    return editor;
  }

  @Override
  protected JComponent createCenterPanel() {
    return myMainPanel;
  }

  @NotNull
  public List<PhpConfigurationOptionData> getConfigurationOptions() {
    // The result includes rows added through the toolbar as well as the original options, with any
    // in-place edits applied.
    return myConfigurationOptionsTable.getItems();
  }
}
