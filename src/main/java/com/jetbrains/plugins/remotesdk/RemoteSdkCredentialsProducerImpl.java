package com.jetbrains.plugins.remotesdk;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.remote.AuthType;
import com.intellij.remote.PresentableId;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkCredentialsProducer;
import com.intellij.remote.SshConfigCredentialsHolder;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.remote.WebDeploymentCredentialsHolder;
import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.ssh.config.unified.SshConfigManager;
import com.intellij.util.Consumer;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns the credentials of a remote SDK, whatever their kind, into SSH credentials and hands them to
 * the SDK's factory.
 */
public class RemoteSdkCredentialsProducerImpl<T extends RemoteSdkCredentials> implements RemoteSdkCredentialsProducer<T> {
  /**
   * Wraps the SSH credentials that toSshCredentials produces into the SDK's own credentials type.
   */
  private final Function<? super RemoteCredentials, ? extends T> myFactory;
  private final RemoteConnectionCredentialsWrapper myCredentialsWrapper;
  /**
   * Used by the overloads that take no flag.
   */
  private final boolean myAllowSynchronousInteractionByDefault;

  public RemoteSdkCredentialsProducerImpl(@NotNull Function<? super RemoteCredentials, ? extends T> factory,
                                          @NotNull RemoteConnectionCredentialsWrapper credentialsWrapper,
                                          boolean allowSynchronousInteractionByDefault) {
    myFactory = factory;
    myCredentialsWrapper = credentialsWrapper;
    myAllowSynchronousInteractionByDefault = allowSynchronousInteractionByDefault;
  }

  @Override
  public T getRemoteSdkCredentials() throws InterruptedException, ExecutionException {
    // The overloads without a project pass null. A deployment-server credential then always fails,
    // because getCredentialsBySftpServerId needs a project.
    return getRemoteSdkCredentials(null, myAllowSynchronousInteractionByDefault);
  }

  @Override
  public T getRemoteSdkCredentials(boolean allowSynchronousInteraction) throws InterruptedException, ExecutionException {
    return getRemoteSdkCredentials(null, allowSynchronousInteraction);
  }

  @Override
  public T getRemoteSdkCredentials(@Nullable Project project, boolean allowSynchronousInteraction)
    throws InterruptedException, ExecutionException {
    // The stored credentials are converted again on every call, so edits to the SSH configuration
    // or deployment server are picked up.
    return myFactory.apply(toSshCredentials(project, myCredentialsWrapper.getCredentials()));
  }

  @Override
  public void produceRemoteSdkCredentials(Consumer<? super T> consumer) {
    produceRemoteSdkCredentials(null, myAllowSynchronousInteractionByDefault, consumer);
  }

  @Override
  public void produceRemoteSdkCredentials(boolean allowSynchronousInteraction, Consumer<? super T> consumer) {
    produceRemoteSdkCredentials(null, allowSynchronousInteraction, consumer);
  }

  /**
   * The consumer is called on a pooled thread; nothing is handed to it when the credentials cannot be
   * had.
   */
  @Override
  public void produceRemoteSdkCredentials(@Nullable Project project, boolean allowSynchronousInteraction, Consumer<? super T> consumer) {
    // Runs on a pooled thread, so the consumer must not assume the UI thread.
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        consumer.consume(getRemoteSdkCredentials(project, allowSynchronousInteraction));
      }
      catch (InterruptedException | ExecutionException e) {
        // These failures are only logged, and the consumer is never called. Other exceptions
        // escape to the pooled thread.
        com.intellij.openapi.diagnostic.Logger.getInstance(RemoteSdkCredentialsProducerImpl.class).warn(e);
      }
    });
  }

  @NotNull
  private static RemoteCredentials toSshCredentials(@Nullable Project project, @Nullable Object credentials) throws ExecutionException {
    // Credentials that are already SSH credentials are passed through unchanged.
    if (credentials instanceof RemoteCredentials) {
      return (RemoteCredentials)credentials;
    }
    if (credentials instanceof SshConfigCredentialsHolder) {
      PresentableId id = ((SshConfigCredentialsHolder)credentials).getSshId();
      // A missing id, or an id with no id value, is treated like an unknown configuration. The
      // message reads "SSH configuration 'dev' is not found" when a name is known, and "SSH
      // configuration is not found" otherwise.
      SshConfig config = id == null || id.getId() == null ? null : SshConfigManager.getInstance(project).findConfigById(id.getId());
      if (config == null) {
        throw new ExecutionException("SSH configuration " + (id == null ? "" : "'" + id.getName() + "' ") + "is not found");
      }
      // Host, port, user, auth type, key path and password are all taken from the saved
      // configuration.
      RemoteCredentialsHolder holder = new RemoteCredentialsHolder(config.getHost(), config.getPort(), config.getUsername(), config.getAuthType());
      holder.setPrivateKeyFile(config.getKeyPath());
      holder.setPassword(config.getPassword());
      return holder;
    }
    if (credentials instanceof WebDeploymentCredentialsHolder) {
      String serverId = ((WebDeploymentCredentialsHolder)credentials).getWebServerConfigId();
      // A null server id, an unknown server and a non-SFTP server all end in the same error.
      RemoteCredentials result = getCredentialsBySftpServerId(project, serverId);
      if (result == null) throw new ExecutionException("Deployment server is not configured");
      return result;
    }
    if (credentials instanceof VagrantBasedCredentialsHolder) {
      // Vagrant credentials are always rejected here.
      throw new ExecutionException("Vagrant machines cannot be reached here: Vagrant is not available");
    }
    // Reached for null and for any other credentials kind.
    throw new ExecutionException("No credentials are given for the remote interpreter");
  }

  /**
   * The SSH credentials of the project's SFTP deployment server with that id, or null when there is
   * none.
   */
  @Nullable
  public static RemoteCredentials getCredentialsBySftpServerId(@Nullable Project project, @Nullable String serverId) {
    // Without a project or an id there is nothing to look up.
    if (project == null || serverId == null) return null;
    WebServerConfig server = GroupedServersConfigManager.getInstance(project).findServer(serverId);
    if (server == null) return null;
    FileTransferConfig config = server.getFileTransferConfig();
    // Only SFTP servers carry usable SSH credentials; any other access type gives null.
    if (config.getAccessType() != com.jetbrains.plugins.webDeployment.config.AccessType.SFTP) return null;
    AuthType authType = config.getAuthType();
    // The server's auth type is kept along with password, key file and passphrase, so the holder
    // authenticates the same way the server does.
    RemoteCredentialsHolder holder = new RemoteCredentialsHolder(config.getHost(), config.getPort(), config.getUserName(), authType);
    holder.setPassword(config.getPassword());
    holder.setPrivateKeyFile(config.getPrivateKeyFile());
    holder.setPassphrase(config.getPassphrase());
    return holder;
  }
}
