/*
 * Asks for the Symfony executable path and its version. It extends the generic framework path
 * dialog by placing a version selector on the west side of the inherited additional panel.
 * getInstance picks the constructor with or without a project, and both constructors finish by
 * adding that panel. When the path field is empty, the file chooser starts at the usual 1.x vendor
 * script if it exists, and otherwise at the project base directory.
 */
package com.jetbrains.php.framework.generators.symfony;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.framework.generators.symfonycomponent.SymfonyVersionPanel;
import com.jetbrains.php.framework.ui.FrameworkPathDialog;

import java.awt.BorderLayout;
import java.util.Arrays;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SymfonyPathDialog extends FrameworkPathDialog {
  @NonNls private static final String SUPPOSED_RELATIVE_PATH = "lib/vendor/symfony/data/bin/symfony";
  @NonNls private static final String SYMFONY_EXECUTABLE_NAME = "symfony";
  @NonNls private static final String SYMFONY_2_EXECUTABLE_NAME = "console";

  /**
   * Lists the same four versions that SymfonyCommandLineComposerConfig.findConsole recognises,
   * newest first.
   */
  private final SymfonyVersionPanel myVersionPanel =
    new SymfonyVersionPanel(Arrays.asList(SymfonyVersion.VERSION_3, SymfonyVersion.VERSION_2_0, SymfonyVersion.VERSION_1_3_OR_1_4,
                                          SymfonyVersion.VERSION_1_1_OR_1_2));

  static SymfonyPathDialog getInstance(@Nullable Project project) {
    return project == null ? new SymfonyPathDialog() : new SymfonyPathDialog(project);
  }

  private SymfonyPathDialog() {
    super(true, SYMFONY_2_EXECUTABLE_NAME, SYMFONY_EXECUTABLE_NAME);
    // This call must come after super(...), because the myVersionPanel initializer runs only once
    // the superclass constructor has returned.
    additionalInitialize();
  }

  private SymfonyPathDialog(@NotNull Project project) {
    super(project, true, SYMFONY_2_EXECUTABLE_NAME, SYMFONY_EXECUTABLE_NAME);
    additionalInitialize();
  }

  private void additionalInitialize() {
    myAdditionalPanel.add(myVersionPanel.getMainPanel(), BorderLayout.WEST);
  }

  public SymfonyVersion getVersion() {
    return myVersionPanel.getVersion();
  }

  @Override
  @Nullable
  protected VirtualFile getInitialFile(@Nullable Project project) {
    // The guess below is used only while the path field is empty; a typed path is left to the
    // superclass.
    final String text = getPathFieldText();
    if (StringUtil.isEmpty(text)) {
      // Example: with base directory /p, the chooser opens at
      // /p/lib/vendor/symfony/data/bin/symfony if it exists, and otherwise at /p. Without a
      // project, the superclass decides.
      VirtualFile file = project == null ? null : project.getBaseDir();
      if (file != null) {
        VirtualFile supposedFile = file.findFileByRelativePath(SUPPOSED_RELATIVE_PATH);
        if (supposedFile != null) {
          return supposedFile;
        }
        return file;
      }
    }
    return super.getInitialFile(project);
  }

  @Override
  protected @Nls String getDialogTitle() {
    return FrameworkBundle.message("framework.symfony.name.symfony");
  }

  @Override
  @Nls
  protected String getFileChooserTitle() {
    return FrameworkBundle.message("framework.symfony.path.dialog.path.to.symfony");
  }

  @Override
  protected @Nls String getFileChooserDescription() {
    return FrameworkBundle.message("framework.symfony.path.dialog.specify.symfony.executable");
  }

  @Override
  protected FileChooserDescriptor getFileChooserDescriptor() {
    // The chooser allows a single plain file and no jar contents, since a script is expected.
    return FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor();
  }

  @Override
  @Nls
  protected String getPathLabelText() {
    return FrameworkBundle.message("framework.symfony.path.dialog.path.to.symfony");
  }

  @Override
  protected String getDimensionServiceKey() {
    // Key under which the dialog's size and position are remembered.
    return "SymfonyPathDialog";
  }

  @Override
  @NonNls
  @Nullable
  protected String getHelpId() {
    return "reference.settings.symfony";
  }
}
