package com.jetbrains.php.settingsSummary.util;

import com.intellij.openapi.project.Project;
import com.intellij.remote.ext.LanguageCaseCollector;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes the entries of the PHP settings summary, one "Name: value" line each.
 */
public final class PhpSettingsCollector {
  private PhpSettingsCollector() {
  }

  /**
   * Writes the section on the project's current PHP interpreter: its name, path and debugger and, for a
   * remote interpreter, the connection kind, the remote paths and what the connection's PHP contribution
   * reports. Only the header is written when no interpreter is chosen.
   */
  public static void collectCurrentPHPInterpreter(@NotNull Project project, @NotNull StringBuilder builder) {
    // The header is written even when no interpreter is chosen.
    builder.append("=====CURRENT PHP INTERPRETER=====").append('\n');
    PhpInterpreter interpreter = PhpProjectConfigurationFacade.getInstance(project).getInterpreter();
    if (interpreter == null) {
      return;
    }
    appendEntry("Name", interpreter.getName(), builder);
    appendEscapedEntry("Path", interpreter.getHomePath(), builder);
    appendEntry("Debugger", interpreter.getDebuggerId(), builder);
    PhpSdkAdditionalData data = interpreter.getPhpSdkAdditionalData();
    if (data instanceof PhpRemoteSdkAdditionalData) {
      PhpRemoteSdkAdditionalData remoteData = (PhpRemoteSdkAdditionalData)data;
      appendEntry("Connection type", remoteData.getRemoteConnectionType().getName(), builder);
      appendEscapedEntry("Remote interpreter path", remoteData.getInterpreterPath(), builder);
      appendEscapedEntry("Helpers path", remoteData.getHelpersPath(), builder);
      // Only the contribution matching this interpreter's connection type is called, with that
      // connection's credentials, and it writes into the same builder.
      remoteData.switchOnConnectionType(new LanguageCaseCollector<PhpCredentialsContribution>() {
        @Override
        protected void processLanguageContribution(PhpCredentialsContribution languageContribution, Object credentials) {
          languageContribution.collectSettings(credentials, builder);
        }
      }.collectCases(PhpCredentialsContribution.class));
    }
  }

  /**
   * Appends the entry as it is; a missing value is written as an empty one.
   */
  public static void appendEntry(@NotNull String name, @Nullable String value, @NotNull StringBuilder builder) {
    // A null value gives "Name: " with nothing after it, so every entry is still one line.
    builder.append(name).append(": ").append(value == null ? "" : value).append('\n');
  }

  /**
   * Appends the entry with the value in double quotes (inner quotes escaped), so that a value with spaces, such
   * as a path, reads as one.
   */
  public static void appendEscapedEntry(@NotNull String name, @Nullable String value, @NotNull StringBuilder builder) {
    // Only double quotes are escaped: C:\My "dir" becomes "C:\My \"dir\"", backslashes as they
    // were.
    appendEntry(name, value == null ? null : "\"" + value.replace("\"", "\\\"") + "\"", builder);
  }
}
