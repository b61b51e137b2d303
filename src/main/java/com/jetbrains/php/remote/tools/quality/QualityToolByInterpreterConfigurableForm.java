/*
 * Settings form for a quality tool bound to one PHP interpreter. It wraps a delegate form for the
 * tool and shows a read-only interpreter panel above the base form's tool settings. The
 * constructor finds the interpreter's SDK data by the settings' interpreter id and builds the
 * interpreter form from the settings, which must be a PhpSdkDependentConfiguration. For a remote
 * interpreter, browsing for the tool path opens a remote file browser; otherwise the base form's
 * local browser is used. The tool type, validation, tool file check, id and help topic are taken
 * from the delegate.
 */
package com.jetbrains.php.remote.tools.quality;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ui.JBUI;
import com.jetbrains.php.config.PhpInterpreterConfigurationForm;
import com.jetbrains.php.config.PhpInterpreterFormProvider;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.config.interpreters.PhpSdkDependentConfiguration;
import com.jetbrains.php.remote.PhpRemoteSdkBundle;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.run.remote.PhpInvalidSdkTypeException;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkBySdkConfig;
import com.jetbrains.php.tools.quality.QualityToolConfigurableForm;
import com.jetbrains.php.tools.quality.QualityToolConfiguration;
import com.jetbrains.php.tools.quality.QualityToolType;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class QualityToolByInterpreterConfigurableForm<C extends QualityToolConfiguration> extends QualityToolConfigurableForm<C> {
  /**
   * Interpreter view placed at the top of the component; disposed in disposeUIResources.
   */
  protected PhpInterpreterConfigurationForm myInterpreterConfigurationForm;
  private final QualityToolConfigurableForm<C> myDelegate;
  /**
   * Whatever the lookup returns; any value that is not PhpRemoteSdkAdditionalData, null included,
   * falls back to local browsing in addBrowseFolderListener.
   */
  private final PhpSdkAdditionalData myRemoteSdkAdditionalData;

  public QualityToolByInterpreterConfigurableForm(@NotNull Project project,
                                                  @NotNull C settings,
                                                  @NotNull QualityToolConfigurableForm<C> delegate) {
    // Tool and launcher names come from the delegate, so labels match the wrapped tool.
    super(project, settings, delegate.getToolName(), delegate.getToolLauncherName());
    myDelegate = delegate;
    final PhpInterpretersManagerImpl interpretersManager = PhpInterpretersManagerImpl.getInstance(project);
    myRemoteSdkAdditionalData = interpretersManager.findInterpreterDataById(settings.getInterpreterId());

    // Precondition for the cast below: the settings must carry an interpreter id, and the
    // interpreter form is built from them.
    assert settings instanceof PhpSdkDependentConfiguration;
    final PhpTestFrameworkBySdkConfig frameworkBySdkConfig = new PhpTestFrameworkBySdkConfig(project, (PhpSdkDependentConfiguration)settings);
    myInterpreterConfigurationForm = PhpInterpreterFormProvider.createForm(project, frameworkBySdkConfig);
    
  }
  
  @Override
  protected void addBrowseFolderListener(@NotNull Project project, @NotNull TextFieldWithBrowseButton textField) {
    // Remote interpreter: the path must be chosen on the remote host, so the local file chooser
    // would be wrong here.
    if (myRemoteSdkAdditionalData instanceof PhpRemoteSdkAdditionalData) {
      final String title = PhpRemoteSdkBundle.message("quality.tool.configurable.by.interpreter.settings.remote.path.title");
      final PhpRemoteInterpreterManager manager = PhpRemoteInterpreterManager.getInstance();
      assert manager != null;
      final PhpRemoteSdkAdditionalData data = (PhpRemoteSdkAdditionalData)myRemoteSdkAdditionalData;
      try {
        textField.addActionListener(manager.createRemoteBrowserAction(project, data, title, textField.getTextField(), false));
      }
      catch (PhpInvalidSdkTypeException e) {
        // If the manager rejects this SDK type, the browse button is hidden and the path can only
        // be typed by hand.
        textField.getButton().setVisible(false);
      }
    }
    else {
      super.addBrowseFolderListener(project, textField);
    }
  }

  @NotNull
  @Override
  public JComponent createComponent() {
    // Layout: interpreter panel at the top (NORTH), tool settings filling the rest (CENTER), each
    // with its own padding.
    final JPanel panel = new JPanel(new BorderLayout());

    final JPanel interpreterPanel = new JPanel(new BorderLayout());
    interpreterPanel.setBorder(JBUI.Borders.empty(10, 10, 0, 10));

    getConfiguration().getInterpreterId();
    // The interpreter is fixed for this configuration, so it is shown read-only; the form is reset
    // before it is added to the panel.
    myInterpreterConfigurationForm.setInterpreterEditable(false);
    myInterpreterConfigurationForm.reset();
    interpreterPanel.add(myInterpreterConfigurationForm.getMainComponent(), BorderLayout.CENTER);

    panel.add(interpreterPanel, BorderLayout.NORTH);

    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.setBorder(JBUI.Borders.empty(15, 10, 0, 0));
    // The base form's own component, not the delegate's, supplies the tool settings fields.
    final JComponent component = super.createComponent();
    assert component != null;
    mainPanel.add(component, BorderLayout.CENTER);
    
    panel.add(mainPanel, BorderLayout.CENTER);
    return panel;
  }

  public void disposeUIResources() {
    // Guarded so that disposal can run even if the interpreter form was never assigned.
    if (myInterpreterConfigurationForm != null) {
      Disposer.dispose(myInterpreterConfigurationForm);
    }

  }

  @Override
  public QualityToolType<QualityToolConfiguration> getQualityToolType() {
    // Delegated so the wrapped tool's type identifies this form.
    return myDelegate.getQualityToolType();
  }

  @NotNull
  @Override
  public Pair<Boolean, String> validateMessage(String validationMessage) {
    return myDelegate.validateMessage(validationMessage);
  }

  @Override
  public boolean isValidToolFile(VirtualFile toolFile) {
    return myDelegate.isValidToolFile(toolFile);
  }

  @NotNull
  @Override
  public String getId() {
    return myDelegate.getId();
  }

  @Override
  @Nullable
  public String getHelpTopic() {
    return myDelegate.getHelpTopic();
  }
}
