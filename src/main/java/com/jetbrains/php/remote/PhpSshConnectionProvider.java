/*
 * Exposes PHP interpreters that carry remote SDK credentials as SSH connection targets.
 * Interpreters come from two sources: the project-level ones of every open project, and the
 * interpreters of the manager obtained with a null project. For each interpreter whose additional
 * data implements RemoteSdkCredentials, the provider builds a RemoteInterpreterConnector.
 * getRemoteConnector resolves a single connector in one of two ways. For DEFAULT_SDK it uses the
 * project's configured interpreter. For REMOTE_SDK it searches the same interpreter list for one
 * whose full interpreter path equals the given id.
 */
package com.jetbrains.php.remote;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteConnectionType;
import com.intellij.remote.RemoteConnector;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkCredentialsBuilder;
import com.intellij.remote.RemoteSdkCredentialsHolder;
import com.intellij.util.Consumer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.plugins.remotesdk.SshConnectionProvider;
import com.jetbrains.plugins.remotesdk.console.RemoteDataProducer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSshConnectionProvider implements SshConnectionProvider {
  /**
   * The full interpreter path is used as the connector id, and the REMOTE_SDK lookup compares ids
   * against this same value, so the two must stay in agreement.
   */
  private static String getId(RemoteSdkCredentials data) {
    return data.getFullInterpreterPath();
  }

  @Override
  public @NotNull Collection<? extends RemoteConnector> collectRemoteConnectors() {
    return collectRemoteInterpreters();
  }

  /**
   * Interpreters whose additional data is not RemoteSdkCredentials are skipped, so the result may
   * be empty when every interpreter is local.
   */
  private static List<RemoteConnector> collectRemoteInterpreters() {
    List<RemoteConnector> remoteConnectors = new ArrayList<>();
    for (PhpInterpreter interpreter : getAllInterpreters()) {
      final SdkAdditionalData data = interpreter.getPhpSdkAdditionalData();
      if (data instanceof RemoteSdkCredentials) {
        remoteConnectors.add(new RemoteInterpreterConnector((RemoteSdkCredentials)data));
      }
    }
    return remoteConnectors;
  }

  /**
   * Project-level interpreters come first, taken from each open project in turn; the rest follow.
   * The isProjectLevel checks restrict the first pass to project-level interpreters and the second
   * to the others.
   */
  private static @NotNull List<PhpInterpreter> getAllInterpreters() {
    List<PhpInterpreter> res = new ArrayList<>();
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      PhpInterpretersManagerImpl.getInstance(project).getInterpreters().forEach(interpreter -> {
        if (interpreter.isProjectLevel()) {
          res.add(interpreter);
        }
      });
    }

    // The second pass uses the manager returned for a null project and keeps only interpreters
    // that are not project-level.
    PhpInterpretersManagerImpl.getInstance(null).getInterpreters().forEach(interpreter -> {
      if (!interpreter.isProjectLevel()) {
        res.add(interpreter);
      }
    });
    return res;
  }

  @Override
  public @Nullable RemoteConnector getRemoteConnector(@NotNull RemoteConnectionType type,
                                                      @Nullable String id,
                                                      @NotNull Project project,
                                                      @Nullable com.intellij.openapi.module.Module module) {
    // With a remote default interpreter, a PhpRemoteSdkConnector is returned. A local interpreter
    // triggers a warning dialog and then null. If there is no interpreter, or it has no additional
    // data, null is returned without a dialog.
    if (type == RemoteConnectionType.DEFAULT_SDK) {
      final PhpInterpreter interpreter = PhpProjectConfigurationFacade.getInstance(project).getInterpreter();
      final SdkAdditionalData additionalData = interpreter == null ? null : interpreter.getPhpSdkAdditionalData();
      if (additionalData instanceof PhpRemoteSdkAdditionalData) {
        return new PhpRemoteSdkConnector((PhpRemoteSdkAdditionalData)additionalData, project);
      }
      else if (additionalData != null) {
        String message = PhpBundle.message("remote.connection.settings.interpreter.is.not.remote");
        Messages.showWarningDialog(project, message, RemoteDataProducer.NO_HOST_TO_CONNECT_SUPPLIER.get());
      }
    }
    else if (type == RemoteConnectionType.REMOTE_SDK) {
      // The first interpreter in getAllInterpreters order whose id matches wins, which means
      // project-level interpreters take precedence over the others.
      for (PhpInterpreter interpreter : getAllInterpreters()) {
        final SdkAdditionalData additionalData = interpreter.getPhpSdkAdditionalData();
        if (additionalData instanceof RemoteSdkCredentials && StringUtil.equals(id, getId((RemoteSdkCredentials)additionalData))) {
          return new RemoteInterpreterConnector((RemoteSdkCredentials)additionalData);
        }
      }
    }
    // Reached for any other connection type, after a warning, or when no interpreter matches.
    return null;
  }

  @Override
  public @Nls @NotNull String getRadioButtonDescription() {
    return PhpBundle.message("remote.connection.settings.default.remote.interpreter");
  }

  @Override
  public @NotNull RemoteConnectionType getTypeForConfigurable() {
    return RemoteConnectionType.DEFAULT_SDK;
  }

  /**
   * Wraps one interpreter's credentials. Because its type is REMOTE_SDK, the connector can be
   * found again through getRemoteConnector using its getId value.
   */
  private static class RemoteInterpreterConnector implements RemoteConnector {
    private final RemoteSdkCredentials myRemoteData = new RemoteSdkCredentialsHolder("");

    /**
     * The constructor fills myRemoteData from the interpreter's data with
     * copyRemoteSdkCredentials.
     */
    RemoteInterpreterConnector(final RemoteSdkCredentials remoteData) {
      RemoteSdkCredentialsBuilder.copyRemoteSdkCredentials(remoteData, myRemoteData);
    }

    @Override
    public String getId() {
      return PhpSshConnectionProvider.getId(myRemoteData);
    }

    @Override
    public @NotNull @NlsSafe String getName() {
      // For example, host "host" and port 22 give "host:22 (Remote interpreter)".
      return myRemoteData.getHost() + ":" + myRemoteData.getPort() + " (Remote interpreter)";
    }

    @Override
    public @NotNull RemoteConnectionType getType() {
      return RemoteConnectionType.REMOTE_SDK;
    }

    @Override
    public void produceRemoteCredentials(Consumer<? super RemoteCredentials> resultConsumer) {
      // Passes the held credentials directly to the consumer, with no prompt or lookup.
      resultConsumer.consume(myRemoteData);
    }

    @Override
    public @NonNls @NotNull Object getConnectorKey() {
      // Host and port only, so two interpreters on the same host and port share a key even though
      // their ids (interpreter paths) differ.
      return myRemoteData.getHost() + ":" + myRemoteData.getPort();
    }

    @Override
    public String toString() {
      return getName();
    }
  }

  @Override
  public @Nullable @Nls String getSettingCreationDescription() {
    return PhpRemoteSdkBundle.message("add.php.remote.interpreter");
  }
}
