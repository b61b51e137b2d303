package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.util.Key;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteCredentialsHandler;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.RemoteSdkCredentialsHolder;
import com.intellij.remote.ext.RemoteCredentialsHolderHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Plain SSH credentials: host, port, user and a password or key. Interpreter paths of this kind start
 * with ssh://.
 */
public class SshCredentialsType extends CredentialsType<RemoteCredentialsHolder> {
  /**
   * Key under which the holder of this kind is stored.
   */
  public static final Key<RemoteCredentialsHolder> SSH_BASED_CREDENTIALS = Key.create("SSH_BASED_CREDENTIALS");

  public SshCredentialsType() {
    // Shown as "SSH"; interpreter paths of this kind start with SSH_PREFIX.
    super("SSH", RemoteSdkCredentialsHolder.SSH_PREFIX);
  }

  @NotNull
  public static SshCredentialsType getInstance() {
    // Throws when the type is not registered as a CredentialsType extension.
    return CredentialsType.EP_NAME.findExtensionOrFail(SshCredentialsType.class);
  }

  @NotNull
  @Override
  public Key<RemoteCredentialsHolder> getCredentialsKey() {
    return SSH_BASED_CREDENTIALS;
  }

  @NotNull
  @Override
  public RemoteCredentialsHandler getHandler(@NotNull RemoteCredentialsHolder credentials) {
    // Saving and loading are handled by RemoteCredentialsHolderHandler.
    return new RemoteCredentialsHolderHandler(credentials);
  }

  @NotNull
  @Override
  public RemoteCredentialsHolder createCredentials() {
    // Each call returns a new, empty holder.
    return new RemoteCredentialsHolder();
  }
}
