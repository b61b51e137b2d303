/*
 * Builds the PHP process that runs Rector with --dry-run and JSON output for a run configuration.
 * createDryRunRectorHandler resolves the script through findRectorExecutablePath and wraps it in a
 * command for the project's PHP interpreter. It then appends paths, the config option, output
 * flags and extra options, and lets the configuration create the process handler. The executable
 * lookup walks up from the config file to the nearest composer config and tries its bin directory.
 * If that fails, it falls back to vendor/bin/rector under the project directory.
 */
package com.jetbrains.php.rector;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.encoding.EncodingManager;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.composer.ComposerConfigUtils;
import com.jetbrains.php.composer.ComposerDetectionManager;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.commandLine.PhpCommandLinePathProcessor;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.commandLine.PhpCommandSettingsBuilder;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.rector.run.RectorRunConfiguration;
import com.jetbrains.php.rector.run.RectorRunConfigurationOptions;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

public class RectorExecutor {

  /**
   * Appended to the composer bin directory as its last path segment.
   */
  private final static String RECTOR_EXE = "/rector";
  /**
   * Prefixed with the project directory path when one is found, otherwise returned as is.
   */
  private final static String RECTOR_DEFAULT_EXE = "/vendor/bin/rector";

  private final String myWorkingDir;

  public RectorExecutor(String workingDir) {
    myWorkingDir = workingDir;
  }

  /**
   * Throws ExecutionException when the project has no PHP interpreter. Arguments follow this
   * order: the script, then process with paths, --config, the JSON and dry-run flags, then
   * additional options.
   */
  public ProcessHandler createDryRunRectorHandler(
    Project project,
    RectorRunConfiguration configuration,
    RectorRunConfigurationOptions options
  ) throws ExecutionException {
    String additionalArgs = options.getAdditionalOptions();
    String rectorConfig = options.getRectorConfigPath();
    String rectorBin = findRectorExecutablePath(project, rectorConfig);

    PhpInterpreter interpreter = PhpProjectConfigurationFacade.getInstance(project).getInterpreter();

    if (interpreter == null) {
      throw new ExecutionException(PhpCommandSettingsBuilder.getInterpreterNotFoundError());
    }

    PhpCommandSettingsBuilder configurator = new PhpCommandSettingsBuilder(project, interpreter);
    PhpCommandSettings command = configurator.build();
    command.setScript(rectorBin, true);
    command.setWorkingDir(myWorkingDir);

    // Both the paths to process and the config path pass through this processor before being
    // added.
    PhpCommandLinePathProcessor pathProcessor = command.getPathProcessor();
    GeneralCommandLine commandLine = command.createGeneralCommandLine();

    List<String> pathsToProcess = ContainerUtil.map(options.getPathsToProcess(), path -> pathProcessor.process(path));
    // The joined string is only used to test for emptiness. For example, an empty path list joins
    // to an empty string, so neither process nor any path is added.
    String pathToProcess = StringUtil.join(
      pathsToProcess,
      " "
    );
    if (StringUtil.isNotEmpty(pathToProcess)) {
      commandLine.withParameters("process");
      commandLine.addParameters(pathsToProcess);
    }

    if (StringUtil.isNotEmpty(rectorConfig)) {
      commandLine.withParameters("--config", pathProcessor.process(rectorConfig));
    }

    // --dry-run makes Rector report changes without writing them. Output is decoded with the IDE's
    // default charset.
    commandLine.withParameters("--output-format=json", "--dry-run")
      .withCharset(EncodingManager.getInstance().getDefaultCharset());

    if (StringUtil.isNotEmpty(additionalArgs)) {
      // Options are split on each single space with no quote handling. For example, "--debug
      // --clear-cache" becomes two arguments, and two adjacent spaces produce an empty argument.
      commandLine.addParameters(additionalArgs.split(" "));
    }

    return configuration.createProcessHandler(project, command, false, commandLine);
  }

  @VisibleForTesting
  @NotNull
  public static String findRectorExecutablePath(Project project, @Nullable String rectorConfigPath) {
    if (StringUtil.isNotEmpty(rectorConfigPath)) {
      VirtualFile composerConfig = findClosestComposerConfigBottomUp(project, rectorConfigPath);
      if (composerConfig != null) {
        Pair<String, String> vendorToBin = ComposerConfigUtils.getVendorAndBinDirs(composerConfig);
        if (vendorToBin != null) {
          // The second element of the pair is used as the bin directory relative to the composer
          // config's directory, e.g. vendor/bin resolves to vendor/bin/rector.
          VirtualFile file = composerConfig.getParent().findFileByRelativePath(vendorToBin.second + RECTOR_EXE);
          if (file != null) {
            return file.getPath();
          }
        }
      }
    }

    VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
    return projectDir != null ? projectDir.getPath() + RECTOR_DEFAULT_EXE : RECTOR_DEFAULT_EXE;
  }

  // Walks up from the given file's directory, stopping at the project dir, looking for a composer config.
  @Nullable
  private static VirtualFile findClosestComposerConfigBottomUp(@NotNull Project project, @NotNull String currentPath) {
    VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
    if (projectDir == null) {
      return null;
    }

    // Resolved through the project directory's file system; a path not found there ends the search
    // with null.
    VirtualFile currentFile = projectDir.getFileSystem().findFileByPath(currentPath);
    if (currentFile == null) {
      return null;
    }

    VirtualFile composerJson = null;
    // Starts at the config file's parent, so a composer config next to it is found first.
    VirtualFile dir = currentFile.getParent();

    while (dir != null && composerJson == null) {
      composerJson = ComposerDetectionManager.findConfig(dir);

      // The check runs after dir has been searched, so the project directory is included but
      // nothing above it. A file outside the project walks up to the file system root.
      if (dir.equals(projectDir)) {
        break;
      }

      dir = dir.getParent();
    }

    return composerJson;
  }
}
