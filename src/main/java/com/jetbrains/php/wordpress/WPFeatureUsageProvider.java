/*
 * Tells the PHP framework usage statistics that the framework named WordPress is in use for a
 * project exactly when that project's WordPress settings are enabled.
 */
package com.jetbrains.php.wordpress;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.frameworks.PhpFrameworkUsageProvider;
import com.jetbrains.php.wordpress.settings.WPDataService;

import org.jetbrains.annotations.NotNull;

public class WPFeatureUsageProvider implements PhpFrameworkUsageProvider {
    @Override
    public @NotNull String getName() {
        return "WordPress";
    }

    @Override
    public boolean isEnabled(@NotNull Project project) {
        return WPDataService.getInstance(project).isEnabled();
    }
}
