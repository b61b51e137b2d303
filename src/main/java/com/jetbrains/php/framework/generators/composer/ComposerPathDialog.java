/*
 * Path dialog for choosing how Composer is run: as a phar or PHP script, or as a standalone
 * executable. getInstance fills the parent's texts builder with Composer-specific localized
 * strings and picks a constructor based on whether a project is given. The overrides then supply
 * the initial paths, validation for each field, how an executable path is resolved, and the keys
 * for saved size and help. ComposerDescriptionProvider reads the dialog's user data after
 * showAndGet confirms.
 */
package com.jetbrains.php.framework.generators.composer;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.composer.ComposerUtils;
import com.jetbrains.php.framework.ui.FrameworkCompositePathDialog;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ComposerPathDialog extends FrameworkCompositePathDialog {
    static ComposerPathDialog getInstance(@Nullable Project project) {
        // An anonymous subclass whose instance initializer assigns the protected text fields.
        // Every title and label is therefore set before the builder reaches the constructor.
        FrameworkCompositePathDialog.TextsBuilder builder = new FrameworkCompositePathDialog.TextsBuilder() {
            {
                myTitle = FrameworkBundle.message("framework.composer.name.composer");

                myScriptRadioButtonText = FrameworkBundle.message("framework.composer.path.dlg.script.radio.button.composer.phar.or.php.script");
                myScriptPathLabelText = FrameworkBundle.message("framework.composer.path.dialog.path.to.composer.phar");
                myScriptFileDescriptorTitle = FrameworkBundle.message("framework.composer.path.dialog.path.to.composer");
                myScriptFileDescriptorDescription = FrameworkBundle.message("framework.composer.path.dlg.script.descriptor.description.specify.composer.phar.or.script");

                myExecutableRadioButtonText = FrameworkBundle.message("framework.composer.path.dlg.executable.radio.button.composer.executable");
                myExecutablePathLabelText = FrameworkBundle.message("framework.composer.path.dlg.executable.label.path.to.executable");
                myExecutableFileDescriptorTitle = FrameworkBundle.message("framework.composer.path.dialog.path.to.composer");
                myExecutableFileDescriptorDescription = FrameworkBundle.message("framework.composer.path.dlg.executable.descriptor.description.specify.composer.executable");
            }
        };
        // Without a project, the project-less parent constructor is used. The overrides below
        // still read myProject in either case.
        return project == null ? new ComposerPathDialog(builder) : new ComposerPathDialog(project, builder);
    }

    private ComposerPathDialog(FrameworkCompositePathDialog.TextsBuilder builder) {
        super(builder, false);
    }

    private ComposerPathDialog(@NotNull Project project, FrameworkCompositePathDialog.TextsBuilder builder) {
        super(project, builder, false);
    }

    @Override
    @Nullable
    protected String getInitialScriptPath() {
        // Search order matters: a composer.phar file wins, and a file named composer is tried only
        // when none is found. A found file's path becomes the initial script path; otherwise null
        // is returned.
        VirtualFile initialPhar = ComposerUtils.findFileInProject(myProject, "composer.phar");
        if (initialPhar == null) {
            initialPhar = ComposerUtils.findFileInProject(myProject, "composer");
        }
        if (initialPhar != null) {
            return initialPhar.getPath();
        }
        return null;
    }

    @Override
    @Nullable
    protected ValidationInfo createScriptValidationInfo(TextFieldWithBrowseButton phpCodePathField) {
        // Validates the dialog's own getScriptPath value. It passes one message for a path that is
        // not provided and one that embeds the field's current text as the missing file.
        return createValidationInfo(phpCodePathField, getScriptPath(),
                FrameworkBundle.message("framework.composer.path.dlg.path.is.not.provided"),
                FrameworkBundle.message("framework.composer.path.dlg.file.0.does.not.exist", phpCodePathField.getText()));
    }

    @Override
    @Nullable
    protected String getInitialExecutablePath() {
        // No executable path is pre-filled, unlike the script field.
        return null;
    }

    @Override
    @Nullable
    protected ValidationInfo createExecutableValidationInfo(TextFieldWithBrowseButton executablePathField) {
        // Unlike script validation, this overload also receives myProject, and its missing-file
        // message does not embed the field text.
        return createValidationInfo(executablePathField, getExecutablePath(),
                FrameworkBundle.message("framework.composer.path.dlg.path.is.not.provided"),
                FrameworkBundle.message("framework.composer.path.dlg.file.does.not.exist"), myProject);
    }

    @Override
    @Nullable
    protected String getExecutablePath(String providedPath) {
        // A provided executable path is resolved through the parent's getExistingFile, and the
        // result is annotated nullable.
        return getExistingFile(providedPath);
    }

    @Override
    protected String getDimensionServiceKey() {
        // The platform saves this dialog's size and position under this key.
        return "ComposerCompositePathDialog";
    }

    @NonNls
    @Nullable
    @Override
    protected String getHelpId() {
        return "settings.composer";
    }
}
