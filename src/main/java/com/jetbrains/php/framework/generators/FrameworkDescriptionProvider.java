/*
 * Declares what a framework provider does: obtain user data, turn it into a configuration that
 * holds a description and commands, and rebuild user data from a configuration. Providers are
 * registered through the extension point below. Failures surface as two nested checked exceptions:
 * one carries the command, its output and the parsing problem, and the other wraps a failed
 * execution.
 */
package com.jetbrains.php.framework.generators;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunCanceledByUserException;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.framework.data.FrameworkConfigurationDescription;
import com.jetbrains.php.framework.data.FrameworkDescription;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public interface FrameworkDescriptionProvider<UserData> {
    /**
     * Implementations are registered and looked up under this extension point name.
     */
    ExtensionPointName<FrameworkDescriptionProvider> EP =
            new ExtensionPointName<>("com.jetbrains.php.framework.descriptionProvider");

    FrameworkConfigurationDescription getFrameworkData(@Nullable UserData userData, @Nullable Project project,
                                                       @NotNull ProgressIndicator progressIndicator) throws RunCanceledByUserException, FrameworkParseException, FrameworkExecutionException;

    FrameworkDescription getFrameworkDescription(UserData userData);

    @NotNull
    String getFrameworkName();

    @Nullable
    UserData getFrameworkUserData(@Nullable Project project) throws RunCanceledByUserException;

    @Nullable
    String getFrameworkId();

    /**
     * Does the reverse of getFrameworkData's input side: it rebuilds user data from an existing
     * configuration description.
     */
    UserData parseUserData(FrameworkConfigurationDescription frameworkType);

    class FrameworkParseException extends Exception {
        private final String myCommand;
        private final String myOutput;
        private final String myParsingProblem;

        public FrameworkParseException(String[] command, String output, String parsingProblem) {
            StringBuilder commandLine = new StringBuilder();
            for (String token : command) {
                commandLine.append(" ").append(token);
            }
            // Each token is appended with a leading space, so substring(1) drops only the first
            // space. For example, {"php", "tool.phar", "list"} becomes "php tool.phar list".
            myCommand = commandLine.substring(1);
            myOutput = output;
            myParsingProblem = parsingProblem;
        }

        public String getCommand() {
            return myCommand;
        }

        public String getOutput() {
            return myOutput;
        }

        public String getParsingProblem() {
            return myParsingProblem;
        }
    }

    class FrameworkExecutionException extends Exception {
        public FrameworkExecutionException(ExecutionException e) {
            super(e);
        }

        public ExecutionException getExecutionException() {
            // The cast holds because the only constructor stores an ExecutionException as the
            // cause.
            return (ExecutionException) getCause();
        }
    }
}
