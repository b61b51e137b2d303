/*
 * Base factory for server-based PHP run configurations. It keeps the display name and id given by
 * the subclass, and it offers itself only in PhpStorm or in projects that already have at least
 * one server.
 */
package com.jetbrains.php.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.project.Project;
import com.intellij.util.PlatformUtils;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public abstract class PhpServerRunConfigurationFactoryBase extends ConfigurationFactory {

    @Nls private final String myName;

    @NotNull private final String myId;

    protected PhpServerRunConfigurationFactoryBase(@NotNull @Nls String name, @NotNull ConfigurationType type, @NotNull @NonNls String id) {
        super(type);

        myName = name;
        myId = id;
    }

    @Override
    public @NotNull @Nls String getName() {
        return myName;
    }

    @Override
    public @NotNull String getId() {
        return myId;
    }

    @Override
    public boolean isApplicable(@NotNull Project project) {
        // Outside PhpStorm the factory becomes applicable only once the project's PHP
        // configuration lists at least one server.
        return  PlatformUtils.isPhpStorm()
            || (!PhpProjectConfigurationFacade.getInstance(project).getServers().isEmpty());
    }
}
