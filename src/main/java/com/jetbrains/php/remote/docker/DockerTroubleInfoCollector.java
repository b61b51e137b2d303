/*
 * Builds a plain-text troubleshooting report about the project's current PHP interpreter when it
 * runs through Docker. collectInfo first writes the general interpreter summary. Then, for a
 * remote interpreter, it appends three sections: the compose start command, the Docker connection
 * configuration with its path mappings, and the per-interpreter container settings taken from
 * PhpDockerContainerSettingsManager. Every line goes into one shared StringBuilder through the
 * appendEntry family as "key : value". Any exception in the Docker part stops the report there,
 * and only the exception's message is added after what was already written.
 */
package com.jetbrains.php.remote.docker;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerSettings;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.settings.DockerLinkImpl;
import com.intellij.docker.agent.settings.DockerPathMappingImpl;
import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.compose.DockerComposeProjectService;
import com.intellij.docker.remote.settings.DockerExtraHost;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.troubleshooting.TroubleInfoCollector;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.remote.docker.compose.PhpDockerComposeRemoteProcessRunner;
import com.jetbrains.php.remote.docker.compose.PhpDockerComposeStartCommand;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.settingsSummary.util.PhpSettingsCollector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerTroubleInfoCollector implements TroubleInfoCollector {
  @Override
  public String toString() {
    // The collector's label is returned from toString.
    return "Docker";
  }

  @NotNull
  @Override
  public String collectInfo(@NotNull Project project) {
    StringBuilder result = new StringBuilder();
    // The general interpreter summary is written first, so it appears even when no interpreter is
    // chosen or the Docker sections fail.
    PhpSettingsCollector.collectCurrentPHPInterpreter(project, result);

    PhpInterpreter phpInterpreter = PhpProjectConfigurationFacade.getInstance(project).getInterpreter();
    if (phpInterpreter != null) {
      PhpSdkAdditionalData phpSdkAdditionalData = phpInterpreter.getPhpSdkAdditionalData();
      // Only remote SDK data leads to the Docker sections; any other kind gets the "Non Docker PHP
      // interpreter" text, which, unlike the no-interpreter text, has no trailing newline.
      if (phpSdkAdditionalData instanceof PhpRemoteSdkAdditionalData) {
        // One try covers all three sections, so a failure in a later section keeps the earlier
        // sections' text and appends e.getMessage(); a null message is appended by StringBuilder
        // as "null".
        try {
          result.append("=====DOCKER EXECUTION COMMAND=====").append("\n");

          PhpDockerComposeStartCommand dockerComposeCommand =
            PhpDockerComposeRemoteProcessRunner.getDockerComposeCommand((PhpRemoteSdkAdditionalData)phpSdkAdditionalData);
          appendEntry("Execution Command", dockerComposeCommand.toString(), result);

          result.append("=====DOCKER SETTINGS=====").append("\n");

          // The account's configuration is cast to DockerCloudConfiguration; if it is another
          // type, the resulting ClassCastException is caught below and ends the report.
          DockerCloudConfiguration configuration =
            (DockerCloudConfiguration)PhpDockerProcessUtil.getAccount((RemoteSdkAdditionalData)phpSdkAdditionalData).getConfiguration();

          appendEntry("Docker Compose Version", DockerComposeProjectService.getInstance().getDockerComposeVersion(configuration), result);
          appendEntry("API URL", configuration.getApiUrl(), result);
          appendEntry("Certificates folder", configuration.getCertificatesPath(), result);
          appendEntry("Effective CLI connection parameters (-H / DOCKER_HOST)",
                      configuration.getCommandLineConnectionParameters().toString(), result);
          appendEntry("Docker Compose", DockerSettings.getInstance().getDockerComposePath(), result);
          appendEntry("Docker Machine", configuration.getMachine(), result);

          // Each mapping is written with both sides quoted, virtual machine path first and local
          // path second.
          for (DockerPathMappingImpl pathMapping : configuration.getPathMappings()) {
            appendEscapedMappingEntry(pathMapping.getVirtualMachinePath(), pathMapping.getLocalPath(), result);
          }

          result.append("=====DOCKER CONTAINER=====").append("\n");

          // getSettings returns defaults for an empty id and otherwise creates and stores defaults
          // for an unseen id, so collecting this report can add an entry to the persisted state.
          DockerContainerSettings dockerContainerSettings =
            PhpDockerContainerSettingsManager.getInstance(project).getSettings(phpInterpreter.getId());

          appendEntry("Disable networking", dockerContainerSettings.isNetworkDisabled(), result);
          appendEntry("Network mode", dockerContainerSettings.getNetworkMode(), result);
          appendEntry("Publish all ports", dockerContainerSettings.isPublishAllPorts(), result);

          // Section headers use appendEntry with an empty value, so they render as "Port bindings:
          // : " followed by one line per item.
          appendEntry("Port bindings:", "", result);
          for (DockerPortBindingImpl portBinding : dockerContainerSettings.getPortBindings()) {
            appendEntry(String.valueOf(portBinding.getContainerPort()),
                        portBinding.getProtocol() + " " + portBinding.getHostIp() + " " + portBinding.getHostPort(), result);
          }

          appendEntry("Links:", "", result);
          for (DockerLinkImpl dockerLink : dockerContainerSettings.getLinks()) {
            appendEntry(dockerLink.getName(), dockerLink.getAlias(), result);
          }

          appendEntry("Extra hosts:", "", result);
          for (DockerExtraHost dockerExtraHost : dockerContainerSettings.getExtraHosts()) {
            appendEntry(dockerExtraHost.getHostname(), dockerExtraHost.getIP(), result);
          }

          appendEntry("Volume bindings:", "", result);
          for (DockerVolumeBindingImpl volumeBinding : dockerContainerSettings.getVolumeBindings()) {
            // The read-only flag is appended as true or false after the host path, inside the
            // quotes, e.g. "/var/www" : "/home/app false".
            appendEscapedMappingEntry(volumeBinding.getContainerPath(), volumeBinding.getHostPath() + " " + volumeBinding.isReadOnly(),
                                      result);
          }

          appendEntry("Environment variables:", "", result);
          for (DockerEnvVarImpl envVar : dockerContainerSettings.getEnvVars()) {
            appendEntry(envVar.getName(), envVar.getValue(), result);
          }
        }
        catch (Exception e) {
          result.append(e.getMessage());
        }
      }
      else {
        result.append("Non Docker PHP interpreter");
      }
    }
    else {
      result.append("No PHP interpreter is chosen\n");
    }
    return result.toString();
  }

  /**
   * A null key or value is appended by StringBuilder as the text "null"; the int and boolean
   * overloads below delegate here after String.valueOf.
   */
  public static void appendEntry(@Nullable String key, @Nullable String value, @NotNull StringBuilder output) {
    output.append(key).append(" : ").append(value).append("\n");
  }

  private static void appendEntry(@Nullable String key, int value, @NotNull StringBuilder output) {
    appendEntry(key, String.valueOf(value), output);
  }

  private static void appendEntry(@Nullable String key, boolean value, @NotNull StringBuilder output) {
    appendEntry(key, String.valueOf(value), output);
  }

  /**
   * Only the value is wrapped in double quotes; quote characters inside it are written unchanged.
   */
  private static void appendEscapedEntry(@Nullable String key, @Nullable String value, @NotNull StringBuilder output) {
    output.append(key).append(" : ").append("\"").append(value).append("\"").append("\n");
  }

  /**
   * Both key and value are wrapped in double quotes, which keeps paths that contain spaces
   * readable as one token.
   */
  private static void appendEscapedMappingEntry(@Nullable String key, @Nullable String value, @NotNull StringBuilder output) {
    output.append("\"").append(key).append("\"").append(" : ").append("\"").append(value).append("\"").append("\n");
  }
}
