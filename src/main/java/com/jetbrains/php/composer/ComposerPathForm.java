package com.jetbrains.php.composer;

import com.intellij.DynamicBundle;
import com.intellij.execution.process.ScriptRunnerUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.IdeBorderFactory.PlainSmallWithIndent;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;

import java.awt.Insets;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerPathForm {
  @NotNull private final Project myProject;
  @Nullable private final Runnable myValidationListener;
  private JPanel myMainPanel;
  private final boolean myShowJsonForm;
  private ComposerJsonForm myJsonForm;
  private final boolean myShowExecutionForm;
  private final boolean myShowDownloadOption;
  @NotNull private final Disposable myDisposable;
  private JPanel myExecutionPanel;
  private ComposerExecutionForm myExecutionForm;
  private JLabel myErrorLabel;

  public ComposerPathForm(@NotNull final Project project,
                          @Nullable final Runnable validationListener,
                          final boolean showConfig,
                          final boolean showExecution,
                          final boolean showDownloadOption,
                          @NotNull final Disposable disposable) {
    myProject = project;
    myValidationListener = validationListener;
    myShowJsonForm = showConfig;
    myShowExecutionForm = showExecution;
    myShowDownloadOption = showDownloadOption;
    myDisposable = disposable;

    $$$setupUI$$$();

    myErrorLabel.setVisible(true);
    myErrorLabel.setFont(UIUtil.getLabelFont(UIUtil.FontSize.MINI));
    myErrorLabel.setIcon(UIUtil.getBalloonWarningIcon());
    validatePaths();

    myExecutionForm.addDataListener(() -> {
      validatePaths();
    });

    final DocumentAdapter documentAdapter = new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull final DocumentEvent e) {
        validatePaths();
        if (validationListener != null) {
          validationListener.run();
        }
      }
    };
    myJsonForm.setChangeListener(documentAdapter);

    if (!myShowJsonForm || !myShowExecutionForm) {
      myExecutionPanel.setBorder(null);
    }
  }

  private void createUIComponents() {
    myExecutionForm = new ComposerExecutionForm(myProject, myValidationListener, myShowExecutionForm, myShowDownloadOption, false,
                                                myDisposable);
    myJsonForm = new ComposerJsonForm(myProject, myShowJsonForm);
  }

  private void validatePaths() {
    ValidationInfo validationInfo = validate();
    myErrorLabel.setText(validationInfo != null ? validationInfo.message : "");
    myErrorLabel.setVisible(validationInfo != null);
  }

  public JComponent getContentPane() {
    return myMainPanel;
  }

  public boolean isModified(final ComposerDataService dataService) {
    if (myExecutionForm.isModified(dataService)) return true;
    if (myJsonForm.isModified(dataService)) return true;

    return false;
  }

  public void apply(final ComposerDataService dataService) {
    myExecutionForm.apply(dataService);
    myJsonForm.apply(dataService);
  }

  public void reset(final ComposerDataService dataService) {
    myExecutionForm.reset(dataService);
    myJsonForm.reset(dataService);
  }

  public void resetOrGuessDefaults(final ComposerDataService dataService) {
    myExecutionForm.resetOrGuessDefaults(dataService);
    myJsonForm.reset(dataService);
  }

  public ValidationInfo validate() {
    // json form errors take precedence over execution form errors

    final ValidationInfo jsonFormValidationInfo = myJsonForm.validate();
    if (jsonFormValidationInfo != null) return jsonFormValidationInfo;

    final ValidationInfo executionFormValidationInfo = myExecutionForm.validate();
    if (executionFormValidationInfo != null) {
      return new ValidationInfo(PhpBundle.message("framework.composer.path.form.execution.validation.wrapper", executionFormValidationInfo.message));
    }

    return null;
  }

  public static ValidationInfo validateComposerPharPath(final TextFieldWithBrowseButton textField) {
    final String path = textField.getText();
    final JComponent component = textField.getChildComponent();

    if (StringUtil.isEmptyOrSpaces(path)) {
      return new ValidationInfo(PhpBundle.message("framework.composer.path.form.empty.path.to.composer.phar"), component);
    }

    final File file = new File(path);
    if (!file.exists()) {
      return new ValidationInfo(PhpBundle.message("framework.composer.file.0.is.not.found", path), component);
    }

    if (file.isDirectory()) {
      return new ValidationInfo(PhpBundle.message("framework.composer.path.validation.0.is.a.directory", path), component);
    }

    return null;
  }

  public static ValidationInfo validateComposerExecutablePath(final TextFieldWithBrowseButton textField) {
    final String path = textField.getText();
    final JComponent component = textField.getChildComponent();

    if (StringUtil.isEmptyOrSpaces(path)) {
      return new ValidationInfo(PhpBundle.message("framework.composer.path.form.empty.path.to.composer.executable"), component);
    }

    if (!path.contains("/") && !path.contains("\\")) {
      final String error = validateExecutableFromPath(path);
      return error != null ? new ValidationInfo(error, component) : null;
    }
    else {
      final File file = new File(path);
      if (!file.exists()) {
        return new ValidationInfo(PhpBundle.message("framework.composer.file.0.is.not.found", path), component);
      }

      if (file.isDirectory()) {
        return new ValidationInfo(PhpBundle.message("framework.composer.path.validation.0.is.a.directory", path), component);
      }
    }

    return null;
  }

  @Nullable
  @NlsContexts.DialogMessage
  static String validateExecutableFromPath(@NotNull final String path) {
    final boolean found = ScriptRunnerUtil.isExecutableInPath(path);
      if (!found) {
        final HtmlBuilder builder = new HtmlBuilder();
        if (SystemInfo.isWindows) {
          builder
            .append(PhpBundle.message("executable.0.was.not.found.in.path.please.make.sure.it.s.there.possible.solutions", path)).br()
            .append(" - ").
            append(PhpBundle.message("if.you.ve.changed.the.path.recently.restart.the.ide")).br()
            .append(" - ")
            .append(PhpBundle.message("provide.the.full.path.to.executable")).br()
            .append(" - ")
            .append(
              PhpBundle.message("select.composer.phar.and.provide.the.full.path.to.it.or.select.download.composer.stable.phar.from.getcomposer.org"));
        }
        else {
          builder
            .append(PhpBundle.message("executable.0.was.not.found.in.path.please.make.sure.it.s.there.possible.solutions1", path)).br()
            .append(" - ").
            append(PhpBundle.message("if.you.ve.changed.the.path.recently.restart.the.ide1")).br()
            .append(" - ")
            .append(PhpBundle.message("provide.the.full.path.to.executable")).br()
            .append(" - ")
            .append(
              PhpBundle.message("select.composer.phar.and.provide.the.full.path.to.it.or.select.download.composer.stable.phar.from.getcomposer.org1"));
        }
        return builder.wrapWith("html").toString();
      }

      return null;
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
    myMainPanel = new JPanel();
    myMainPanel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myErrorLabel = new JLabel();
    this.$$$loadLabelText$$$(myErrorLabel, DynamicBundle.getBundle("messages/PhpBundle", ComposerPathForm.class)
      .getString("composer.label.label"));
    myMainPanel.add(myErrorLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_SOUTHWEST, GridConstraints.FILL_NONE,
                                                      GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                      GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final Spacer spacer1 = new Spacer();
    myMainPanel.add(spacer1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                                 GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    myExecutionPanel = new JPanel();
    myExecutionPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myExecutionPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    myMainPanel.add(myExecutionPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myExecutionPanel.setBorder(PlainSmallWithIndent.createTitledBorder(null, DynamicBundle.getBundle("messages/PhpBundle", ComposerPathForm.class)
      .getString("composer.border.title.execution"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    myExecutionPanel.add(myExecutionForm.$$$getRootComponent$$$(),
                         new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                             GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                             GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0,
                                             true));
    myMainPanel.add(myJsonForm.$$$getRootComponent$$$(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                                             GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                             GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

  /**
   * @noinspection ALL
   */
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
