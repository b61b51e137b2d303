/*
 * On macOS and Windows, reports a fixable debugger error for any interpreter whose debugger is
 * Xdebug, about the remote host the container uses to reach the IDE. The message names the host
 * currently set in the interpreter's options, or host.docker.internal when none is set. The fix
 * opens an options editor seeded with a copy of the current options, adding a remote-host option
 * with DOCKER_DEFAULT_REMOTE_HOST only when no host is configured. The edited list is written back
 * only when the dialog is confirmed.
 */
package com.jetbrains.php.remote.docker;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.config.interpreters.PhpConfigurationOptionData;
import com.jetbrains.php.config.interpreters.PhpEditConfigurationOptionsDialog;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.debug.PhpDebugErrorDetector;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.PhpDebuggerError;
import com.jetbrains.php.debug.PhpDebuggerFixableError;
import com.jetbrains.php.debug.xdebug.options.XdebugConfigurationOptionsManager;
import com.jetbrains.php.debug.xdebug.options.XdebugConfigurationOptionsProvider;
import com.jetbrains.php.remote.PhpRemoteSdkBundle;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDockerDebugErrorDetector extends PhpDebugErrorDetector {
  private final Project myProject;
  private static final String OLD_REMOTE_HOST_WINDOWS = "docker.for.win.localhost";
  private static final String OLD_REMOTE_HOST_MAC = "docker.for.mac.localhost";

  public PhpDockerDebugErrorDetector(@NotNull Project project) {
    myProject = project;
  }

  @Override
  @Nullable
  public PhpDebuggerError detectPotentialError(@NotNull PhpInterpreter interpreter) {
    // On any other operating system no error is reported.
    if (!SystemInfo.isMac && !SystemInfo.isWindows) {
      return null;
    }

    // Non-Xdebug or empty debugger ids fall through to the final return null.
    if (StringUtil.isNotEmpty(interpreter.getDebuggerId()) && PhpDebugUtil.isXDebug(interpreter.getDebuggerId())) {
      List<PhpConfigurationOptionData> options = interpreter.getConfigurationOptions();
      String configured = findConfiguredHost(options, interpreter);

      String message = PhpRemoteSdkBundle.message("validation.debug.connection.was.not.established.host.incorrect",
                                                  StringUtil.notNullize(configured, "host.docker.internal"));
      String action = PhpRemoteSdkBundle.message("validation.debug.connection.was.not.established.host.update");

      return PhpDebuggerFixableError.create(message, action, () -> {
        // Working on a copy leaves the interpreter's options untouched if the dialog is cancelled.
        List<PhpConfigurationOptionData> suggested = new ArrayList<>(options);

        // isEmpty covers both null and an empty value; in the empty case the new option is added
        // after the existing one, and because findConfiguredHost scans from the end, the new
        // option is the one found next time.
        if (StringUtil.isEmpty(configured)) {
          PhpConfigurationOptionData newOption = new PhpConfigurationOptionData();
          String host = PhpDockerRemoteProcessManager.DOCKER_DEFAULT_REMOTE_HOST;
          XdebugConfigurationOptionsProvider optionsProvider = XdebugConfigurationOptionsManager.getConfigurationOptionsProvider(myProject, interpreter);
          newOption.setName(optionsProvider.getRemoteHostOptionName());
          newOption.setValue(host);
          suggested.add(newOption);
        }

        PhpEditConfigurationOptionsDialog dialog = PhpEditConfigurationOptionsDialog.showDialog(myProject, suggested);

        if (dialog.isOK()) {
          interpreter.setConfigurationOptions(dialog.getConfigurationOptions());
        }
      });
    }

    return null;
  }

  @Nullable
  private String findConfiguredHost(@NotNull List<PhpConfigurationOptionData> options, @NotNull PhpInterpreter interpreter) {
    XdebugConfigurationOptionsProvider optionsProvider = XdebugConfigurationOptionsManager.getConfigurationOptionsProvider(myProject, interpreter);

    // Scanning from last to first makes the last matching option win; for options [host=a,
    // other=x, host=b] the result is "b".
    for (int i = options.size() - 1; i >= 0; i--) {
      PhpConfigurationOptionData option = options.get(i);
      if (optionsProvider.isRemoteHostOption(option.getName())) {
        return option.getValue();
      }
    }

    return null;
  }
}
