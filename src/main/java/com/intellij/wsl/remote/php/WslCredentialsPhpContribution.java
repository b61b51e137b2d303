/*
 * Supplies the PHP-specific side of WSL interpreter credentials: the suggested name and the
 * connection name both use the credentials' distribution presentable name. It collects no
 * settings, and validate returns null. The same object serves as the generic WSL credentials
 * contribution and, through getLanguageContribution, as its own PHP contribution.
 */
package com.intellij.wsl.remote.php;

import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.openapi.project.Project;
import com.intellij.wsl.remoteSdk.WSLCredentialsContribution;
import com.intellij.wsl.remoteSdk.WSLCredentialsHolder;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.settingsSummary.util.PhpCredentialsContribution;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WslCredentialsPhpContribution extends WSLCredentialsContribution<PhpCredentialsContribution>
        implements PhpCredentialsContribution<WSLCredentialsHolder> {

    @Override
    public String suggestName(WSLCredentialsHolder credentials, @Nullable PhpInfo phpInfo) {
        return getName(credentials);
    }

    @Override
    public void collectSettings(WSLCredentialsHolder credentials, StringBuilder settingsBuilder) {
    }

    @Override
    @Nls
    public String validate(@Nullable Project project, WSLCredentialsHolder credentials) {
        return null;
    }

    @Override
    public String getConnectionPresentableName(WSLCredentialsHolder credentials) {
        return getName(credentials);
    }

    /**
     * Returns an empty string when the credentials hold no distribution, so suggestName and
     * getConnectionPresentableName never return null.
     */
    @NotNull
    private static String getName(WSLCredentialsHolder credentials) {
        WSLDistribution distribution = credentials.getDistribution();
        if (distribution == null) {
            return "";
        }

        return distribution.getPresentableName();
    }

    @Override
    public Class<PhpCredentialsContribution> getLanguageContributionClass() {
        return PhpCredentialsContribution.class;
    }

    @Override
    public PhpCredentialsContribution getLanguageContribution() {
        // Returns this object, because it already implements the PHP contribution interface named
        // by getLanguageContributionClass.
        return this;
    }
}
