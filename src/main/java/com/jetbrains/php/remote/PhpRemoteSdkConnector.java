/*
 * Exposes one remote PHP interpreter's SDK data as a RemoteConnector. Code that works with generic
 * remote connections can then show it by interpreter path, identify it by the data's key and fetch
 * its credentials for the stored project.
 */
package com.jetbrains.php.remote;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.remote.RemoteConnectionType;
import com.intellij.remote.RemoteConnector;
import com.intellij.remote.RemoteCredentials;
import com.intellij.util.Consumer;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PhpRemoteSdkConnector implements RemoteConnector {
  private final PhpRemoteSdkAdditionalData myData;
  private final Project myProject;

  public PhpRemoteSdkConnector(PhpRemoteSdkAdditionalData data, @NotNull Project project) {
    // Keeps the object returned by copy() instead of the caller's object.
    myData = data.copy();
    myProject = project;
  }


  @Override
  public String getId() {
    return "";
  }

  @Override
  public @NlsSafe @NotNull String getName() {
    return myData.getInterpreterPath();
  }

  @Override
  public @NotNull RemoteConnectionType getType() {
    return RemoteConnectionType.DEFAULT_SDK;
  }

  @Override
  public void produceRemoteCredentials(Consumer<? super RemoteCredentials> remoteCredentialsConsumer) {
    // Credentials arrive through the consumer rather than as a return value; the project and the
    // true flag are forwarded unchanged to the SDK data.
    myData.produceRemoteSdkCredentials(myProject, true, remoteCredentialsConsumer);
  }

  @Override
  public @NonNls @NotNull Object getConnectorKey() {
    return myData.getRemoteSdkDataKey();
  }

}
