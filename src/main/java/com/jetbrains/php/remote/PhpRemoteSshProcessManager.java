/*
 * Supplies the SSH-specific pieces for running PHP through a remote interpreter. It accepts SDK
 * data whose credentials produce SSH credentials, then hands out a shared process runner plus
 * helper, coverage and file-transfer objects built from that same data. It also turns the
 * connection credentials into a small key/value property map, and resolves the host address from
 * cached phpinfo output for a named interpreter.
 */
package com.jetbrains.php.remote;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.ext.CredentialsCase;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.config.interpreters.PhpInterpretersPhpInfoCacheImpl;
import com.jetbrains.php.config.interpreters.PhpSdkFileTransfer;
import com.jetbrains.php.config.interpreters.PhpSdkHelpersManager;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.debug.PhpDebugErrorDetector;
import com.jetbrains.php.phpunit.coverage.PhpCoverageResultManager;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.remote.phpunit.coverage.PhpSshCoverageResultManager;
import com.jetbrains.plugins.remotesdk.SshCredentialsType;
import com.jetbrains.plugins.remotesdk.SshCredentialsUtil;
import com.jetbrains.plugins.remotesdk.VagrantCredentialsType;
import com.jetbrains.plugins.remotesdk.WebDeploymentCredentialsType;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRemoteSshProcessManager extends PhpRemoteProcessManager {
  @Override
  public boolean accepts(@NotNull PhpRemoteSdkAdditionalData data) {
    // The other methods here build SSH-specific objects, so they fit only data for which this
    // check returns true.
    return SshCredentialsUtil.producesSshSdkCredentials(data);
  }

  @Override
  @NotNull
  public PhpRemoteProcessRunner getRemoteProcessRunner(@NotNull PhpRemoteSdkAdditionalData data) {
    // The runner keeps no per-SDK state, so one shared instance serves every data object, and the
    // data is passed to each of its calls instead.
    return PhpRemoteSshProcessRunner.getInstance();
  }

  @Override
  @NotNull
  public PhpSdkHelpersManager getSdkHelpersManager(@NotNull PhpRemoteSdkAdditionalData data) {
    // Unlike the runner, the helpers manager, coverage manager and file transfer are created fresh
    // on each call and bound to the given data.
    return new PhpRemoteSshHelpersManager(data);
  }

  @Override
  @NotNull
  public PhpCoverageResultManager getCoverageResultManager(@NotNull PhpRemoteSdkAdditionalData data) {
    return new PhpSshCoverageResultManager(data);
  }

  @Override
  @NotNull
  public PhpSdkFileTransfer getSdkFileTransfer(@NotNull PhpRemoteSdkAdditionalData data) {
    return new PhpRemoteSshFileTransfer(data);
  }

  @Nullable
  @Override
  public PhpDebugErrorDetector newErrorDetector(@NotNull Project project, @NotNull PhpRemoteSdkAdditionalData data) {
    // No error detector is offered for SSH interpreters, so callers always get null here.
    return null;
  }

  @NotNull
  @Override
  public Map<String, String> getSdkProperties(@NotNull PhpRemoteSdkAdditionalData data) {
    // A property is added only when its value is non-empty, so the returned map can be empty.
    final Map<String, String> keyToPattern = new HashMap<>();

    // The data dispatches to the case matching its connection type. Plain SSH yields host and
    // username, a deployment server yields its name, and Vagrant yields machine name and folder.
    data.switchOnConnectionType(new CredentialsCase<RemoteCredentialsHolder>() {
                                  @Override
                                  public CredentialsType<RemoteCredentialsHolder> getType() {
                                    return SshCredentialsType.getInstance();
                                  }

                                  @Override
                                  public void process(RemoteCredentialsHolder credentials) {
                                    // nullize turns an empty string into null and putIfNotNull
                                    // then skips it. For example, an empty host adds no host key,
                                    // while a user name of deploy still adds username.
                                    ContainerUtil.putIfNotNull("host", StringUtil.nullize(credentials.getHost()), keyToPattern);
                                    ContainerUtil.putIfNotNull("username", StringUtil.nullize(credentials.getUserName()), keyToPattern);
                                  }
                                },

                                CredentialsCase.create(WebDeploymentCredentialsType.getInstance(),
                                                       credentials -> ContainerUtil
                                                         .putIfNotNull("server-name", StringUtil.nullize(credentials.getWebServerConfigName()),
                                                                       keyToPattern)),

                                CredentialsCase.create(VagrantCredentialsType.getInstance(), credentials -> {
                                  ContainerUtil.putIfNotNull("machine-name", StringUtil.nullize(credentials.getMachineName()), keyToPattern);

                                  // Only the last segment of the Vagrant folder is kept, so for
                                  // /home/dev/box the folder property becomes box. The emptiness
                                  // check keeps getFileName from being called on a null or empty
                                  // path.
                                  String folder = credentials.getVagrantFolder();
                                  if (StringUtil.isNotEmpty(folder)) {
                                    ContainerUtil
                                      .putIfNotNull("folder", StringUtil.nullize(PathUtil.getFileName(folder)), keyToPattern);
                                  }
                                }));
    return keyToPattern;
  }

  @Override
  @NotNull
  public String getRemoteHost(@NotNull Project project, @NotNull String interpreterName, @NotNull PhpRemoteSdkAdditionalData data) {
    PhpInfo phpInfo = PhpInterpretersPhpInfoCacheImpl.getInstance(project).getPhpInfo(interpreterName);
    String address = phpInfo == null ? null : phpInfo.getRemoteHost();
    // Falls back to the loopback address when no phpinfo is cached for this interpreter or the
    // cached info reports no remote host.
    return StringUtil.isNotEmpty(address) ? address : "127.0.0.1";
  }
}
