package com.jetbrains.php.config.servers;

import com.intellij.DynamicBundle;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.ui.tree.TreeUtil;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.debug.mapping.PhpLocalPathFixer;
import com.jetbrains.php.util.PhpStringUtil;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;
import com.jetbrains.php.util.pathmapper.PhpRemotePathMapper;

import gnu.trove.THashMap;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class PhpPathMappingsConfigurable implements UnnamedConfigurable {
  private final PhpPathMappingsTreeTable myMappingsTreeTable;
  private final Project myProject;
  private final PhpServer myServer;
  JPanel myPathMappingsTreeTablePanel;
  private JPanel myMainPanel;
  JCheckBox myUsePathMappingsCheckBox;

  public PhpPathMappingsConfigurable(@NotNull Project project, @NotNull PhpServer server) {
    this(project, server, true, Collections.emptySet(), Collections.emptySet());
  }

  public PhpPathMappingsConfigurable(@NotNull Project project,
                                     @NotNull PhpServer server,
                                     boolean suggestMirror,
                                     @NotNull Collection<String> fileSuggestion,
                                     @NotNull Collection<String> folderSuggestions) {
    myProject = project;
    myServer = server;

    setupUI();

    myMappingsTreeTable = new PhpPathMappingsTreeTable(project, suggestMirror, fileSuggestion, folderSuggestions);
    myPathMappingsTreeTablePanel.add(ScrollPaneFactory.createScrollPane(myMappingsTreeTable));

    myUsePathMappingsCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        myPathMappingsTreeTablePanel.setVisible(myUsePathMappingsCheckBox.isSelected());
      }
    });
  }

  public JComponent createComponent() {
    return myMainPanel;
  }

  public boolean isModified() {
    if (isUsePathMappings() != myServer.isUsePathMappings()) {
      return true;
    }

    if (isMappingsModified()) {
      return true;
    }

    return false;
  }

  public void apply() {
    myServer.setUsePathMappings(isUsePathMappings());
    myServer.setMappings(getMappings());
    PhpProjectConfigurationFacade.getInstance(myProject).fireStateChanged();
  }

  public void reset() {
    myUsePathMappingsCheckBox.setSelected(myServer.isUsePathMappings());
    myPathMappingsTreeTablePanel.setVisible(myUsePathMappingsCheckBox.isSelected());

    final Map<VirtualFile, String> map = new THashMap<>();
    for (PathMappingSettings.PathMapping mapping : myServer.getMappings()) {
      String localRoot = PhpLocalPathFixer.fixLocalPath(mapping.getLocalRoot());
      VirtualFile file = LocalFileSystem.getInstance().findFileByPath(localRoot);
      if (file != null) {
        map.put(file, mapping.getRemoteRoot());
      }
    }

    myMappingsTreeTable.reset(map);
    TreeUtil.collapseAll(myMappingsTreeTable.getTree(), 0);
    myMappingsTreeTable.expandValues(myMainPanel);
  }

  /**
   * Compares both: phpServer's mapping VS myMappingsTreeTable mappings.
   */
  private boolean isMappingsModified() {
    final Map<VirtualFile, String> values = myMappingsTreeTable.getValues();
    List<PathMappingSettings.PathMapping> mappings = myServer.getMappings();
    mapping:
    for (PathMappingSettings.PathMapping mapping : mappings) {
      for (Map.Entry<VirtualFile, String> treeMapping : values.entrySet()) {
        if (isMappingEquals(mapping, treeMapping)) {
          continue mapping;
        }
      }
      return true; // mapping from server is not found in myMappingsTreeTable
    }

    // for sure that there is no unknown myMappingsTreeTable mappings
    mapping:
    for (Map.Entry<VirtualFile, String> treeMapping : values.entrySet()) {
      for (PathMappingSettings.PathMapping mapping : mappings) {
        if (isMappingEquals(mapping, treeMapping)) {
          continue mapping;
        }
      }
      return true; // unknown myMappingsTreeTable mapping is found
    }

    return false;
  }

  public boolean isUsePathMappings() {
    return myUsePathMappingsCheckBox.isSelected();
  }

  public List<PathMappingSettings.PathMapping> getMappings() {
    List<PathMappingSettings.PathMapping> mappings = new ArrayList<>();

    final Map<VirtualFile, String> values = myMappingsTreeTable.getValues();
    for (Map.Entry<VirtualFile, String> entry : values.entrySet()) {
      String local = entry.getKey().getPath();
      String remotePath = entry.getValue();
      if (remotePath.length() > 0) {
        mappings.add(new PathMappingSettings.PathMapping(local, remotePath));
      }
    }

    return mappings;
  }

  public PhpPathMapper getPathMapper() {
    return isUsePathMappings() ? new PhpRemotePathMapper(getMappings()) : new PhpRemotePathMapper();
  }

  private static boolean isMappingEquals(@NotNull PathMappingSettings.PathMapping mapping,
                                         @NotNull Map.Entry<VirtualFile, String> treeMapping) {
    String[] localPath = PhpPathMapper.getPath(mapping.getLocalRoot());
    String[] treeLocalPath = PhpPathMapper.getPath(FileUtil.toSystemIndependentName(treeMapping.getKey().getPath()));
    if (PhpStringUtil.isEquals(localPath, treeLocalPath, true)) {
      String[] remotePath = PhpPathMapper.getPath(mapping.getRemoteRoot());
      String[] treeRemotePath = PhpPathMapper.getPath(FileUtil.toSystemIndependentName(treeMapping.getValue()));
      if (PhpStringUtil.isEquals(remotePath, treeRemotePath, true)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void setupUI() {
    myMainPanel = new JPanel();
    myMainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myMainPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL,
                                                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
    myUsePathMappingsCheckBox = new JCheckBox();
    loadButtonText(myUsePathMappingsCheckBox, DynamicBundle.getBundle("messages/PhpBundle", PhpPathMappingsConfigurable.class).getString(
      "PhpPathMappingsConfigurable.use.path.mappings.label"));
    panel1.add(myUsePathMappingsCheckBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                              GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                              GridConstraints.SIZEPOLICY_FIXED, null,
                                                              null, null, 0, false));
    myPathMappingsTreeTablePanel = new JPanel();
    myPathMappingsTreeTablePanel.setLayout(new BorderLayout(0, 0));
    myMainPanel.add(myPathMappingsTreeTablePanel,
                    new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }


  private void loadButtonText(AbstractButton button, String key) {
    StringBuffer buffer = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < key.length(); i++) {
      if (key.charAt(i) == '&') {
        i += 1;
        if (i == key.length()) break;
        if (!haveMnemonic && key.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = key.charAt(i);
          mnemonicIndex = buffer.length();
        }
      }
      buffer.append(key.charAt(i));
    }
    button.setText(buffer.toString());
    if (haveMnemonic) {
      button.setMnemonic(mnemonic);
      button.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
