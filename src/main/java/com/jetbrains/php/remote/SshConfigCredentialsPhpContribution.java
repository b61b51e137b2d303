/*
 * Adds PHP support for credentials taken from SSH config entries. It returns the SSH config
 * credentials type and acts as its own PHP language contribution. It names a connection after the
 * attached SSH config, contributes nothing to the settings summary, and never reports a validation
 * error.
 */
package com.jetbrains.php.remote;

import com.intellij.openapi.project.Project;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.SshConfigCredentialsHolder;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.settingsSummary.util.PhpCredentialsContribution;
import com.jetbrains.plugins.remotesdk.SshConfigCredentialsLanguageContribution;
import com.jetbrains.plugins.remotesdk.SshConfigCredentialsType;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public class SshConfigCredentialsPhpContribution extends CredentialsLanguageContribution<PhpCredentialsContribution>
  implements PhpCredentialsContribution<SshConfigCredentialsHolder>, SshConfigCredentialsLanguageContribution {

  @Override
  public CredentialsType<SshConfigCredentialsHolder> getType() {
    // The raw cast adapts the shared type instance to this class's generic signature.
    return (CredentialsType)SshConfigCredentialsType.getInstance();
  }

  @Override
  public Class<PhpCredentialsContribution> getLanguageContributionClass() {
    return PhpCredentialsContribution.class;
  }

  @Override
  public PhpCredentialsContribution<SshConfigCredentialsHolder> getLanguageContribution() {
    return this;
  }

  @Override
  public String suggestName(SshConfigCredentialsHolder credentials, @Nullable PhpInfo phpInfo) {
    // Returns the SSH config's name, or null when the credentials hold no SSH config; phpInfo is
    // ignored.
    return credentials.getSshId() == null ? null : credentials.getSshId().getName();
  }

  /**
   * Deliberately empty, so SSH config credentials add no lines to the collected settings.
   */
  @Override
  public void collectSettings(SshConfigCredentialsHolder credentials, StringBuilder builder) {

  }

  @Override
  public @Nls String validate(@Nullable Project project, SshConfigCredentialsHolder credentials) {
    // Returning null signals no validation error, whatever the credentials hold.
    return null;
  }

  @Override
  public String getConnectionPresentableName(SshConfigCredentialsHolder credentials) {
    // Gives the same value as suggestName: the SSH config name, or null when none is set.
    return credentials.getSshId() == null ? null : credentials.getSshId().getName();
  }
}
