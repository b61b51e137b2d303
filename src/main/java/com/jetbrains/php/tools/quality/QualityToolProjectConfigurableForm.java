package com.jetbrains.php.tools.quality;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tool's project settings page: which of the tool's configurations the project uses (chosen in
 * a combo box whose button edits the configurations) and the files the tool ignores.
 */
public abstract class QualityToolProjectConfigurableForm implements Configurable {
  protected final Project myProject;
  private JPanel myPanel;
  private QualityToolConfigurationComboBox myConfigurationComboBox;
  private QualityToolsIgnoreFilesConfigurable myIgnoreFilesConfigurable;

  protected QualityToolProjectConfigurableForm(@NotNull Project project) {
    myProject = project;
  }

  protected abstract QualityToolType getQualityToolType();

  @Override
  public @Nls String getDisplayName() {
    return getQualityToolType().getDisplayName();
  }

  @Override
  public @Nullable String getHelpTopic() {
    return getQualityToolType().getHelpTopic();
  }

  @Override
  public JComponent createComponent() {
    // Built once; later calls return the same panel until disposeUIResources.
    if (myPanel != null) return myPanel;
    myConfigurationComboBox = new QualityToolConfigurationComboBox(myProject, getQualityToolType());
    myIgnoreFilesConfigurable = new QualityToolsIgnoreFilesConfigurable(getQualityToolType(), myProject);

    final JPanel configurationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    configurationPanel.add(new JLabel("Configuration:"));
    configurationPanel.add(myConfigurationComboBox);

    myPanel = new JPanel(new BorderLayout());
    myPanel.add(configurationPanel, BorderLayout.NORTH);
    final JComponent ignoredFiles = myIgnoreFilesConfigurable.createComponent();
    if (ignoredFiles != null) myPanel.add(ignoredFiles, BorderLayout.CENTER);
    // reset returns early while myPanel is null, so it must come after myPanel is set.
    reset();
    return myPanel;
  }

  private QualityToolProjectConfiguration getProjectConfiguration() {
    return getQualityToolType().getProjectConfiguration(myProject);
  }

  @Override
  public boolean isModified() {
    if (myPanel == null) return false;
    String selectedId = getProjectConfiguration().getSelectedConfigurationId();
    // Nothing chosen yet means the local configuration, which the combo box shows then.
    if (StringUtil.isEmpty(selectedId)) {
      selectedId = getQualityToolType().getConfigurationManager(myProject).getLocalSettings().getId();
    }
    return !StringUtil.equals(selectedId, myConfigurationComboBox.getSelectedItemId()) ||
           myIgnoreFilesConfigurable.isModified();
  }

  @Override
  public void apply() throws ConfigurationException {
    if (myPanel == null) return;
    // The combo box's id is stored as is; no mapping back to an empty selection is made.
    getProjectConfiguration().setSelectedConfigurationId(myConfigurationComboBox.getSelectedItemId());
    myIgnoreFilesConfigurable.apply();
  }

  @Override
  public void reset() {
    if (myPanel == null) return;
    // The stored id may be null or the default-interpreter marker; the combo box gets it
    // unchanged.
    myConfigurationComboBox.reset(myProject, getProjectConfiguration().getSelectedConfigurationId());
    myIgnoreFilesConfigurable.reset();
  }

  @Override
  public void disposeUIResources() {
    // Null when the page was never built.
    if (myIgnoreFilesConfigurable != null) {
      myIgnoreFilesConfigurable.disposeUIResources();
    }
    myPanel = null;
  }
}
