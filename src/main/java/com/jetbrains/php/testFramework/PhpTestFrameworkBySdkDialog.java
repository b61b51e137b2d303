/*
 * Dialog that lets the user pick a remote PHP interpreter for a named test framework. The
 * constructor collects the existing by-SDK configurations before init builds the label and combo
 * box panel. doValidate rejects a selection that is not a remote interpreter, or whose name
 * matches the interpreter of one of those configurations. Callers read the choice back as a name
 * through getSelectedInterpreterName.
 */
package com.jetbrains.php.testFramework;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreterComboBox;
import com.jetbrains.php.config.interpreters.PhpInterpretersManager;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Choose SDK for Test framework configuration.
 */
public class PhpTestFrameworkBySdkDialog extends DialogWrapper {
  protected Project myProject;
  /**
   * Holds only the by-SDK configurations among those passed in, used for the duplicate check in
   * doValidate.
   */
  protected List<PhpTestFrameworkBySdkConfiguration> myExistingConfigurations;

  private final String myFrameworkName;
  protected PhpInterpreterComboBox myComboBox;

  protected PhpTestFrameworkBySdkDialog(@Nullable Project project, @NotNull String frameworkName, @NotNull List<PhpTestFrameworkConfiguration> configurations) {
    super(project, false);
    myProject = project;
    myExistingConfigurations = new ArrayList<>();
    myFrameworkName = frameworkName;

    // Runs before init, which calls createCenterPanel. Subclasses can override
    // filterConfigurations to choose which entries count as existing.
    for (PhpTestFrameworkConfiguration configuration : configurations) {
      filterConfigurations(configuration);
    }

    setTitle(PhpBundle.message("php.test.framework.by.sdk.new.settings.dialog.title", frameworkName));
    init();
  }

  @Nullable
  @Override
  protected JComponent createCenterPanel() {
    // The combo box is built here rather than in the constructor because DialogWrapper calls this
    // method from init.
    initComboBox();
    Disposer.register(getDisposable(), myComboBox);

    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.anchor = GridBagConstraints.NORTHWEST;
    // The label in column 0 keeps its natural width, while the combo box in column 1 takes all
    // extra horizontal space through weightx 1.
    gc.weightx = 0.0;
    gc.weighty = 1.0;
    gc.gridwidth = 1;

    gc.gridx = 0;
    gc.gridy = 0;
    final JLabel label = new JLabel(getLabelText());
    panel.add(label, gc);

    gc.weightx = 1.0;
    gc.gridx++;
    // Fixes the combo box preferred width at 200 pixels while keeping its own preferred height.
    myComboBox.setPreferredSize(new Dimension(200, myComboBox.getPreferredSize().height));
    label.setLabelFor(myComboBox);
    panel.add(myComboBox, gc);

    Font font = myComboBox.getFont();
    if (font != null) {
      FontMetrics fontMetrics = myComboBox.getFontMetrics(font);
      // Sizes the panel to sixty letter-a widths by 50 pixels; with a 7-pixel glyph that is 420 by
      // 50. Without a font, the panel keeps its layout size.
      int width = fontMetrics.charWidth('a') * 60;
      panel.setPreferredSize(new Dimension(width, 50));
    }
    return panel;
  }

  protected void initComboBox() {
    // Only interpreters whose additional data is remote SDK data are offered.
    myComboBox = new PhpInterpreterComboBox(myProject, data -> data instanceof RemoteSdkAdditionalData);
    myComboBox.reset();
    Disposer.register(getDisposable(), myComboBox);
  }

  protected void filterConfigurations(@NotNull PhpTestFrameworkConfiguration configuration) {
    // Hook for subclasses; this version keeps only by-SDK configurations.
    if (configuration instanceof PhpTestFrameworkBySdkConfiguration) {
      myExistingConfigurations.add((PhpTestFrameworkBySdkConfiguration)configuration);
    }
  }

  protected @Nls String getLabelText() {
    return PhpBundle.message("php.test.framework.by.sdk.dialog.label");
  }

  @Nullable
  public String getSelectedInterpreterName() {
    return myComboBox.getSelectedItemName();
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    PhpInterpretersManager manager = PhpInterpretersManagerImpl.getInstance(myProject);
    // Maps the selected name to an interpreter ID and then to its data. Anything other than remote
    // SDK data fails with the select-server message.
    PhpSdkAdditionalData data = manager.findInterpreterDataById(manager.findInterpreterId(myComboBox.getSelectedItemName()));
    if (!(data instanceof RemoteSdkAdditionalData)) {
      return new ValidationInfo(PhpBundle.message("php.test.framework.by.sdk.settings.select.server", myFrameworkName), myComboBox);
    }
    // Compares by interpreter name rather than ID, so picking the interpreter of an existing
    // configuration fails with the already-exists message.
    for (PhpTestFrameworkBySdkConfiguration configuration : myExistingConfigurations) {
      String name = PhpInterpretersManagerImpl.getInstance(myProject).findInterpreterName(configuration.getInterpreterId());
      if (StringUtil.equals(myComboBox.getSelectedItemName(), name)) {
        return new ValidationInfo(PhpBundle.message("php.test.framework.by.sdk.settings.already.exist", myFrameworkName), myComboBox);
      }
    }
    // A selection that passes both checks goes on to DialogWrapper's default validation.
    return super.doValidate();
  }
}
