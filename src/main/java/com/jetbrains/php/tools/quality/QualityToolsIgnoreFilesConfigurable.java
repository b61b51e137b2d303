/*
 * Settings page that lists files excluded from a quality tool's checks. The constructor builds the
 * Swing layout through setupUi, then a toolbar whose add, remove and clear actions edit a
 * BlackListTableModel. The model keeps a working copy of the files apart from the committed list.
 * Edits stay local until apply calls commit, which rewrites the QualityToolBlackList and restarts
 * code analysis. reset discards edits by copying the committed list back. With a null tool type no
 * model is created, the table is hidden, and the toolbar actions, apply, isModified and reset
 * leave the list untouched.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.table.JBTable;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class QualityToolsIgnoreFilesConfigurable implements SearchableConfigurable {

  private QualityToolBlackList myBlackList;
  private final QualityToolType myQualityToolType;
  @NotNull private final Project myProject;

  private JPanel myIgnoreFilesPanel;
  private JPanel myBlackListToolbarPanel;
  private JBTable myBlackListTable;
  private BlackListTableModel myBlackListTableModel;

  public QualityToolsIgnoreFilesConfigurable(@Nullable QualityToolType qualityToolType, @NotNull Project project) {
    // setupUi must run first, because it creates the panels and table that the toolbar and model
    // code below use.
    setupUi();

    myBlackList = qualityToolType != null ? qualityToolType.getQualityToolBlackList(project) : null;
    myQualityToolType = qualityToolType;
    myProject = project;

    DefaultActionGroup actionGroup = new DefaultActionGroup();
    actionGroup.add(new AnAction(PhpBundle.message("action.add.file.s.to.list.text"), null, AllIcons.General.Add) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // The model exists only when a tool type was given, so each action checks for null.
        if (myBlackListTableModel != null) {
          doChooseFiles(project, myBlackListTableModel::addAll);
        }
      }
    });
    actionGroup.add(new AnAction(PhpBundle.message("quality.tool.action.remove.file.s.from.list.text"), null, AllIcons.General.Remove) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        removeSelectedFilesFromBlackList();
      }

      @Override
      public void update(@NotNull final AnActionEvent e) {
        final int[] selectedRows = myBlackListTable.getSelectedRows();
        // Remove is enabled only while at least one row is selected.
        e.getPresentation().setEnabled(selectedRows.length > 0);
      }
    });

    actionGroup.add(new AnAction(PhpBundle.message("quality.tool.action.clean.list.text"), null, AllIcons.Actions.Cancel) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        if (myBlackListTableModel != null) {
          myBlackListTableModel.clear();
        }
      }
    });
    // The true argument makes the toolbar horizontal; it fills the top panel created in setupUi.
    myBlackListToolbarPanel.add(ActionManager.getInstance().createActionToolbar(
                                  "PhpQualityToolProjectConfigurable",
                                  actionGroup, true)
                                  .getComponent(),
                                BorderLayout.CENTER
    );

    if (qualityToolType != null) {
      // The model is set on the table once here, so the table and the actions share the same model
      // instance.
      myBlackListTableModel = createTableModel();
      myBlackListTable.setModel(myBlackListTableModel);
    }
    else {
      myBlackListTable.setVisible(false);
    }

    myIgnoreFilesPanel.setBorder(IdeBorderFactory.createTitledBorder(PhpBundle.message("quality.tool.border.title.ignored.files")));
  }

  private void removeSelectedFilesFromBlackList() {
    if (myBlackListTableModel != null) {
      myBlackListTableModel.removeAll(myBlackListTable.getSelectedRows());
    }
  }

  private void doChooseFiles(@NotNull Project project, @NotNull Consumer<? super List<VirtualFile>> consumer) {
    // The descriptor allows choosing plain files with multiple selection, but not folders or jars.
    // The dialog opens at the project base directory and passes the chosen files to the consumer,
    // which is the model's addAll.
    FileChooser.chooseFiles(new FileChooserDescriptor(
        true, false, false, false, false, true
      ), project, myIgnoreFilesPanel.getParent(),
      project.getBaseDir(), consumer);
  }

  @Override
  public void apply() throws ConfigurationException {
    if (myBlackListTableModel != null) {
      // The blacklist is rewritten before the restart, so re-highlighting sees the new list.
      myBlackListTableModel.commit();
    }
    // Restarting the code analyzer re-runs highlighting so the changed ignore list takes effect in
    // open files.
    DaemonCodeAnalyzer.getInstance(myProject).restart();
  }

  @Nullable
  @Override
  public JComponent createComponent() {
    return myIgnoreFilesPanel;
  }

  @Override
  public boolean isModified() {
    return myBlackListTableModel != null && myBlackListTableModel.isModified();
  }

  @Override
  public void reset() {
    if (myBlackListTableModel != null) {
      myBlackListTableModel.reset();
    }
  }

  public void selectFiles(@NotNull Collection<VirtualFile> files) {
    // Row i corresponds to position i in the editable list. For example, with list [a, b, c] and
    // files {a, c}, rows 0 and 2 are added to the selection. Rows that were already selected stay
    // selected.
    final List<VirtualFile> editableFileList = myBlackListTableModel.getEditableFileList();
    int i = 0;
    for (VirtualFile file : editableFileList) {
      if (files.contains(file)) {
        myBlackListTable.addRowSelectionInterval(i, i);
      }
      i++;
    }
  }

  @Nls(capitalization = Nls.Capitalization.Title)
  @Override
  public String getDisplayName() {
    return PhpBundle.message("quality.tool.ignored.files", myQualityToolType.getDisplayName());
  }

  @NotNull
  @Override
  public String getId() {
    // Joining the class with the tool's display name gives each tool's page a distinct id.
    return  QualityToolsIgnoreFilesConfigurable.this.getClass() + myQualityToolType.getDisplayName();
  }

  @NotNull
  public BlackListTableModel createTableModel() {
    return new BlackListTableModel(myBlackList);
  }

  // UI DESIGNER //
  private void setupUi() {
    // Builds nested grids. An outer panel holds myIgnoreFilesPanel, which holds a two-row grid:
    // the toolbar in row 0 with fixed height, anchored north, and the scrolled table in row 1,
    // which grows. createComponent returns myIgnoreFilesPanel, not the outer panel.
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
    final JPanel panel2 = new JPanel();
    panel2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
    myIgnoreFilesPanel = panel2;
    panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                           GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                           GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JPanel panel3 = new JPanel();
    panel3.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
    panel2.add(panel3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                           GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                           GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JPanel panel4 = new JPanel();
    panel4.setLayout(new BorderLayout(0, 0));
    myBlackListToolbarPanel = panel4;
    panel3.add(panel4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL,
                                           GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                           GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JScrollPane scrollPane1 = new JBScrollPane();
    panel3.add(scrollPane1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null,
                                                null));
    final JBTable jBTable1 = new JBTable();
    myBlackListTable = jBTable1;
    scrollPane1.setViewportView(jBTable1);
  }

  /**
   * Two-column table of file name and path, backed by the editable list.
   */
  public static class BlackListTableModel extends AbstractTableModel {
    /**
     * Snapshot of the committed files; reset restores from it and commit replaces it.
     */
    private final List<VirtualFile> myFiles;
    private final QualityToolBlackList myBlackList;
    /**
     * Working copy shown in the table and changed by add, remove and clear.
     */
    private final List<VirtualFile> myEditableFileList = new ArrayList<>();
    /**
     * Set by any edit, even one with no net change. Adding only files already listed still marks
     * the page modified.
     */
    private boolean myModifiedFlag = false;

    public BlackListTableModel(@NotNull final QualityToolBlackList blackList) {
      myBlackList = blackList;

      // Two separate copies, so edits to the working list do not touch the snapshot until commit.
      myFiles = new ArrayList<>(blackList.getFiles());
      myEditableFileList.addAll(blackList.getFiles());
    }

    @Override
    public int getRowCount() {
      return myEditableFileList.size();
    }

    @Override
    public int getColumnCount() {
      return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      // Columns 0 and 1 match the headers in getColumnName; any other index gives null.
      switch (columnIndex) {
        case 0:
          return myEditableFileList.get(rowIndex).getPresentableName();
        case 1:
          return myEditableFileList.get(rowIndex).getPath();
        default:
          return null;
      }
    }

    @Override
    public String getColumnName(int column) {
      switch (column) {
        case 0:
          return PhpBundle.message("name");
        case 1:
          return PhpBundle.message("include.path.column.info");
        default:
          return null;
      }
    }

    public void reset() {
      myEditableFileList.clear();
      myEditableFileList.addAll(myFiles);
      myModifiedFlag = false;
      // Tells the table to redraw every row from the restored list.
      fireTableDataChanged();
    }

    /**
     * Copies the working list into the snapshot, then clears the blacklist and re-adds each file
     * in table order.
     */
    public void commit() {
      myFiles.clear();
      myFiles.addAll(myEditableFileList);
      myBlackList.clear();
      myFiles.forEach(myBlackList::addFile);
      myModifiedFlag = false;
    }

    public boolean isModified() {
      return myModifiedFlag;
    }

    public void removeAll(int[] selectedRows) {
      // A null or empty selection changes nothing and does not set the modified flag.
      if (selectedRows == null || selectedRows.length == 0) return;

      // Files are collected first and removed by value, because removing by index would shift
      // later indices. For example, rows [0, 2] of [a, b, c] leave [b].
      List<VirtualFile> removedFiles = new ArrayList<>();
      for (int i : selectedRows) {
        removedFiles.add(myEditableFileList.get(i));
      }
      myEditableFileList.removeAll(removedFiles);
      myModifiedFlag = true;
      fireTableDataChanged();
    }

    public void addAll(List<VirtualFile> files) {
      // Files already in the list are skipped, but duplicates within the files argument itself are
      // not filtered.
      myEditableFileList.addAll(
        ContainerUtil.filter(files, file -> !myEditableFileList.contains(file))
      );
      myModifiedFlag = true;
      fireTableDataChanged();
    }

    public void clear() {
      myEditableFileList.clear();
      myModifiedFlag = true;
      fireTableDataChanged();
    }

    /**
     * Returns the live working list, so callers see later edits and changes through it bypass the
     * modified flag.
     */
    public List<VirtualFile> getEditableFileList() {
      return myEditableFileList;
    }
  }
}
