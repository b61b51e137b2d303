package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.PresentableId;
import com.intellij.remote.RemoteCredentialsHandler;
import com.intellij.remote.SshConfigCredentialsHolder;
import com.intellij.remote.ext.CredentialsEditor;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.remote.ui.BundleAccessor;
import com.intellij.remote.ui.CredentialsEditorProvider;
import com.intellij.remote.ui.RemoteSdkEditorForm;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Credentials that name a saved SSH configuration by its id (and the name shown for it).
 */
public class SshConfigCredentialsType extends CredentialsType<SshConfigCredentialsHolder> implements CredentialsEditorProvider {
  /**
   * Key under which the holder of this kind is stored.
   */
  public static final Key<SshConfigCredentialsHolder> SSH_CONFIG_CREDENTIALS = Key.create("SSH_CONFIG_CREDENTIALS");
  private static final String SSH_CONFIG_ID = "SSH_CONFIG_ID";
  private static final String SSH_CONFIG_NAME = "SSH_CONFIG_NAME";

  public SshConfigCredentialsType() {
    // Display name, and the prefix that interpreter paths of this kind start with.
    super("SSH Configuration", "sshConfig://");
  }

  @NotNull
  public static SshConfigCredentialsType getInstance() {
    // Throws when the type is not registered as a CredentialsType extension.
    return CredentialsType.EP_NAME.findExtensionOrFail(SshConfigCredentialsType.class);
  }

  @NotNull
  @Override
  public Key<SshConfigCredentialsHolder> getCredentialsKey() {
    return SSH_CONFIG_CREDENTIALS;
  }

  @NotNull
  @Override
  public SshConfigCredentialsHolder createCredentials() {
    return new SshConfigCredentialsHolder();
  }

  @NotNull
  @Override
  public RemoteCredentialsHandler getHandler(@NotNull SshConfigCredentialsHolder credentials) {
    return new RemoteCredentialsHandler() {
      @NotNull
      @Override
      public String getId() {
        PresentableId id = credentials.getSshId();
        return getPrefix() + (id == null ? "" : id.getName());
      }

      @Override
      public void save(@NotNull Element rootElement) {
        PresentableId id = credentials.getSshId();
        // Nothing is written when no configuration is chosen, and each null part is left out.
        if (id == null) return;
        if (id.getId() != null) rootElement.setAttribute(SSH_CONFIG_ID, id.getId());
        if (id.getName() != null) rootElement.setAttribute(SSH_CONFIG_NAME, id.getName());
      }

      @Override
      public void load(@NotNull Element rootElement) {
        String id = rootElement.getAttributeValue(SSH_CONFIG_ID);
        String name = rootElement.getAttributeValue(SSH_CONFIG_NAME);
        // Either attribute is enough to restore an id. With both missing, the credentials are left
        // as they were. An id restored without its id part is later reported as not found.
        if (id != null || name != null) credentials.setSshId(PresentableId.create(id, name));
      }
    };
  }

  /**
   * Offered only to languages whose contribution handles SSH configuration credentials.
   */
  @Override
  public boolean isAvailable(@Nullable CredentialsLanguageContribution<?> languageContribution) {
    // Availability depends only on the marker interface.
    return languageContribution instanceof SshConfigCredentialsLanguageContribution;
  }

  @Override
  public CredentialsEditor<?> createEditor(@Nullable Project project, @NotNull CredentialsLanguageContribution<?> languageContribution,
                                           @NotNull RemoteSdkEditorForm parentForm) {
    // The same editor is used whatever the contribution.
    return new SshConfigCredentialsEditor(project, parentForm);
  }

  @Override
  public @Nullable String getDefaultInterpreterPath(@NotNull BundleAccessor bundleAccessor) {
    // The default path is read from the caller's bundle under this key.
    return bundleAccessor.message("remote.interpreter.default.interpreter.path");
  }
}
