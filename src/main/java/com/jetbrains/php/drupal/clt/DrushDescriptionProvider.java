/*
 * Plugs Drush into the generic framework description machinery, with the user data being the path
 * to the drush executable. getFrameworkUserData gets that path from DrushPathDialog.
 * getFrameworkDescription and getFrameworkCommands hand the path to DrushUtils, and parseUserData
 * recovers it from a saved configuration's invoke text.
 */
package com.jetbrains.php.drupal.clt;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunCanceledByUserException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkConfigurationDescription;
import com.jetbrains.php.framework.data.FrameworkDescription;
import com.jetbrains.php.framework.generators.AbstractFrameworkDescriptionProvider;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DrushDescriptionProvider extends AbstractFrameworkDescriptionProvider<String> {
    @NonNls public static final String FRAMEWORK_NAME = "Drush";
    /**
     * Package-private so DrushCommandLineComposerConfig can detect commands already registered for
     * Drush.
     */
    @NonNls static final String DRUSH_FRAMEWORK_ID = "ws.drush";

    @Override
    public FrameworkDescription getFrameworkDescription(String s) {
        return DrushUtils.getDrushFrameworkDescription(s);
    }

    @Override
    public List<FrameworkCommand> getFrameworkCommands(String vcsRoot, @Nullable Project project, @NotNull ProgressIndicator pi)
        throws FrameworkDescriptionProvider.FrameworkExecutionException, FrameworkDescriptionProvider.FrameworkParseException {
        try {
            return DrushUtils.getFrameworkCommands(vcsRoot, project, pi);
        }
        catch (ExecutionException e) {
            // Wraps the execution failure in the exception type that the provider interface
            // declares, so callers handle a single failure type.
            throw new FrameworkDescriptionProvider.FrameworkExecutionException(e);
        }
    }

    @NotNull
    @Override
    public String getFrameworkName() {
        return FRAMEWORK_NAME;
    }

    @Override
    public String getFrameworkUserData(@Nullable Project project) throws RunCanceledByUserException {
        final DrushPathDialog dialog = DrushPathDialog.getInstance(project);
        // Cancelling the dialog aborts with RunCanceledByUserException instead of returning a
        // path.
        if (!dialog.showAndGet()) {
            throw new RunCanceledByUserException();
        }
        return dialog.getPath();
    }

    @Override
    public String getFrameworkId() {
        return DRUSH_FRAMEWORK_ID;
    }

    @Override
    public String parseUserData(FrameworkConfigurationDescription framework) {
        String invokeText = framework.getInvokeText();
        if (invokeText == null) {
            // A configuration without invoke text yields an empty path rather than null.
            return "";
        }
        // The first token split on spaces, with quotes respected, is the executable path. For
        // example, "/opt/my tools/drush" status splits into the quoted path and status, and
        // unquoting the first token gives /opt/my tools/drush.
        List<String> elements = StringUtil.splitHonorQuotes(invokeText, ' ');
        if (elements.isEmpty()) {
            return "";
        }
        return StringUtil.unquoteString(elements.get(0));
    }
}
