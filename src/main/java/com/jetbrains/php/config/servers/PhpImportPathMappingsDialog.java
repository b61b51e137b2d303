/*
 * Wraps a PhpImportPathMappingsForm in a dialog: the constructor builds the form,
 * createCenterPanel shows it, createServer asks it for a server, and dispose releases its UI
 * resources.
 */
package com.jetbrains.php.config.servers;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.jetbrains.php.PhpBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpImportPathMappingsDialog extends DialogWrapper {
  private final PhpImportPathMappingsForm myImportPathMappingsForm;

  protected PhpImportPathMappingsDialog(@NotNull final Project project) {
    super(false);

    // The form must exist before init(), because init() calls createCenterPanel, which reads this
    // field.
    myImportPathMappingsForm = new PhpImportPathMappingsForm(project, getDisposable());
    setTitle(PhpBundle.message("debug.server.import.configuration.dialog.title"));
    init();
  }

  @Nullable
  @Override
  protected JComponent createCenterPanel() {
    JPanel main = new JPanel(new BorderLayout());
    main.add(myImportPathMappingsForm.createComponent(), BorderLayout.CENTER);

    return main;
  }

  /**
   * May return null when the form yields no server.
   */
  @Nullable
  public PhpServer createServer() {
    return myImportPathMappingsForm.getServer();
  }

  @Nullable
  @Override
  protected String getHelpId() {
    return "reference.settings.php.servers.import.from.deployment";
  }


  @Override
  protected void dispose() {
    // The form's UI resources are released before the dialog's own disposal.
    myImportPathMappingsForm.disposeUIResources();
    super.dispose();
  }
}
