/*
 * Turns a provider's list of framework commands into one configuration description. Subclasses
 * supply only the command list and a fallback description. getFrameworkData calls
 * getFrameworkCommands once, then pairs the list with a description taken from the commands when
 * there are any.
 */
package com.jetbrains.php.framework.generators;

import com.intellij.execution.RunCanceledByUserException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkConfigurationDescription;
import com.jetbrains.php.framework.data.FrameworkDescription;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractFrameworkDescriptionProvider<UserData> implements FrameworkDescriptionProvider<UserData> {
    /**
     * Implementations must return a non-null list, because getFrameworkData calls isEmpty on it.
     * The three checked exceptions pass straight through getFrameworkData.
     */
    public abstract List<FrameworkCommand> getFrameworkCommands(UserData userData, @Nullable Project project,
                                                                @NotNull ProgressIndicator progressIndicator) throws RunCanceledByUserException, FrameworkExecutionException, FrameworkParseException;

    @Override
    public FrameworkConfigurationDescription getFrameworkData(UserData userData, @Nullable Project project,
                                                             @NotNull ProgressIndicator progressIndicator) throws RunCanceledByUserException, FrameworkExecutionException, FrameworkParseException {
        List<FrameworkCommand> frameworkCommands = getFrameworkCommands(userData, project, progressIndicator);
        FrameworkDescription frameworkDescription;
        // A non-empty list lends the description of its first command. An empty list falls back to
        // a description built from the user data, so a result with zero commands still carries a
        // description.
        if (!frameworkCommands.isEmpty()) {
            frameworkDescription = frameworkCommands.get(0).getFrameworkDescription();
        } else {
            frameworkDescription = getFrameworkDescription(userData);
        }
        return new FrameworkConfigurationDescription(frameworkDescription, frameworkCommands);
    }
}
