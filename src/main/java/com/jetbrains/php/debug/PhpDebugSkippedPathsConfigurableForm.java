package com.jetbrains.php.debug;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.AnActionButtonRunnable;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.table.TableView;
import com.intellij.util.ui.AbstractTableCellEditor;
import com.intellij.util.ui.CellEditorComponentWithBrowseButton;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.ui.PhpFileChooserDescriptor;
import com.jetbrains.php.ui.PhpUiUtil;
import com.jetbrains.php.util.ConfigurableForm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.table.TableCellEditor;

import org.jetbrains.annotations.NotNull;

public class PhpDebugSkippedPathsConfigurableForm implements ConfigurableForm {
  private JPanel myMainPanel;
  private final TableView<Ref<String>> myPathListTable;
  final ListTableModel<Ref<String>> myPathListModel;
  private final JCheckBox myNotify;
  private final Project myProject;

  public PhpDebugSkippedPathsConfigurableForm(@NotNull final Project project) {
    myProject = project;
    final ColumnInfo<Ref<String>, String> ignorePathColumnInfo = new ColumnInfo<Ref<String>, String>(
      PhpBundle.message("PhpDebugSkippedPathsConfigurable.column.title")) {
      @Override
      public String valueOf(Ref<String> s) {
        return s.get();
      }

      @Override
      public boolean isCellEditable(Ref<String> s) {
        return true;
      }

      @Override
      public TableCellEditor getEditor(Ref<String> o) {
        return new AbstractTableCellEditor() {
          CellEditorComponentWithBrowseButton<JTextField> myComponent;

          @Override
          public Component getTableCellEditorComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       final int row,
                                                       int column) {
            ActionListener listener = new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent e) {
                // The browse dialog opens at the path currently in the cell, falling back to the
                // project root when that path cannot be resolved.
                final VirtualFile fileOrProjectRoot = PhpUiUtil.getFileOrProjectRoot(project, (String)getCellEditorValue());
                final VirtualFile selectedFile =
                  FileChooser.chooseFile(new PhpFileChooserDescriptor(), table, project, fileOrProjectRoot);
                if (selectedFile != null) {
                  myComponent.getChildComponent().setText(selectedFile.getPresentableUrl());
                }
              }
            };
            TextFieldWithBrowseButton textFieldWithBrowseButton = new TextFieldWithBrowseButton(listener);
            // The text field is read-only, so a path can only be entered through the file chooser.
            textFieldWithBrowseButton.setEditable(false);
            myComponent = new CellEditorComponentWithBrowseButton<JTextField>(
              (ComponentWithBrowseButton<JTextField>)textFieldWithBrowseButton, this) {
              @NlsSafe
              @Override
              public JTextField getChildComponent() {
                return super.getChildComponent();
              }
            };
            myComponent.getChildComponent().setText((String)value);
            myComponent.getChildComponent().getDocument().addDocumentListener(new DocumentAdapter() {
              @Override
              protected void textChanged(@NotNull final DocumentEvent e) {
                // Each text change is written straight into the row's Ref, so the model holds the
                // new path even if editing is never stopped. The row index is captured when the
                // editor is created; removing rows while this editor is live would point it at a
                // different item.
                setValue(myPathListModel.getItems().get(row), getText(myComponent.getChildComponent()));
              }
            });
            return myComponent;
          }

          @Override
          public Object getCellEditorValue() {
            // The value comes from the live text field, so the browse listener can seed the
            // chooser with what the user sees now.
            return getText(myComponent.getChildComponent());
          }
        };
      }

      @Override
      public void setValue(Ref<String> s, String value) {
        s.set(value);
      }
    };
    myMainPanel = new JPanel(new BorderLayout(10, 4));
    myMainPanel = new JPanel(new BorderLayout(10, 4));
    myNotify = new JCheckBox(PhpBundle.message("PhpDebugSkippedPathsConfigurable.notify.about.skipped.files"));
    myMainPanel.add(myNotify, BorderLayout.NORTH);
    myPathListTable = new TableView<>();
    myPathListTable.setShowGrid(false);
    myPathListModel = new ListTableModel<>(ignorePathColumnInfo);
    myPathListTable.setModelAndUpdateColumns(myPathListModel);
    myPathListTable.setRowHeight(new JTextField().getPreferredSize().height);

    final JPanel tablePanel = ToolbarDecorator.createDecorator(myPathListTable).setAddAction(new AnActionButtonRunnable() {
      @Override
      public void run(AnActionButton button) {
        // The model's list is copied and replaced rather than changed in place, so setItems fires
        // a full table refresh.
        List<Ref<String>> items = new ArrayList<>(myPathListModel.getItems());
        // A new row starts empty; apply() drops it if no path is chosen.
        items.add(Ref.create(""));
        myPathListModel.setItems(items);
        final int index = myPathListModel.getRowCount() - 1;
        myPathListTable.getSelectionModel().setSelectionInterval(index, index);
        myPathListTable.scrollRectToVisible(myPathListTable.getCellRect(index, 0, true));
        myPathListTable.editCellAt(index, 0);
        // Focus goes to the editor just opened on the new row, so the browse button can be used
        // without an extra click.
        IdeFocusManager.getInstance(myProject).requestFocus(myPathListTable.getEditorComponent(), true);
      }
    }).setRemoveAction(new AnActionButtonRunnable() {
      @Override
      public void run(AnActionButton button) {
        // Editing is stopped first so the open editor's row-bound listener is gone before rows
        // shift.
        myPathListTable.stopEditing();
        List<Ref<String>> items = new ArrayList<>(myPathListModel.getItems());
        final int[] selectedRows = myPathListTable.getSelectedRows();
        items.removeAll(myPathListTable.getSelection());
        myPathListModel.setItems(items);
        if (!items.isEmpty()) {
          // After removal, the row at the first removed index is selected, or the last row when
          // the removal reached the end. For example, removing rows 3 and 4 of five leaves three
          // rows and selects index 2.
          int index = Math.min(selectedRows[0], items.size() - 1);
          myPathListTable.getSelectionModel().addSelectionInterval(index, index);
        }
      }
    }).disableUpDownActions().createPanel();
    myMainPanel.add(tablePanel, BorderLayout.CENTER);
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return myMainPanel;
  }

  @NlsSafe
  public static String getText(@NlsSafe JTextField component) {
    return component.getText();
  }

  @Override
  public boolean isModified() {
    PhpDebugSkippedPathsConfiguration.State state = PhpDebugSkippedPathsConfiguration.getInstance(myProject).getState();
    if (state.isNotify() != myNotify.isSelected()) {
      return true;
    }
    // Paths are compared as sets of membership, so reordering or duplicating a path alone does not
    // count as a change.
    List<String> originalIgnoreFile = state.getSkippedFiles();
    List<String> modifiedIgnoreFile = PhpDebugUtil.unwrap(myPathListModel.getItems());
    for (String path : modifiedIgnoreFile) {
      if (!originalIgnoreFile.contains(path)) {
        return true;
      }
    }
    for (String path : originalIgnoreFile) {
      if (!modifiedIgnoreFile.contains(path)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void apply() {
    // Blank and whitespace-only rows are removed before saving, and the table is updated to match.
    simplify();
    List<String> unwrap = PhpDebugUtil.unwrap(myPathListModel.getItems());
    PhpDebugSkippedPathsConfiguration.State state = PhpDebugSkippedPathsConfiguration.getInstance(myProject).getState();
    state.setNotify(myNotify.isSelected());
    // The stored list comes from the table model, so the next reset() reloads exactly these paths.
    state.setSkippedFiles(unwrap);
  }

  @Override
  public void reset() {
    PhpDebugSkippedPathsConfiguration.State state = PhpDebugSkippedPathsConfiguration.getInstance(myProject).getState();
    myNotify.setSelected(state.isNotify());
    myPathListModel.setItems(PhpDebugUtil.wrap(state.getSkippedFiles()));
  }

  private void simplify() {
    // A copy is filtered so the model sees a single setItems call instead of one change per
    // removed row.
    List<Ref<String>> items = new ArrayList<>(myPathListModel.getItems());
    for (Iterator<Ref<String>> it = items.iterator(); it.hasNext(); ) {
      if (StringUtil.isEmptyOrSpaces(it.next().get())) {
        it.remove();
      }
    }
    myPathListModel.setItems(items);
  }
}
