package com.jetbrains.php.debug.stepFilters;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.AnActionButtonRunnable;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.table.TableView;
import com.intellij.util.ui.AbstractTableCellEditor;
import com.intellij.util.ui.CellEditorComponentWithBrowseButton;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.PhpDebugSkippedPathsConfigurableForm;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.ui.PhpFileChooserDescriptor;
import com.jetbrains.php.ui.PhpUiUtil;
import com.jetbrains.php.util.ConfigurableForm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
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

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Edits the project's step filter state: two checkboxes, a list of skipped methods and a list of
 * skipped files. Rows are Ref<String> so a cell edit can replace the string in place. Nothing
 * reaches the stored state until apply().
 */
public class PhpStepFiltersConfigurableForm implements ConfigurableForm {
  private final Project myProject;
  private final ListTableModel<Ref<String>> myMethodListModel;
  final ListTableModel<Ref<String>> myFileListModel;
  private final JPanel myMainPanel = new JPanel(new BorderLayout(10, 4));
  private final JCheckBox mySkipMagicMethodsCb = new JCheckBox(PhpBundle.message("PhpStepFiltersConfigurable.skip.magic.methods"));
  private final JCheckBox mySkipConstructorsCb = new JCheckBox(PhpBundle.message("PhpStepFiltersConfigurable.skip.constructors"));
  private final TableView<Ref<String>> myFileListTable;

  public PhpStepFiltersConfigurableForm(@NotNull Project project) {
    myProject = project;
    TableView<Ref<String>> methodListTable = new TableView<>();
    methodListTable.setShowGrid(false);
    ColumnInfo<Ref<String>, String> ignorePathColumnInfo = new ColumnInfo<Ref<String>, String>(PhpBundle.message("PhpStepFiltersConfigurable.skipped.methods")) {
      @Override
      public String valueOf(Ref<String> s) {
        return s.get();
      }

      @Override
      public boolean isCellEditable(Ref<String> s) {
        return true;
      }

      @Override
      public void setValue(Ref<String> s, String value) {
        s.set(value);
      }
    };

    ColumnInfo<Ref<String>, String> ignorePathColumnInfo2 = new ColumnInfo<Ref<String>, String>(PhpBundle.message("PhpStepFiltersConfigurable.skipped.files")) {
      @Override
      public String valueOf(Ref<String> s) {
        return s.get();
      }

      @Override
      public boolean isCellEditable(Ref<String> s) {
        return true;
      }

      // File cells are edited through a browse button. The text field is not editable, so a path
      // can only come from the file chooser.
      @Override
      public TableCellEditor getEditor(final Ref<String> o) {
        return new AbstractTableCellEditor() {
          CellEditorComponentWithBrowseButton<JTextField> myComponent;
          @Override
          public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, final int row, int column) {
            ActionListener listener = new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent e) {
                // The chooser opens at the cell's current path, or at the project root.
                VirtualFile initialDir = PhpUiUtil.getFileOrProjectRoot(project, (String) getCellEditorValue());
                VirtualFile virtualFile = FileChooser.chooseFile(new PhpFileChooserDescriptor(), table, project, initialDir);
                if (virtualFile != null) {
                  myComponent.getChildComponent().setText(virtualFile.getPresentableUrl());
                }
              }
            };
            TextFieldWithBrowseButton textFieldWithBrowseButton = new TextFieldWithBrowseButton(listener);
            textFieldWithBrowseButton.setEditable(false);
            myComponent = new CellEditorComponentWithBrowseButton<>(textFieldWithBrowseButton, this);
            myComponent.getChildComponent().setText((String)value);
            myComponent.getChildComponent().getDocument().addDocumentListener(new DocumentAdapter() {
              @Override
              protected void textChanged(@NotNull DocumentEvent e) {
                // Each text change is written straight into the Ref of the row captured when the
                // editor opened. This stores a chosen path even if editing is never stopped. It
                // also means the row index must still be valid while the editor is open.
                setValue(myFileListModel.getItems().get(row), myComponent.getChildComponent().getText());
              }
            });
            return myComponent;
          }

          @Override
          public Object getCellEditorValue() {
            return PhpDebugSkippedPathsConfigurableForm.getText(myComponent.getChildComponent());
          }
        };
      }

      @Override
      public void setValue(Ref<String> s, String value) {
        s.set(value);
      }
    };

    myMethodListModel = new ListTableModel<>(ignorePathColumnInfo);
    myFileListModel = new ListTableModel<>(ignorePathColumnInfo2);

    // Models get their own ArrayList so that add and remove never touch the state's lists. The
    // checkbox selection is set only in reset().
    final PhpStepFiltersConfiguration.State state = PhpStepFiltersConfiguration.getInstance(myProject).getState();
    myMethodListModel.setItems(new ArrayList<>(PhpDebugUtil.wrap(state.getSkippedFunctions())));
    methodListTable.setModel(myMethodListModel);
    // Row height matches a text field so the in-place editor fits the row.
    methodListTable.setRowHeight(new JTextField().getPreferredSize().height);

    myFileListModel.setItems(new ArrayList<>(PhpDebugUtil.wrap(state.getSkippedFiles())));
    myFileListTable = new TableView<>();
    myFileListTable.setShowGrid(false);
    myFileListTable.setModelAndUpdateColumns(myFileListModel);
    myFileListTable.setRowHeight(new JTextField().getPreferredSize().height);

    JPanel myCheckBoxesPanel = new JPanel(new GridLayout(2, 1));

    myCheckBoxesPanel.add(mySkipMagicMethodsCb);
    myCheckBoxesPanel.add(mySkipConstructorsCb);

    JPanel tablePanel = decorate(methodListTable, myMethodListModel, PhpBundle.message("PhpStepFiltersConfigurable.specify.method.name"), PhpBundle.message("PhpStepFiltersConfigurable.add.method"));
    JPanel tablePanel2 = ToolbarDecorator.createDecorator(myFileListTable).setAddAction(new AnActionButtonRunnable() {
      @Override
      public void run(AnActionButton button) {
        // Adds an empty row and opens its editor at once. If the row stays blank, simplify() drops
        // it on apply.
        List<Ref<String>> items = new ArrayList<>(myFileListModel.getItems());
        items.add(Ref.create(""));
        myFileListModel.setItems(items);

        int index = myFileListModel.getRowCount() - 1;
        myFileListTable.getSelectionModel().setSelectionInterval(index, index);
        myFileListTable.scrollRectToVisible(myFileListTable.getCellRect(index, 0, true));
        myFileListTable.editCellAt(index, 0);
        IdeFocusManager.getInstance(myProject)
          .requestFocus(myFileListTable.getEditorComponent(), true);
      }
    }).setRemoveAction(new AnActionButtonRunnable() {
      @Override
      public void run(AnActionButton button) {
        // Editing is stopped before any row is removed, so an open editor does not keep writing
        // into a row index that has been removed.
        myFileListTable.stopEditing();
        List<Ref<String>> items = new ArrayList<>(myFileListModel.getItems());
        int[] selectedRows = myFileListTable.getSelectedRows();
        items.removeAll(myFileListTable.getSelection());
        myFileListModel.setItems(items);
        if (!items.isEmpty()) {
          // Reselects at the first removed position, clamped to the new last row. For example,
          // removing rows 3 and 4 of 5 leaves 3 rows, so the index is min(3, 2) = 2.
          int index = Math.min(selectedRows[0], items.size() - 1);
          myFileListTable.getSelectionModel().addSelectionInterval(index, index);
        }
      }
    }).disableUpDownActions().createPanel();

    myMainPanel.add(myCheckBoxesPanel, BorderLayout.NORTH);
    JPanel tablePanels = new JPanel(new GridLayout(2, 1));
    tablePanel.setBorder(IdeBorderFactory.createTitledBorder(PhpBundle.message("PhpStepFiltersConfigurable.title.methods")));
    tablePanels.add(tablePanel);
    tablePanel2.setBorder(IdeBorderFactory.createTitledBorder(PhpBundle.message("PhpStepFiltersConfigurable.title.files")));
    tablePanels.add(tablePanel2);
    myMainPanel.add(tablePanels, BorderLayout.CENTER);
  }

  /**
   * Method names are entered through an input dialog. Cancelling (null) adds nothing, but an empty
   * name is added and kept, because simplify() only cleans the file list.
   */
  JPanel decorate(final TableView<Ref<String>> myListTable,
                  final ListTableModel<Ref<String>> model,
                  @Nls final String message,
                  @Nls final String title) {
    return ToolbarDecorator.createDecorator(myListTable).setAddAction(new AnActionButtonRunnable() {
      @Override
      public void run(AnActionButton button) {
        String name = Messages.showInputDialog(myMainPanel, message, title, null);
        if (name != null) {
          List<Ref<String>> items = new ArrayList<>(model.getItems());
          items.add(Ref.create(name));
          model.setItems(items);
        }
      }
    }).setRemoveAction(new AnActionButtonRunnable() {
      @Override
      public void run(AnActionButton button) {
        myListTable.stopEditing();
        List<Ref<String>> items = new ArrayList<>(model.getItems());
        int[] selectedRows = myListTable.getSelectedRows();
        items.removeAll(myListTable.getSelection());
        model.setItems(items);
        if (!items.isEmpty()) {
          // Same clamping as for the file list: stay at the first removed position, or at the new
          // last row.
          int index = Math.min(selectedRows[0], items.size() - 1);
          myListTable.getSelectionModel().addSelectionInterval(index, index);
        }
      }
    }).disableUpDownActions().createPanel();
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return myMainPanel;
  }

  /**
   * Lists are compared by membership in both directions, so reordering or duplicates do not count
   * as a change. For example, [a, a, b] against [a, b] is reported as unmodified.
   */
  @Override
  public boolean isModified() {
    PhpStepFiltersConfiguration.State state = PhpStepFiltersConfiguration.getInstance(myProject).getState();
    List<String> originalSkipMethods = state.getSkippedFunctions();
    List<String> originalSkipFiles = state.getSkippedFiles();

    List<String> modifiedIgnoreMethods = PhpDebugUtil.unwrap(myMethodListModel.getItems());
    for(String s:modifiedIgnoreMethods) {
      if (!originalSkipMethods.contains(s)) return true;
    }

    for(String s:originalSkipMethods) {
      if (!modifiedIgnoreMethods.contains(s)) return true;
    }

    List<String> modifiedIgnoreFiles = PhpDebugUtil.unwrap(myFileListModel.getItems());
    for(String s:modifiedIgnoreFiles) {
      if (!originalSkipFiles.contains(s)) return true;
    }

    for(String s:originalSkipFiles) {
      if (!modifiedIgnoreFiles.contains(s)) return true;
    }

    return state.isSkipMagicMethods() != mySkipMagicMethodsCb.isSelected() ||
           state.isSkipConstructors() != mySkipConstructorsCb.isSelected();
  }

  @Override
  public void apply() {
    // Runs first so that blank file rows are removed from the model before it is copied into the
    // state.
    simplify();

    PhpStepFiltersConfiguration.State state = PhpStepFiltersConfiguration.getInstance(myProject).getState();
    state.setSkipMagicMethods(mySkipMagicMethodsCb.isSelected());
    state.setSkipConstructors(mySkipConstructorsCb.isSelected());
    state.setSkippedFunctions(PhpDebugUtil.unwrap(myMethodListModel.getItems()));
    state.setSkippedFiles(PhpDebugUtil.unwrap(myFileListModel.getItems()));
  }

  @Override
  public void reset() {
    PhpStepFiltersConfiguration.State state = PhpStepFiltersConfiguration.getInstance(myProject).getState();
    mySkipMagicMethodsCb.setSelected(state.isSkipMagicMethods());
    mySkipConstructorsCb.setSelected(state.isSkipConstructors());
    myMethodListModel.setItems(new ArrayList<>(PhpDebugUtil.wrap(state.getSkippedFunctions())));
    myFileListModel.setItems(new ArrayList<>(PhpDebugUtil.wrap(state.getSkippedFiles())));
  }

  /**
   * Drops file rows whose value is null, empty or whitespace only. The remaining rows keep their
   * order.
   */
  private void simplify() {
    List<Ref<String>> items = new ArrayList<>(myFileListModel.getItems());
    Iterator<Ref<String>> iterator = items.iterator();
    while (iterator.hasNext()) {
      Ref<String> next = iterator.next();
      if (StringUtil.isEmptyOrSpaces(next.get())) {
        iterator.remove();
      }
    }

    myFileListModel.setItems(items);
  }
}
