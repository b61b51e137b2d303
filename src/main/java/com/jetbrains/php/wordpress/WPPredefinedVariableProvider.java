/*
 * Declares the WordPress globals as predefined variables in PHP files, but only in projects where
 * the integration is enabled; otherwise it declares none.
 */
package com.jetbrains.php.wordpress;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPredefinedVariableProvider;
import com.jetbrains.php.wordpress.settings.WPDataService;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class WPPredefinedVariableProvider implements PhpPredefinedVariableProvider {
    /**
     * This is the key set of the type provider's map, so the names declared here are the same
     * names that provider can give types to.
     */
    private static final Set<CharSequence> PREDEFINED_VARIABLES = WPVariableTypeProvider.knownVars.keySet();

    @Override
    public @NotNull Set<CharSequence> getPredefinedVariables(@NotNull PhpFile file) {
        Project project = file.getProject();
        if (!WPDataService.getInstance(project).isEnabled()) {
            return Collections.emptySet();
        }
        return PREDEFINED_VARIABLES;
    }
}
