/*
 * Composer provider. It asks the user for the path to a Composer script or executable, builds a
 * framework description from those parameters, and loads the command list through
 * SymfonyVersion.VERSION_3's command routine. The user data is a String[] of invocation
 * parameters, passed unchanged to both the description builder and the command loader.
 * parseUserData recovers that array from a configuration through SymfonyComponentUtils.
 */
package com.jetbrains.php.framework.generators.composer;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunCanceledByUserException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkConfigurationDescription;
import com.jetbrains.php.framework.data.FrameworkDescription;
import com.jetbrains.php.framework.generators.AbstractFrameworkDescriptionProvider;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider;
import com.jetbrains.php.framework.generators.symfony.SymfonyVersion;
import com.jetbrains.php.framework.generators.symfonycomponent.SymfonyComponentUtils;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerDescriptionProvider extends AbstractFrameworkDescriptionProvider<String[]> {
    @NonNls
    public static final String COMPOSER_FRAMEWORK_ID = "org.getcomposer";

    @Override
    public FrameworkDescription getFrameworkDescription(String[] userData) {
        return getComposerFrameworkDescription(userData);
    }

    @Override
    public List<FrameworkCommand> getFrameworkCommands(String[] userData, @Nullable Project project, @NotNull ProgressIndicator progressIndicator)
            throws RunCanceledByUserException, FrameworkDescriptionProvider.FrameworkExecutionException, FrameworkDescriptionProvider.FrameworkParseException {
        try {
            // The description is built first and handed to getCommands together with the same
            // parameters.
            FrameworkDescription description = getFrameworkDescription(userData);
            return SymfonyVersion.VERSION_3.getCommands(userData, project, description, progressIndicator);
        }
        catch (ExecutionException e) {
            throw new FrameworkDescriptionProvider.FrameworkExecutionException(e);
        }
    }

    @NotNull
    @Override
    public String getFrameworkName() {
        return getFrameworkNameText();
    }

    @Override
    public String @Nullable [] getFrameworkUserData(@Nullable Project project) throws RunCanceledByUserException {
        ComposerPathDialog dialog = ComposerPathDialog.getInstance(project);
        // Closing the dialog without confirming becomes RunCanceledByUserException, so a cancelled
        // dialog never yields user data.
        if (!dialog.showAndGet()) {
            throw new RunCanceledByUserException();
        }
        return dialog.getUserData();
    }

    @Nullable
    @Override
    public String getFrameworkId() {
        return COMPOSER_FRAMEWORK_ID;
    }

    @Override
    public String[] parseUserData(FrameworkConfigurationDescription frameworkType) {
        return SymfonyComponentUtils.parseInvokeText(frameworkType);
    }

    public static FrameworkDescription getComposerFrameworkDescription(String[] parameters) {
        // Public and static so callers can use it outside the provider. The name and id passed
        // here are the same values that getFrameworkName and getFrameworkId return.
        return SymfonyComponentUtils.getFrameworkDescription(parameters, "c", getFrameworkNameText(), COMPOSER_FRAMEWORK_ID,
                null);
    }

    public static String getFrameworkNameText() {
        return FrameworkBundle.message("framework.composer.name.composer");
    }
}
