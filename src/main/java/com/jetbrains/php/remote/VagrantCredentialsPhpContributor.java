/*
 * Adds PHP support for Vagrant-based credentials. It returns the Vagrant credentials type and acts
 * as its own PHP language contribution. It writes the machine name and Vagrant folder into a
 * settings summary and rejects credentials whose Vagrant folder is null or empty. The Vagrant
 * folder also serves as the connection's display name.
 */
package com.jetbrains.php.remote;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.settingsSummary.util.PhpCredentialsContribution;
import com.jetbrains.php.settingsSummary.util.PhpSettingsCollector;
import com.jetbrains.plugins.remotesdk.VagrantCredentialsLanguageContributor;
import com.jetbrains.plugins.remotesdk.VagrantCredentialsType;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public class VagrantCredentialsPhpContributor extends CredentialsLanguageContribution<PhpCredentialsContribution>
  implements PhpCredentialsContribution<VagrantBasedCredentialsHolder>, VagrantCredentialsLanguageContributor {
  /**
   * This field is used only as the argument of the validation message. The summary label in
   * collectSettings is written separately, with a capital F.
   */
  private static final String VAGRANT_FOLDER = "Vagrant folder";

  @Override
  public CredentialsType<VagrantBasedCredentialsHolder> getType() {
    return (CredentialsType)VagrantCredentialsType.getInstance();
  }

  @Override
  public Class<PhpCredentialsContribution> getLanguageContributionClass() {
    return PhpCredentialsContribution.class;
  }

  @Override
  public PhpCredentialsContribution<VagrantBasedCredentialsHolder> getLanguageContribution() {
    return this;
  }


  @Override
  public String suggestName(VagrantBasedCredentialsHolder credentials, @Nullable PhpInfo phpInfo) {
    // Vagrant credentials never suggest a name.
    return null;
  }

  @Override
  public void collectSettings(VagrantBasedCredentialsHolder credentials, StringBuilder builder) {
    // The call order fixes the order of the summary lines: machine name first, then the folder.
    // Only the folder goes through the escaping variant.
    PhpSettingsCollector.appendEntry("Machine name", credentials.getMachineName(), builder);
    PhpSettingsCollector.appendEscapedEntry("Vagrant Folder", credentials.getVagrantFolder(), builder);
  }

  @Override
  public @Nls String validate(@Nullable Project project, VagrantBasedCredentialsHolder credentials) {
    // StringUtil.isEmpty is true for both null and "". Either case returns the message naming the
    // Vagrant folder; any other value falls through to null, meaning valid.
    if (StringUtil.isEmpty(credentials.getVagrantFolder())) {
      return PhpBundle.message("validation.value.is.not.specified.or.invalid", VAGRANT_FOLDER);
    }
    return null;
  }

  @Override
  public String getConnectionPresentableName(VagrantBasedCredentialsHolder credentials) {
    // This can be null or empty for exactly the credentials that validate rejects.
    return credentials.getVagrantFolder();
  }
}
