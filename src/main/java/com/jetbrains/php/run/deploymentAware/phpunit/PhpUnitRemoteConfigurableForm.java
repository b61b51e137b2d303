/*
 * Extends the PHPUnit settings form for remote contexts. createComponent builds an outer panel
 * with a context sub-form at the top and the inherited settings UI in the center. The subclass
 * supplies that sub-form through createContextForm, and the same instance is later disposed in
 * disposeUIResources. Local file checks are relaxed: the phar path is accepted as is, and the
 * autoloader path is judged only by its extension.
 */
package com.jetbrains.php.run.deploymentAware.phpunit;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.util.PathUtil;
import com.intellij.util.ui.JBUI;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.phpunit.PhpUnitConfigurableForm;
import com.jetbrains.php.phpunit.PhpUnitSettings;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public abstract class PhpUnitRemoteConfigurableForm<S extends PhpUnitSettings, T extends PhpUnitContextConfigurationForm> 
  extends PhpUnitConfigurableForm<S> {

  /**
   * Null until createComponent runs.
   */
  protected T myContextConfigurationForm;

  public PhpUnitRemoteConfigurableForm(@NotNull Project project, @NotNull S settings) {
    super(project, settings);
    // The inherited download-phar link is hidden as soon as the form is built.
    myDownloadPharHyperlinkLabel.setVisible(false);
  }

  @NotNull
  @Override
  public S getConfiguration() {
    //noinspection ConstantConditions
    return mySettings;
  }

  @Override
  protected String validateAutoloader(@NotNull String path) {
    // Only the name's extension is compared, so the file is not looked up; a path without the PHP
    // file type's default extension, such as a directory, gets the directory message, and null
    // means valid.
    String fileName = PathUtil.getFileName(path);
    if (!FileUtilRt.extensionEquals(fileName, PhpFileType.INSTANCE.getDefaultExtension())) {
      return PhpBundle.message("PhpUnitConfigurableForm.custom.loader.is.directory");
    }
    return null;
  }

  @Override
  protected String validatePhpUnitPhar(@NotNull String path) {
    // Null accepts any phar path without checking it.
    return null;
  }

  @NotNull 
  @Override
  public JComponent createComponent() {

    JPanel myPanel = new JPanel(new BorderLayout());

    // The subclass receives the project, the settings and the outer panel; the returned form is
    // kept so it can be disposed later.
    myContextConfigurationForm = createContextForm(myProject, mySettings, myPanel);
    JPanel p = new JPanel(new BorderLayout());
    // 10-pixel padding on top, left and right, and none below, so the sub-form sits directly on
    // the settings UI.
    p.setBorder(JBUI.Borders.empty(10, 10, 0, 10));
    p.add(myContextConfigurationForm.getMainComponent(), BorderLayout.CENTER);
    myPanel.add(p, BorderLayout.NORTH);


    JComponent panel = super.createComponent();
    // The inherited UI is required here; it fills the center, under the context form.
    assert panel != null;
    myPanel.add(panel, BorderLayout.CENTER);
    
    return myPanel;
  }

  @NotNull
  protected abstract T createContextForm(@NotNull Project project, @NotNull S settings, @NotNull JPanel p);
  
  @Override
  public void disposeUIResources() {
    // Stays null if createComponent never ran, so there is nothing to dispose.
    if (myContextConfigurationForm != null) {
      Disposer.dispose(myContextConfigurationForm);
    }
  }
}
