package com.jetbrains.php.tools.quality;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.ui.HideableTitledPanel;

import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * The "Quality Tools" settings page: every registered tool's project settings page, each in its
 * own collapsible panel titled with the tool's name.
 */
public class QualityToolCommonConfigurable implements Configurable {
  private final Project myProject;
  /**
   * Insertion order is registration order, so panels appear in the same order as the tools. Two
   * tools with the same display name keep only the later one.
   */
  private final Map<String, Configurable> myConfigurables = new LinkedHashMap<>();
  private final Map<String, HideableTitledPanel> myPanels = new LinkedHashMap<>();
  private JPanel myPanel;

  public QualityToolCommonConfigurable(@NotNull Project project) {
    myProject = project;
    for (QualityToolType<?> type : QualityToolType.getQualityToolTypes()) {
      // Built eagerly, so isModified, apply and reset cover every tool even before the page is
      // shown.
      myConfigurables.put(type.getDisplayName(), type.getToolConfigurable(project));
    }
  }

  @Override
  public @Nls String getDisplayName() {
    return "Quality Tools";
  }

  @Override
  public String getHelpTopic() {
    return "settings.php.quality.tools";
  }

  @Override
  public JComponent createComponent() {
    // Built once; later calls return the same panel until disposeUIResources.
    if (myPanel != null) return myPanel;
    final JPanel content = new JPanel();
    content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
    for (Map.Entry<String, Configurable> entry : myConfigurables.entrySet()) {
      // Every panel starts collapsed; showConfigurable opens one.
      final HideableTitledPanel panel = new HideableTitledPanel(entry.getKey(), entry.getValue().createComponent(), false);
      myPanels.put(entry.getKey(), panel);
      content.add(panel);
    }
    myPanel = new JPanel(new BorderLayout());
    // NORTH keeps the panels at their preferred height instead of stretching them down the page.
    myPanel.add(content, BorderLayout.NORTH);
    return myPanel;
  }

  /**
   * Opens the panel of the tool with this display name and closes the others; an unknown name
   * leaves all of them as they are.
   */
  public void showConfigurable(@NotNull String toolDisplayName) {
    // This makes sure myPanels is filled before a panel is looked up.
    createComponent();
    if (!myPanels.containsKey(toolDisplayName)) return;
    for (Map.Entry<String, HideableTitledPanel> entry : myPanels.entrySet()) {
      entry.getValue().setOn(entry.getKey().equals(toolDisplayName));
    }
  }

  @Override
  public boolean isModified() {
    for (Configurable configurable : myConfigurables.values()) {
      if (configurable.isModified()) return true;
    }
    return false;
  }

  @Override
  public void apply() throws ConfigurationException {
    for (Configurable configurable : myConfigurables.values()) {
      // The first ConfigurationException stops the loop, and tools after it are not applied.
      configurable.apply();
    }
  }

  @Override
  public void reset() {
    for (Configurable configurable : myConfigurables.values()) {
      configurable.reset();
    }
  }

  @Override
  public void disposeUIResources() {
    for (Configurable configurable : myConfigurables.values()) {
      configurable.disposeUIResources();
    }
    // Cleared so the next createComponent builds fresh panels rather than reusing disposed ones.
    myPanels.clear();
    myPanel = null;
  }
}
