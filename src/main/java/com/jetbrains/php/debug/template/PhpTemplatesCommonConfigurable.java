/*
 * Builds a settings page that collects template-debugging settings contributed through an
 * extension point and stacks each one in its own collapsible titled panel. The constructor builds
 * the fixed panel skeleton once. createComponent then clears the content panel and refills it from
 * getConfigurables(), whose list comes from createConfigurables(). Each child gets one grid row,
 * and a spacer below the content panel keeps the rows pushed to the top.
 */
package com.jetbrains.php.debug.template;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.CompositeConfigurable;
import com.intellij.openapi.options.ConfigurableEP;
import com.intellij.openapi.options.ex.ConfigurableWrapper;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.HideableTitledPanel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.JBInsets;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.tools.quality.QualityToolProjectConfigurableForm;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTemplatesCommonConfigurable extends CompositeConfigurable<PhpTemplateDebugConfigurable> {
  /**
   * Extensions registered under this name are read per project in createConfigurables.
   */
  static ExtensionPointName<ConfigurableEP<PhpTemplateDebugConfigurable>> EP_NAME = ExtensionPointName.create("com.intellij.php.debug.template.configurable");
  /**
   * Rebuilt from scratch on every createComponent call, with one entry per child panel added.
   */
  private List<Pair<QualityToolProjectConfigurableForm, HideableTitledPanel>> myConfigurables;
  private JPanel myRootPanel;
  private JPanel myContentPanel;
  private final Project myProject;

  public PhpTemplatesCommonConfigurable(Project project) {
    myProject = project;
    // The skeleton must exist before createComponent, which calls removeAll on myContentPanel.
    setupUI();
  }

  @Nullable
  public JComponent createComponent() {
    // Clearing first stops panels from piling up when the component is created more than once.
    myContentPanel.removeAll();
    final List<PhpTemplateDebugConfigurable> configurables = getConfigurables();
    myConfigurables = new ArrayList<Pair<QualityToolProjectConfigurableForm, HideableTitledPanel>>(configurables.size());
    // The grid gets one row per child; with no children the one-row layout from setupUI is kept,
    // so a zero-row grid is never set.
    if (configurables.size() > 0) {
      myContentPanel.setLayout(new GridLayoutManager(configurables.size(), 1, JBInsets.emptyInsets(), -1, -1, false, false));
    }
    for (int i = 0; i < configurables.size(); i++) {
      final PhpTemplateDebugConfigurable configurable = configurables.get(i);
      // The leading "&" makes the first character of the display name the panel's mnemonic; the
      // panel starts open when the child reports it is configured.
      final HideableTitledPanel panel = new HideableTitledPanel("&" + configurable.getDisplayName(), false, configurable.createComponent(), configurable.isConfigured());
      myConfigurables.add(Pair.create(ConfigurableWrapper.cast(QualityToolProjectConfigurableForm.class, configurable), panel));

      myContentPanel.add(panel, getGridConstraints(i));
    }
    return myRootPanel;
  }

  @NotNull
  private static GridConstraints getGridConstraints(final int i) {
    // Places the child in row i, column 0, anchored top-left, filling horizontally (fill 1) with
    // fixed size policies (0), so rows do not stretch vertically.
    return new GridConstraints(i, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, 1, 0, 0, null, null, null);
  }

  @NotNull
  protected List<PhpTemplateDebugConfigurable> createConfigurables() {
    // Nulls are dropped both before and after wrapping, so the result holds only wrapped, non-null
    // configurables.
    return Arrays.stream(EP_NAME.getExtensions(myProject))
      .filter(Objects::nonNull)
      .map(ConfigurableWrapper::wrapConfigurable)
      .filter(Objects::nonNull)
      .collect(Collectors.toList());
  }

  @Override
  public void reset() {
    super.reset();
  }

  public String getDisplayName() {
    return PhpBundle.message("configurable.PhpTemplatesCommonConfigurable.display.name");
  }

  @Nullable
  @Override
  public String getHelpTopic() {
    return "reference.settings.php.debug.templates";
  }

  private void setupUI() {
    final JPanel rootPanel = new JPanel();
    myRootPanel = rootPanel;
    // Two rows: the content panel in row 0 and a spacer in row 1.
    rootPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
    final JPanel contentPanel = new JPanel();
    myContentPanel = contentPanel;
    contentPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    rootPanel.add(contentPanel,
                  new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                      GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    final Spacer spacer1 = new Spacer();
    // The spacer wants to grow vertically, so extra height goes below the content and the child
    // panels stay at the top.
    rootPanel.add(spacer1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                               GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                               null, null, null));
  }

  /** @noinspection ALL */
  public JComponent $$$getRootComponent$$$() {
    return myRootPanel;
  }
}
