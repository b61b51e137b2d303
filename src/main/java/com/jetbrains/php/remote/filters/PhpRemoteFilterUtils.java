/*
 * Builds the path mapper that the remote console filters use to turn file paths in output into
 * local paths.
 */
package com.jetbrains.php.remote.filters;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import org.jetbrains.annotations.NotNull;

public class PhpRemoteFilterUtils {
  /**
   * Uses the remote interpreter's path mappings when the project interpreter is remote, otherwise the default mapper.
   */
  @NotNull
  static PhpPathMapper getPathMapper(@NotNull Project project) {
    // A null result means no interpreter is configured for the project, and the default mapper is
    // returned at the end.
    final PhpInterpreter interpreter = PhpProjectConfigurationFacade.getInstance(project).getInterpreter();
    if (interpreter != null) {
      final PhpSdkAdditionalData sdkAdditionalData = interpreter.getPhpSdkAdditionalData();
      final PhpRemoteInterpreterManager remoteInterpreterManager = PhpRemoteInterpreterManager.getInstance();
      // Both checks are needed: mappings can only be created through the manager, and only remote
      // SDK data gets remote mappings. Local interpreters fall through.
      if (remoteInterpreterManager != null && sdkAdditionalData instanceof PhpRemoteSdkAdditionalData) {
        // A new mapper is built on each call, so edits to the interpreter's mappings take effect
        // the next time a filter asks.
        return PhpPathMapper.create(remoteInterpreterManager.createPathMappings(project, sdkAdditionalData).getPathMappings());
      }
    }

    return PhpPathMapper.createDefaultMapper();
  }
}
