package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteCredentialsHandler;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.remote.VagrantSupport;
import com.intellij.remote.ext.CredentialsEditor;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.remote.ui.BundleAccessor;
import com.intellij.remote.ui.CredentialsEditorProvider;
import com.intellij.remote.ui.RemoteSdkEditorForm;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Credentials of a Vagrant machine: the folder of its Vagrantfile and the machine's name.
 */
public class VagrantCredentialsType extends CredentialsType<VagrantBasedCredentialsHolder> implements CredentialsEditorProvider {
  /**
   * Key under which holders of this type are stored and found.
   */
  public static final Key<VagrantBasedCredentialsHolder> VAGRANT_BASED_CREDENTIALS = Key.create("VAGRANT_BASED_CREDENTIALS");
  private static final String VAGRANT_FOLDER = "VAGRANT_FOLDER";
  private static final String MACHINE_NAME = "MACHINE_NAME";

  public VagrantCredentialsType() {
    super("Vagrant", "vagrant://");
  }

  @NotNull
  public static VagrantCredentialsType getInstance() {
    // Throws when no extension of this class is registered.
    return CredentialsType.EP_NAME.findExtensionOrFail(VagrantCredentialsType.class);
  }

  @NotNull
  @Override
  public Key<VagrantBasedCredentialsHolder> getCredentialsKey() {
    return VAGRANT_BASED_CREDENTIALS;
  }

  @NotNull
  @Override
  public VagrantBasedCredentialsHolder createCredentials() {
    return new VagrantBasedCredentialsHolder();
  }

  @NotNull
  @Override
  public RemoteCredentialsHandler getHandler(@NotNull VagrantBasedCredentialsHolder credentials) {
    return new RemoteCredentialsHandler() {
      @NotNull
      @Override
      public String getId() {
        String machine = credentials.getMachineName();
        return getPrefix() + credentials.getVagrantFolder() + (machine == null || machine.isEmpty() ? "" : "@" + machine);
      }

      @Override
      public void save(@NotNull Element rootElement) {
        // Null fields are left out rather than written, so load reads them back as null.
        if (credentials.getVagrantFolder() != null) rootElement.setAttribute(VAGRANT_FOLDER, credentials.getVagrantFolder());
        if (credentials.getMachineName() != null) rootElement.setAttribute(MACHINE_NAME, credentials.getMachineName());
      }

      @Override
      public void load(@NotNull Element rootElement) {
        // Both fields are overwritten; an attribute missing from the element sets its field to
        // null.
        credentials.setVagrantFolder(rootElement.getAttributeValue(VAGRANT_FOLDER));
        credentials.setMachineName(rootElement.getAttributeValue(MACHINE_NAME));
      }
    };
  }

  /**
   * Offered only to languages whose contribution handles Vagrant credentials.
   */
  @Override
  public boolean isAvailable(@Nullable CredentialsLanguageContribution<?> languageContribution) {
    // A null contribution is never an instance, so the type is not offered then.
    return languageContribution instanceof VagrantCredentialsLanguageContributor;
  }

  @Override
  public CredentialsEditor<?> createEditor(@Nullable Project project, @NotNull CredentialsLanguageContribution<?> languageContribution,
                                           @NotNull RemoteSdkEditorForm parentForm) {
    return new VagrantRemoteCredentialsEditor(VagrantSupport.getInstance(), parentForm, project);
  }

  @Override
  public @Nullable String getDefaultInterpreterPath(@NotNull BundleAccessor bundleAccessor) {
    return bundleAccessor.message("remote.interpreter.default.interpreter.path");
  }
}
