package com.jetbrains.php.remote.docker;

import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.settingsSummary.util.PhpCredentialsContribution;
import com.jetbrains.php.settingsSummary.util.PhpSettingsCollector;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

/**
 * Handles PHP-specific summary, validation and naming for Docker Compose credentials. The class serves
 * as its own language contribution.
 */
public class DockerComposeCredentialsPhpContributor extends CredentialsLanguageContribution<PhpCredentialsContribution>
  implements PhpCredentialsContribution<DockerComposeCredentialsHolder> {
  /**
   * These are the field names shown in validation messages, in the order validate checks them.
   */
  private static final String SERVER = "Server";
  private static final String CONFIGURATION_FILES = "Configuration file(s)";
  private static final String SERVICE = "Service";

  @Override
  public CredentialsType<DockerComposeCredentialsHolder> getType() {
    // This contribution applies only to Docker Compose credentials.
    return DockerComposeCredentialsType.getInstance();
  }

  @Override
  public Class<PhpCredentialsContribution> getLanguageContributionClass() {
    return PhpCredentialsContribution.class;
  }

  @Override
  public PhpCredentialsContribution<DockerComposeCredentialsHolder> getLanguageContribution() {
    // The class is its own contribution, so this same instance fills both roles.
    return this;
  }

  @Override
  public String suggestName(DockerComposeCredentialsHolder credentials, @Nullable PhpInfo phpInfo) {
    // No name of its own: the interpreter gets the general remote name.
    return null;
  }

  @Override
  public void collectSettings(DockerComposeCredentialsHolder credentials, StringBuilder builder) {
    // Entries come in this order: server, service, then one line per compose file.
    PhpSettingsCollector.appendEntry("Docker server", credentials.getAccountName(), builder);
    PhpSettingsCollector.appendEntry("Docker Compose service", credentials.getComposeServiceName(), builder);
    // Paths go through the escaping variant, so paths with spaces stay readable.
    for (String path : credentials.getComposeFilePaths()) {
      // Each file gets its own entry; an empty list adds none.
      PhpSettingsCollector.appendEscapedEntry("Docker Compose file", path, builder);
    }
  }

  /**
   * The server, then the configuration files, then the service must be given; only the first missing one
   * is reported.
   */
  @Override
  public @Nls String validate(@Nullable Project project, DockerComposeCredentialsHolder credentials) {
    // A null or empty account name counts as no server.
    if (StringUtil.isEmpty(credentials.getAccountName())) {
      return PhpBundle.message("validation.value.is.not.specified.or.invalid", SERVER);
    }
    // Only an empty list fails here; the individual paths are not checked.
    if (credentials.getComposeFilePaths().isEmpty()) {
      return PhpBundle.message("validation.value.is.not.specified.or.invalid", CONFIGURATION_FILES);
    }
    if (StringUtil.isEmpty(credentials.getComposeServiceName())) {
      return PhpBundle.message("validation.value.is.not.specified.or.invalid", SERVICE);
    }
    return null;
  }

  @Override
  public String getConnectionPresentableName(DockerComposeCredentialsHolder credentials) {
    // This can be null or empty if validate has not been passed.
    return credentials.getComposeServiceName();
  }
}
