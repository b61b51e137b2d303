/*
 * Chooses, among the implementations registered under one extension point, the first whose accepts
 * returns true for the given remote SDK data. That implementation then supplies the runner, helper
 * manager, coverage manager, file transfer, error detector, settings form and properties for that
 * interpreter. Callers obtain it through getInstance and pass the same SDK data back into each
 * method they call. Reading and writing the interpreter's type data and building the settings form
 * have defaults that subclasses may replace.
 */
package com.jetbrains.php.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.config.interpreters.PhpSdkFileTransfer;
import com.jetbrains.php.config.interpreters.PhpSdkHelpersManager;
import com.jetbrains.php.debug.PhpDebugErrorDetector;
import com.jetbrains.php.phpunit.coverage.PhpCoverageResultManager;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkTypeData;
import com.jetbrains.php.remote.interpreter.ui.PhpInplaceEditRemoteSdkForm;
import com.jetbrains.php.remote.interpreter.ui.PhpInplaceInterpreterForm;
import com.jetbrains.php.remote.interpreter.ui.PhpRemoteInterpreterComponent;

import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpRemoteProcessManager {
  /**
   * Implementations are looked up under this id, and the order the platform returns them in
   * decides which one wins when several accept the same data.
   */
  private static final ExtensionPointName<PhpRemoteProcessManager> EP_NAME = ExtensionPointName.create(
    "com.jetbrains.php.remote.remoteProcessManager");

  /**
   * The base versions of this method and saveDataType both return null. Subclasses that keep
   * per-type settings override both, so that what one writes the other can read back.
   */
  @Nullable
  public PhpRemoteSdkTypeData loadDataType(@NotNull PhpRemoteSdkAdditionalData data, @Nullable Element type) {
    return null;
  }

  @Nullable
  public Element saveDataType(@NotNull final String name, @NotNull final PhpRemoteSdkAdditionalData data) {
    return null;
  }

  @NotNull
  public static PhpRemoteProcessManager getInstance(@NotNull final PhpRemoteSdkAdditionalData data) throws ExecutionException {
    // The first match wins: the loop returns as soon as one extension accepts the data and never
    // consults later ones. When none is registered or none accepts, it falls through to the
    // exception.
    for (PhpRemoteProcessManager runner : EP_NAME.getExtensions()) {
      if (runner.accepts(data)) {
        return runner;
      }
    }
    throw new ExecutionException(PhpRemoteSdkBundle.message("remote.interpreter.process.runner.was.not.found"));
  }

  public abstract boolean accepts(@NotNull PhpRemoteSdkAdditionalData data);

  @NotNull
  public abstract PhpRemoteProcessRunner getRemoteProcessRunner(@NotNull PhpRemoteSdkAdditionalData data);

  @NotNull
  public abstract PhpSdkHelpersManager getSdkHelpersManager(@NotNull PhpRemoteSdkAdditionalData sdkData);

  @NotNull
  public abstract PhpCoverageResultManager getCoverageResultManager(@NotNull PhpRemoteSdkAdditionalData sdkData);

  @NotNull
  public abstract PhpSdkFileTransfer getSdkFileTransfer(@NotNull PhpRemoteSdkAdditionalData sdkData);

  @Nullable
  public abstract PhpDebugErrorDetector newErrorDetector(@NotNull Project project, @NotNull PhpRemoteSdkAdditionalData sdkAdditionalData);

  @NotNull
  public PhpInplaceInterpreterForm newSdkForm(@NotNull Project project,
                                              @NotNull PhpRemoteSdkAdditionalData data,
                                              @NotNull PhpRemoteInterpreterComponent component) {
    return new PhpInplaceEditRemoteSdkForm(project, component);
  }

  @NotNull
  public abstract Map<String, String> getSdkProperties(@NotNull PhpRemoteSdkAdditionalData sdkData);

  @NotNull
  public abstract String getRemoteHost(@NotNull Project project,
                                       @NotNull String interpreterId,
                                       @NotNull PhpRemoteSdkAdditionalData sdkData);

  /**
   * Doubles each backslash, so C:\tmp becomes C:\\tmp; subclasses may override this for other
   * escaping.
   */
  public String escape(@NotNull String path) {
    return StringUtil.escapeBackSlashes(path);
  }
}
