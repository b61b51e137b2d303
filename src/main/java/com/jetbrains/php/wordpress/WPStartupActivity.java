/*
 * Runs when a project opens, even while indexing, because it is dumb-aware. It asks the module
 * detection manager to offer WordPress integration setup for that project.
 */
package com.jetbrains.php.wordpress;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.jetbrains.php.wordpress.init.WPModuleDetectionManager;

import org.jetbrains.annotations.NotNull;

public class WPStartupActivity implements StartupActivity.DumbAware {
    @Override
    public void runActivity(@NotNull Project project) {
        WPModuleDetectionManager.offerIntegrationSetup(project);
    }
}
