package com.jetbrains.php.tools.quality.messDetector;

import com.intellij.DynamicBundle;
import com.intellij.icons.AllIcons;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.table.JBTable;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.lang.inspections.PhpInspectionsUtil;
import com.jetbrains.php.tools.quality.QualityToolCommonConfigurable;
import com.jetbrains.php.tools.quality.QualityToolValidationException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MessDetectorOptionsPanel {
  private static final Logger LOG = Logger.getInstance(MessDetectorOptionsPanel.class);

  private JPanel myContentPane;
  private JPanel myRulesOptions;
  JBTable myCustomRulesetTable;
  private JPanel myToolBarPanel;
  private JPanel myLinkPanel;
  private final MessDetectorValidationInspection myInspection;
  private final CustomRulesetTableModel myRulesetTableModelModel;

  public MessDetectorOptionsPanel(MessDetectorValidationInspection inspection) {
    myInspection = inspection;

    $$$setupUI$$$();

    DefaultActionGroup actionGroup = new DefaultActionGroup();
    JComponent toolbarComponent =
      ActionManager.getInstance()
        .createActionToolbar("PhpMessDetector", actionGroup, true).getComponent();

    myRulesetTableModelModel = new CustomRulesetTableModel();
    myCustomRulesetTable.setModel(myRulesetTableModelModel);

    actionGroup.add(new AddRuleAction(this, PhpBundle.message("add.rule"), null, AllIcons.General.Add));
    actionGroup.add(new RemoveRuleAction(this, PhpBundle.message("remove.rule"), null, AllIcons.General.Remove));
    myToolBarPanel.add(toolbarComponent, BorderLayout.CENTER);
  }

  public JPanel getContentPane() {
    return myContentPane;
  }

  private void createUIComponents() {
    myRulesOptions = new JPanel();
    myRulesOptions.setLayout(new BoxLayout(myRulesOptions, BoxLayout.Y_AXIS));
    new MyRuleSetOption(myRulesOptions, "codesize", PhpBundle.message("code.size.rules"));
    new MyRuleSetOption(myRulesOptions, "controversial", PhpBundle.message("controversial.rules"));
    new MyRuleSetOption(myRulesOptions, "design", PhpBundle.message("design.rules"));
    new MyRuleSetOption(myRulesOptions, "naming", PhpBundle.message("naming.rules"));
    new MyRuleSetOption(myRulesOptions, "unusedcode", PhpBundle.message("unused.code.rules"));
    myLinkPanel = PhpInspectionsUtil.createPanelWithSettingsLink("Mess Detector", QualityToolCommonConfigurable.class,
                                                                 QualityToolCommonConfigurable::new,
                                                                 commonConfigurable -> commonConfigurable.showConfigurable("Mess Detector"));
  }

  private final class MyRuleSetOption {
    private final JCheckBox myCheckBox;
    private final String myOptionName;

    private MyRuleSetOption(JPanel contentPane, String optionName, @Nls String optionTitle) {
      myCheckBox = new JCheckBox(optionTitle);
      myOptionName = optionName;
      myCheckBox.setSelected(myInspection.getRulesetOptionValue(optionName));
      myCheckBox.addActionListener(e -> myInspection.setRulesetOptionValue(myOptionName, myCheckBox.isSelected()));
      contentPane.add(myCheckBox);
    }
  }

  private class CustomRulesetTableModel extends AbstractTableModel {

    @Override
    public int getRowCount() {
      return myInspection.customRulesets == null ? 0 : myInspection.customRulesets.size();
    }

    @Override
    public int getColumnCount() {
      return 2;
    }

    @Nullable
    @Override
    public String getColumnName(int columnIndex) {
      switch (columnIndex) {
        case 0: {
          return PhpBundle.message("name");
        }
        case 1: {
          return PhpBundle.message("file");
        }
      }

      return null;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
      return String.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return false;
    }

    @Nullable
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      switch (columnIndex) {
        case 0: {
          return myInspection.customRulesets.get(rowIndex).getName();
        }
        case 1: {
          RulesetDescriptor descriptor = myInspection.customRulesets.get(rowIndex);
          final PhpInterpreter selectedInterpreter = getSelectedInterpreter();
          final boolean isRemote = selectedInterpreter != null && selectedInterpreter.isRemote();
          return descriptor.isValid(isRemote) ? descriptor.getPath() : "<does not exist>";
        }
      }

      return null;
    }

    public int addDescriptor(RulesetDescriptor rulesetDescriptor) {
      myInspection.customRulesets.add(rulesetDescriptor);
      fireTableDataChanged();
      return myInspection.customRulesets.size() - 1;
    }

    public void removeDescriptors(int[] rows) {
      List<RulesetDescriptor> descriptors = new ArrayList<>();
      for (int i : rows) {
        descriptors.add(myInspection.customRulesets.get(i));
      }
      myInspection.customRulesets.removeAll(descriptors);
      fireTableDataChanged();
    }

    public RulesetDescriptor getDescriptorAt(int rowIndex) {
      return rowIndex < 0 || rowIndex >= myInspection.customRulesets.size() ? null : myInspection.customRulesets.get(rowIndex);
    }
  }

  @Nullable
  private PhpInterpreter getSelectedInterpreter() {
    final Project project = getCurrentProject();
    try {
      final MessDetectorConfiguration selectedConfiguration =
        MessDetectorProjectConfiguration.getInstance(project).findSelectedConfiguration(project, false);
      if (selectedConfiguration == null || StringUtil.isEmpty(selectedConfiguration.getInterpreterId())) {
        return null;
      }
      final PhpInterpretersManagerImpl manager = PhpInterpretersManagerImpl.getInstance(project);
      return manager.findInterpreterById(selectedConfiguration.getInterpreterId());
    }
    catch (QualityToolValidationException e) {
      return null;
    }
  }

  @NotNull
  private Project getCurrentProject() {
    final DataContext dataContext = DataManager.getInstance().getDataContext(myContentPane);
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    if (project == null) project = ProjectManager.getInstance().getDefaultProject();
    return project;
  }

  final void addCustomRule() {
    FileChooserDescriptor descriptor = new FileChooserDescriptor(true, false, false, false, false, false) {
      @Override
      public boolean isFileSelectable(@Nullable VirtualFile file) {
        return file != null && containsRulesetXml(file) && super.isFileSelectable(file);
      }

      @Override
      public boolean isFileVisible(VirtualFile file, boolean showHiddenFiles) {
        return file.isDirectory() || "xml".equals(file.getExtension()) || "dist".equals(file.getExtension());
      }
    };
    VirtualFile selectedFile = FileChooser.chooseFile(descriptor, myContentPane, null, getPreselectedFile());
    if (selectedFile != null) {
      addRuleDescriptor(selectedFile.getPath(), selectedFile);
    }
  }

  void addRuleDescriptor(@NotNull String originalPath, @NotNull VirtualFile selectedFile) {
    RulesetDescriptor descriptor = MessDetectorRulesetAnalyzer.readRulesetFile(originalPath, selectedFile);
    if (descriptor != null) {
      int row = myRulesetTableModelModel.addDescriptor(descriptor);
      myCustomRulesetTable.getSelectionModel().setSelectionInterval(row, row);
    }
  }

  @Nullable
  private VirtualFile getPreselectedFile() {
    int[] rows = myCustomRulesetTable.getSelectedRows();
    if (rows.length > 0) {
      RulesetDescriptor rulesetDescriptor = myRulesetTableModelModel.getDescriptorAt(rows[0]);
      if (rulesetDescriptor.isValid(false)) {
        File file = new File(rulesetDescriptor.getPath());
        if (file.exists()) {
          return VfsUtil.findFileByIoFile(file, true);
        }
      }
    }
    return null;
  }

  static boolean containsRulesetXml(VirtualFile selectedFile) {
    return MessDetectorRulesetAnalyzer.readRulesetFile(selectedFile) != null;
  }

  final void removeCustomRule() {
    int[] rows = myCustomRulesetTable.getSelectedRows();
    if (rows.length > 0) {
      myRulesetTableModelModel.removeDescriptors(rows);
    }
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    myContentPane = new JPanel();
    myContentPane.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final Spacer spacer1 = new Spacer();
    myContentPane.add(spacer1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                   GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null,
                                                   null));
    myContentPane.add(myRulesOptions, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null,
                                                          null, null));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myContentPane.add(panel1, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                  GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                  GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null,
                                                  null));
    final JLabel label1 = new JLabel();
    this.$$$loadLabelText$$$(label1,
                             DynamicBundle.getBundle("messages/PhpBundle", MessDetectorOptionsPanel.class)
                               .getString("quality.tool.label.custom.rulesets"));

    panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                           GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myToolBarPanel = new JPanel();
    myToolBarPanel.setLayout(new BorderLayout(0, 0));
    panel1
      .add(myToolBarPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL,
                                               GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                               GridConstraints.SIZEPOLICY_FIXED, null, null,
                                               null));
    final JScrollPane scrollPane1 = new JBScrollPane();
    panel1
      .add(scrollPane1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                            GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                            GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW
                                            | GridConstraints.SIZEPOLICY_WANT_GROW,
                                            new Dimension(-1, 70), null, null));
    myCustomRulesetTable = new JBTable();
    myCustomRulesetTable.setAutoCreateRowSorter(false);
    myCustomRulesetTable.setFillsViewportHeight(true);
    scrollPane1.setViewportView(myCustomRulesetTable);
    panel1.add(myLinkPanel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null,
                                                null));
    final Spacer spacer2 = new Spacer();
    myContentPane.add(spacer2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                   GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }

  private void $$$loadLabelText$$$(JLabel component, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setDisplayedMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
