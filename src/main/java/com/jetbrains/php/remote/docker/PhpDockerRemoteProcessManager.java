/*
 * Supplies the Docker-specific pieces that the remote PHP interpreter framework asks for: process
 * runners, helpers, coverage results, file transfer, error detection, settings forms and saved
 * type data. Most methods pick between plain Docker and Docker Compose by comparing the
 * interpreter data's connection type with the two singleton types. Only the Compose type gets its
 * own runner, form and stored type data. getSdkProperties turns credentials into named values, and
 * getRemoteHost chooses the address a container can use to reach the host machine, trying several
 * sources in order before a fixed fallback.
 */
package com.jetbrains.php.remote.docker;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.engine.DockerEngineUtil;
import com.intellij.docker.remote.DockerComposeCredentialsCase;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.docker.remote.DockerCredentialsCase;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpSdkFileTransfer;
import com.jetbrains.php.config.interpreters.PhpSdkHelpersManager;
import com.jetbrains.php.debug.PhpDebugErrorDetector;
import com.jetbrains.php.phpunit.coverage.PhpCoverageResultManager;
import com.jetbrains.php.remote.PhpRemoteProcessManager;
import com.jetbrains.php.remote.PhpRemoteProcessRunner;
import com.jetbrains.php.remote.docker.compose.PhpDockerComposeInterpreterForm;
import com.jetbrains.php.remote.docker.compose.PhpDockerComposeRemoteProcessRunner;
import com.jetbrains.php.remote.docker.compose.PhpDockerComposeTypeData;
import com.jetbrains.php.remote.docker.phpunit.coverage.PhpDockerCoverageResultManager;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkTypeData;
import com.jetbrains.php.remote.interpreter.ui.PhpInplaceEditRemoteSdkForm;
import com.jetbrains.php.remote.interpreter.ui.PhpInplaceInterpreterForm;
import com.jetbrains.php.remote.interpreter.ui.PhpRemoteInterpreterComponent;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDockerRemoteProcessManager extends PhpRemoteProcessManager {

  /**
   * Log output is filed under the runner class's category rather than this class's.
   */
  private static final Logger LOG = Logger.getInstance(PhpDockerRemoteProcessRunner.class);
  private static final String DOCKER_NETWORK = "docker0";
  /**
   * Last-resort host returned on Linux when neither the docker0 lookup nor the interface scan
   * yields an address.
   */
  private static final String DEFAULT_REMOTE_HOST = "10.0.2.2";
  /**
   * Returned on macOS and Windows without probing any network interface.
   */
  public static final String DOCKER_DEFAULT_REMOTE_HOST = "host.docker.internal";

  @Override
  public boolean accepts(@NotNull PhpRemoteSdkAdditionalData data) {
    // Types are compared by identity, which relies on each credentials type being a singleton
    // instance.
    return data.getRemoteConnectionType() == DockerCredentialsType.getInstance() ||
           data.getRemoteConnectionType() == DockerComposeCredentialsType.getInstance();
  }

  @NotNull
  @Override
  public PhpRemoteProcessRunner getRemoteProcessRunner(@NotNull PhpRemoteSdkAdditionalData data) {
    if (data.getRemoteConnectionType() == DockerComposeCredentialsType.getInstance()) {
      return PhpDockerComposeRemoteProcessRunner.getInstance();
    }
    return PhpDockerRemoteProcessRunner.getInstance();
  }

  @NotNull
  @Override
  public PhpSdkHelpersManager getSdkHelpersManager(@NotNull PhpRemoteSdkAdditionalData data) {
    return new PhpDockerHelpersManager(data);
  }

  @NotNull
  @Override
  public PhpCoverageResultManager getCoverageResultManager(@NotNull PhpRemoteSdkAdditionalData data) {
    return new PhpDockerCoverageResultManager(data);
  }

  @NotNull
  @Override
  public PhpSdkFileTransfer getSdkFileTransfer(@NotNull PhpRemoteSdkAdditionalData data) {
    return new PhpDockerSdkFileTransfer();
  }

  @Nullable
  @Override
  public PhpDebugErrorDetector newErrorDetector(@NotNull Project project, @NotNull PhpRemoteSdkAdditionalData data) {
    return new PhpDockerDebugErrorDetector(project);
  }

  @NotNull
  @Override
  public PhpInplaceInterpreterForm newSdkForm(@NotNull Project project,
                                              @NotNull PhpRemoteSdkAdditionalData data,
                                              @NotNull PhpRemoteInterpreterComponent component) {
    if (data.getRemoteConnectionType() == DockerComposeCredentialsType.getInstance()) {
      return new PhpDockerComposeInterpreterForm(project, data, component);
    }
    // Plain Docker uses the generic in-place form, which does not take the interpreter data.
    return new PhpInplaceEditRemoteSdkForm(project, component);
  }

  @Nullable
  @Override
  public PhpRemoteSdkTypeData loadDataType(@NotNull PhpRemoteSdkAdditionalData data, @Nullable Element type) {
    if (data.getRemoteConnectionType() == DockerComposeCredentialsType.getInstance()) {
      return PhpDockerComposeTypeData.load(type);
    }
    // Plain Docker keeps no extra type data, so nothing is loaded and null is returned.
    return null;
  }

  @Nullable
  @Override
  public Element saveDataType(@NotNull String name, @NotNull PhpRemoteSdkAdditionalData data) {
    if (data.getRemoteConnectionType() == DockerComposeCredentialsType.getInstance()) {
      PhpRemoteSdkTypeData typeData = data.getTypeData();
      // If a Compose interpreter has no type data or some other kind, nothing is saved and null is
      // returned.
      if (typeData instanceof PhpDockerComposeTypeData) {
        Element element = new Element(name);
        return ((PhpDockerComposeTypeData)typeData).save(element);
      }
    }
    return null;
  }

  @NotNull
  @Override
  public Map<String, String> getSdkProperties(@NotNull PhpRemoteSdkAdditionalData data) {
    // nullize turns an empty string into null so that putIfNotNull skips it; only non-empty values
    // end up in the map.
    final Map<String, String> keyToPattern = new HashMap<>();
    data.switchOnConnectionType(new DockerCredentialsCase() {
      @Override
      public void process(DockerCredentialsHolder dockerCredentials) {
        final String imageName = dockerCredentials.getImageName();
        ContainerUtil.putIfNotNull("image-name", StringUtil.nullize(imageName), keyToPattern);
        // The short name is the text before the first colon and is added only when a colon splits
        // the name into more than one token. For example, "php:7.4-cli" gives image-name
        // "php:7.4-cli" and image-name-short "php", while "php" alone gives only image-name.
        final List<String> tokens = StringUtil.split(imageName, ":");
        if (tokens.size() > 1) {
          ContainerUtil.putIfNotNull("image-name-short", StringUtil.nullize(tokens.get(0)), keyToPattern);
        }
      }
    }, new DockerComposeCredentialsCase() {
      @Override
      public void process(DockerComposeCredentialsHolder dockerComposeCredentials) {
        // Compose credentials contribute only the service name.
        ContainerUtil.putIfNotNull("service", StringUtil.nullize(dockerComposeCredentials.getComposeServiceName()), keyToPattern);
      }
    });
    return keyToPattern;
  }

  @NotNull
  @Override
  public String getRemoteHost(@NotNull Project project, @NotNull String interpreterName, @NotNull PhpRemoteSdkAdditionalData data) {
    if (SystemInfo.isMac || SystemInfo.isWindows) {
      return DOCKER_DEFAULT_REMOTE_HOST;
    }
    else {
      try {
        // Resolving the Docker account or its configuration may throw RemoteSdkException or
        // IllegalStateException. Both are caught below, along with SocketException, so the method
        // falls through to the interface scan.
        RemoteServer<DockerCloudConfiguration> server = PhpDockerProcessUtil.getAccount(data);
        DockerCloudConfiguration configuration = server.getConfiguration();
        // The docker0 bridge is only looked up when the engine is reached through a Unix socket;
        // otherwise the code goes straight to the general scan.
        if (DockerEngineUtil.isUnixSocket(configuration)) {
          NetworkInterface networkInterface = NetworkInterface.getByName(DOCKER_NETWORK);
          if (networkInterface == null) {
            throw new RemoteSdkException(PhpBundle.message("dialog.message.could.not.find.network.interface", DOCKER_NETWORK));
          }
          String result = getNetworkAddress(networkInterface);
          if (StringUtil.isEmpty(result)) {
            throw new RemoteSdkException(PhpBundle.message("dialog.message.no.interface.addresses.for.network.interface", DOCKER_NETWORK));
          }
          return result;
        }
      }
      catch (RemoteSdkException | SocketException | IllegalStateException e) {
        // The failure is logged and swallowed so that the interface scan below still gets a
        // chance.
        LOG.warn("Failed to find a host from docker0 network interface", e);
      }
      try {
        // Interfaces are checked in the order the JDK enumerates them, and the first accepted one
        // with an address wins.
        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
        while (networkInterfaces.hasMoreElements()) {
          NetworkInterface networkInterface = networkInterfaces.nextElement();
          if (accepts(networkInterface)) {
            String result = getNetworkAddress(networkInterface);
            if (StringUtil.isNotEmpty(result)) {
              return result;
            }
          }
        }
      }
      catch (SocketException e) {
        LOG.warn("Failed to find a local network address", e);
      }
      // Reached when the enumeration fails or no interface qualifies.
      return DEFAULT_REMOTE_HOST;
    }
  }

  private static boolean accepts(@NotNull NetworkInterface networkInterface) {
    try {
      // docker0 is excluded because it was already tried above, and loopback and down interfaces
      // are skipped. The name check ignores case.
      return !StringUtil.equalsIgnoreCase(networkInterface.getName(), DOCKER_NETWORK) &&
             !networkInterface.isLoopback() &&
             networkInterface.isUp();
    }
    catch (SocketException e) {
      // A query error counts as a rejection, so the scan moves on to the next interface instead of
      // aborting.
      LOG.warn("Failed to find a local network address", e);
      return false;
    }
  }

  @Nullable
  private static String getNetworkAddress(NetworkInterface networkInterface) {
    String result = null;
    // Addresses with a broadcast address are preferred, which in practice means IPv4, since Java
    // reports no broadcast for IPv6. The first such address is returned at once. Otherwise the
    // last address seen is kept, and an interface with no addresses yields null.
    for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
      if (interfaceAddress.getBroadcast() != null) {
        return interfaceAddress.getAddress().getHostAddress();
      }
      else {
        result = interfaceAddress.getAddress().getHostAddress();
      }
    }
    return result;
  }
}
