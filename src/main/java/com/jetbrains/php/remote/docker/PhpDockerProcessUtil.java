/*
 * Resolves the Docker server account behind a remote interpreter's credentials and builds a Docker
 * runtime from it. Each entry point reduces its input (a plain Docker holder, a Compose holder or
 * generic SDK data) to an account name, and all of them end in getAccount(String), which looks
 * that name up among the registered Docker servers and throws RemoteSdkException when the name is
 * empty or unknown. tryGetDockerCredentials separately pulls out Compose credentials and returns
 * null for any other connection type.
 */
package com.jetbrains.php.remote.docker;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.remote.DockerComposeCredentialsCase;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerCredentialsCase;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.ext.CredentialsCase;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDockerProcessUtil {
  @NotNull
  public static RemoteDockerRuntime createDockerRuntime(@NotNull DockerCredentialsHolder credentialsHolder,
                                                        @Nullable Project project)
    throws RemoteSdkException, ServerRuntimeException {

    // A missing or unknown account fails here with RemoteSdkException before any runtime is
    // created; the found account's configuration is what the runtime is built from.
    final RemoteServer<DockerCloudConfiguration> account = getAccount(credentialsHolder.getAccountName());
    return RemoteDockerRuntime.create(account.getConfiguration(), project);
  }

  /**
   * Same steps as the overload above; the separate overload exists because the Compose holder is a
   * different type.
   */
  @NotNull
  public static RemoteDockerRuntime createDockerRuntime(@NotNull DockerComposeCredentialsHolder credentialsHolder,
                                                        @Nullable Project project)
    throws RemoteSdkException, ServerRuntimeException {

    final RemoteServer<DockerCloudConfiguration> account = getAccount(credentialsHolder.getAccountName());
    return RemoteDockerRuntime.create(account.getConfiguration(), project);
  }

  public static @NotNull RemoteServer<DockerCloudConfiguration> getAccount(@NotNull final RemoteSdkAdditionalData data)
    throws RemoteSdkException {

    // The Ref lets the anonymous callbacks hand back the name; if the connection type matches
    // neither case it stays null, and getAccount(String) then throws the "not specified" error.
    final Ref<String> result = Ref.create();
    data.switchOnConnectionType(new CredentialsCase[]{new DockerCredentialsCase() {
      @Override
      public void process(DockerCredentialsHolder credentials) {
        result.set(credentials.getAccountName());
      }
    }, new DockerComposeCredentialsCase() {
      @Override
      public void process(DockerComposeCredentialsHolder credentials) {
        result.set(credentials.getAccountName());
      }
    }});
    return getAccount(result.get());
  }

  public static @NotNull RemoteServer<DockerCloudConfiguration> getAccount(@NotNull final DockerCredentialsHolder docker)
    throws RemoteSdkException {
    return getAccount(docker.getAccountName());
  }


  public static @NotNull RemoteServer<DockerCloudConfiguration> getAccount(@Nullable final String accountName)
    throws RemoteSdkException {

    // StringUtil.isEmpty treats both null and "" as empty, so both give the same error.
    if (StringUtil.isEmpty(accountName)) {
      throw new RemoteSdkException(PhpBundle.message("dialog.message.docker.account.not.specified"));
    }
    RemoteServer<DockerCloudConfiguration> result =
      RemoteServersManager.getInstance().findByName(accountName, DockerCloudType.getInstance());
    if (result == null) {
      throw new RemoteSdkException(PhpBundle.message("dialog.message.docker.account.not.found"));
    }
    return result;
  }

  public static @Nullable DockerComposeCredentialsHolder tryGetDockerCredentials(@NotNull PhpRemoteSdkAdditionalData commonCredentials) {
    final Ref<DockerComposeCredentialsHolder> result = Ref.create();
    // Only the Compose case is registered, so plain Docker credentials also leave the result null
    // and the caller gets null for them.
    commonCredentials.switchOnConnectionType(new CredentialsCase[]{new DockerComposeCredentialsCase() {
      @Override
      public void process(DockerComposeCredentialsHolder credentials) {
        result.set(credentials);
      }
    }});
    return result.get();
  }
}
