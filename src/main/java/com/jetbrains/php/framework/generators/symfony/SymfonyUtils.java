/*
 * Static helpers that list Symfony commands for the command-line tool. getFrameworkCommands first
 * settles the version, asking the executable with -V when none is stored. Versions suited to the
 * component approach list their commands straight from the given executable. Other versions first
 * generate a throwaway project in a temporary directory with the version's create-project command,
 * then read the commands from that project. Progress is checked before each of these steps.
 */
package com.jetbrains.php.framework.generators.symfony;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ScriptRunnerUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtilRt;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.framework.FrameworkUtils;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkDescription;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider;
import com.jetbrains.php.framework.generators.symfonycomponent.SymfonyComponentUtils;
import com.jetbrains.php.framework.ui.FrameworkPathDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SymfonyUtils {
  private static final Logger LOG = Logger.getInstance(SymfonyUtils.class);

  private SymfonyUtils() {
  }

  static List<FrameworkCommand> getFrameworkCommands(SymfonyDescriptionProvider.VersionedData symfonyData, @Nullable Project project,
                                                     @NotNull ProgressIndicator pi)
    throws ExecutionException, FrameworkDescriptionProvider.FrameworkParseException {
    final FrameworkDescription symfonyFramework = getSymfonyFrameworkDescription(symfonyData);
    SymfonyVersion version = symfonyData.getVersion();
    // A missing version, for example from a saved configuration, is found by running the
    // executable with no working folder.
    if (version == null) {
      version = getVersion(symfonyData.getData(), null, project);
    }
    if (version.isSuitableForComponent()) {
      return version.getCommands(symfonyData.getData().createCommand(), project, symfonyFramework, pi);
    }
    else {
      // The older path has three slow steps: creating the temp directory, generating the project
      // and listing the commands. Progress is checked before each one.
      FrameworkUtils.checkProgress(pi);
      File tmpProjectFile;
      try {
        tmpProjectFile = FileUtilRt.createTempDirectory("symfony", "tmp");
        // deleteOnExit only schedules removal for JVM shutdown, so the directory stays for the
        // rest of the session.
        tmpProjectFile.deleteOnExit();
      }
      catch (IOException e) {
        LOG.warn(e);
        // The IOException is logged in full, and the user gets an ExecutionException carrying only
        // its message.
        throw new ExecutionException(FrameworkBundle.message("framework.symfony.failed.to.create.temp.dir.0", e.getMessage()));
      }
      FrameworkUtils.checkProgress(pi);
      final String tmpPath = tmpProjectFile.getPath();
      // The output of project generation is not used. Only the files it leaves in tmpPath matter
      // to the next step.
      FrameworkUtils
        .executeCommandWithFullOutput(version.getCommandToCreateProject(symfonyData.getData()), tmpPath, project, false, false);
      FrameworkUtils.checkProgress(pi);
      return version.getCommands(symfonyData.getData(), tmpPath, project, symfonyFramework);
    }
  }

  @NonNls
  @NotNull
  static FrameworkDescription getSymfonyFrameworkDescription(SymfonyDescriptionProvider.VersionedData symfonyData) {
    final FrameworkDescription frameworkDescription =
      SymfonyComponentUtils
        .getFrameworkDescription(symfonyData.getData(), "s",
                                 SymfonyDescriptionProvider.getFrameworkNameText(), SymfonyDescriptionProvider.SYMFONY_FRAMEWORK_ID,
                                 symfonyData.getVersion());
    return frameworkDescription;
  }

  /**
   * Runs the executable with -V and lets SymfonyVersion.getVersion parse the output. If the run
   * fails, the original error is logged and replaced by one naming the PHP path and the script
   * path. Parse errors pass through as they are.
   */
  private static SymfonyVersion getVersion(FrameworkPathDialog.Data symfonyData, String workingFolder, @Nullable Project project)
    throws ExecutionException, FrameworkDescriptionProvider.FrameworkParseException {
    final String[] command = symfonyData.createCommand("-V");
    ScriptRunnerUtil.ScriptOutput versionOutput;
    try {
      versionOutput = FrameworkUtils.executeCommandWithFullOutput(command, workingFolder, project, true, true);
    }
    catch (ExecutionException e) {
      LOG.warn(e);
      throw new ExecutionException(
        FrameworkBundle.message("framework.symfony.failed.to.execute.0.1.v", symfonyData.getPhpPath(false), symfonyData.getPath(false)));
    }

    return SymfonyVersion.getVersion(command, versionOutput);
  }
}
