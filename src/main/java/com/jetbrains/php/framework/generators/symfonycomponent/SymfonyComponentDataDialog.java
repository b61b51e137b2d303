/*
 * Dialog in which the user picks either a PHP script or phar, or a native executable, that runs a
 * Symfony component console, and enters an alias. All its labels and file chooser titles come from
 * FrameworkBundle through a TextsBuilder, and the base class is given that builder. Both path
 * fields start empty. Each validation passes the field, the value resolved from it and two
 * messages (path empty, path not a file) to the base createValidationInfo. Once the dialog is
 * confirmed, getData packs the chosen command prefix and the alias into a ComponentData, always
 * marked as VERSION_3.
 */
package com.jetbrains.php.framework.generators.symfonycomponent;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.framework.generators.symfony.SymfonyVersion;
import com.jetbrains.php.framework.ui.FrameworkCompositePathDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SymfonyComponentDataDialog extends FrameworkCompositePathDialog {

  public static SymfonyComponentDataDialog getInstance(@Nullable final Project project) {
    // The instance initializer of this anonymous subclass sets the builder's inherited text fields
    // before the dialog reads them.
    FrameworkCompositePathDialog.TextsBuilder textsBuilder = new TextsBuilder() {
      {
        myTitle = FrameworkBundle.message("framework.custom.framework.dialog.title.framework.settings");
        myScriptRadioButtonText = FrameworkBundle.message("framework.symfony.component.path.dlg.script.radio.phar.or.php.script");
        myScriptPathLabelText = FrameworkBundle.message("framework.symfony.component.path.dlg.script.label.path.to.script");
        myScriptFileDescriptorTitle = FrameworkBundle.message("framework.symfony.component.path.dlg.script.descriptor.title.script.path");
        myScriptFileDescriptorDescription = FrameworkBundle.message("framework.symfony.component.path.dlg.script.descriptor.description.choose.application.script.or.phar");
        myExecutableRadioButtonText = FrameworkBundle.message("framework.symfony.component.path.dlg.executable.radio.executable");
        myExecutablePathLabelText = FrameworkBundle.message("framework.symfony.component.path.dlg.executable.label.path.to.executable");
        myExecutableFileDescriptorTitle = FrameworkBundle.message("framework.symfony.component.path.dlg.executable.descriptor.title.executable.path");
        myExecutableFileDescriptorDescription = FrameworkBundle.message("framework.symfony.component.path.dlg.executable.descriptor.description.path.to.executable");
      }
    };
    // With a null project the constructor that takes no project is used, so the dialog can also
    // open with no project.
    return project == null ? new SymfonyComponentDataDialog(textsBuilder) : new SymfonyComponentDataDialog(project, textsBuilder);
  }

  private SymfonyComponentDataDialog(@NotNull TextsBuilder textsBuilder) {
    super(textsBuilder, true);
  }

  private SymfonyComponentDataDialog(@NotNull Project project, @NotNull TextsBuilder builder) {
    super(project, builder, true);
  }


  @Override
  @Nullable
  protected String getInitialScriptPath() {
    return null;
  }

  @Override
  @Nullable
  protected ValidationInfo createScriptValidationInfo(TextFieldWithBrowseButton phpCodePathField) {
    // The script is resolved by getExistingFile. The field's current text is put into the "not a
    // file" message so the user sees the path that failed.
    return createValidationInfo(phpCodePathField, getExistingFile(getScriptPath()),
                                FrameworkBundle.message("framework.path.dialog.path.not.provided"),
                                FrameworkBundle.message("framework.symfony.component.path.dlg.path.0.does.not.belong.to.a.file", phpCodePathField.getText()));
  }


  @Override
  @Nullable
  protected String getInitialExecutablePath() {
    return null;
  }

  @Override
  @Nullable
  protected ValidationInfo createExecutableValidationInfo(TextFieldWithBrowseButton executablePathField) {
    // Unlike the script check, this one also passes myProject to the base validation.
    return createValidationInfo(executablePathField, getExecutablePath(),
                                FrameworkBundle.message("framework.path.dialog.path.not.provided"),
                                FrameworkBundle.message("framework.symfony.component.no.executable.file", executablePathField.getText()),
                                myProject);
  }

  @Nullable
  @Override
  protected String getExecutablePath(String path) {
    // Executables are resolved with the same getExistingFile lookup that the script check uses.
    return getExistingFile(path);
  }

  @Override
  protected String getDimensionServiceKey() {
    // DialogWrapper keeps the dialog's size and position under this key. Changing the key drops
    // the sizes already saved.
    return "SymfonyComponentCompositeDataDialog";
  }

  @Override
  @Nullable
  protected String getHelpId() {
    return null;
  }

  @NotNull
  public ComponentData getData() {
    // The version is fixed to VERSION_3 whatever the user picked. The command prefix comes from
    // getUserData and the alias from the alias field.
    ComponentData componentData = ComponentData.create(getUserData(), myAliasField.getText(), SymfonyVersion.VERSION_3);
    return componentData;
  }
}
