/*
 * Builds a command line that runs the phpdbg binary in place of the configured PHP executable, for
 * both local and remote interpreters. Locally, findPhpDbg finds phpdbg in the directory of the PHP
 * binary by rewriting that binary's file name. Remotely, the remote interpreter manager switches a
 * clone's SDK data over to phpdbg. Both paths add the same "-qrr" option.
 */
package com.jetbrains.php.phpunit.coverage;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.commandLine.PhpCommandLinePathProcessor;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.commandLine.PhpCommandSettingsBuilder;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import org.jetbrains.annotations.NotNull;

public class PhpDbgCommandSettingsBuilder extends PhpCommandSettingsBuilder {
  public static final String PHPDBG = "phpdbg";
  public static final String PHP = "php";

  public PhpDbgCommandSettingsBuilder(@NotNull Project project, @NotNull PhpInterpreter interpreter) {
    super(project, interpreter);
  }

  @Override
  protected @NotNull PhpCommandSettings createLocalSettings() throws ExecutionException {
    PhpCommandLinePathProcessor pathProcessor = PhpCommandLinePathProcessor.LOCAL;
    // myInterpreter is read here without a null check beyond this assert.
    assert myInterpreter != null;
    // Throws before any settings are created if phpdbg is missing, so a missing binary stops the
    // run.
    VirtualFile phpdbg = findPhpDbg(myInterpreter);
    PhpCommandSettings commandSettings = create(pathProcessor.process(phpdbg.getPath()), pathProcessor, null);
    commandSettings.addOption("-qrr");
    return commandSettings;
  }

  /**
   * Derives the phpdbg file from the interpreter's PHP binary and throws ExecutionException when
   * it is absent; validateCoverageEngine also calls this to produce its warning.
   */
  public static VirtualFile findPhpDbg(final @NotNull PhpInterpreter interpreter) throws ExecutionException {
    VirtualFile phpBinary = findPhpBinary(interpreter.getHomePath());
    // String.replace rewrites every "php" in the name, e.g. "php.exe" becomes "phpdbg.exe" and
    // "php7.4" becomes "phpdbg7.4".
    String phpdbghName = phpBinary.getName().replace(PHP, PHPDBG);
    VirtualFile phpdbg = phpBinary.getParent().findChild(phpdbghName);
    if (phpdbg == null) {
      throw new ExecutionException(PhpBundle.message("validation.0.not.found.at.1", phpdbghName, phpBinary.getParent().getPresentableUrl()));
    }

    return phpdbg;
  }

  @Override
  protected @NotNull PhpCommandSettings createRemoteSettings() throws ExecutionException {
    PhpRemoteInterpreterManager remoteInterpreterManager = PhpRemoteInterpreterManager.getInstance();
    // A null manager ends the build with the plugin-disabled message.
    if (remoteInterpreterManager == null) {
      throw new ExecutionException(PhpRemoteInterpreterManager.getRemoteInterpreterPluginIsDisabledErrorMessage());
    }

    assert myInterpreter != null;
    // The SDK data comes from a clone of the interpreter, not from myInterpreter itself, before
    // replaceWithPhpDbg changes it.
    PhpSdkAdditionalData phpSdkAdditionalData = myInterpreter.clone().getPhpSdkAdditionalData();
    remoteInterpreterManager.replaceWithPhpDbg(phpSdkAdditionalData);
    PhpCommandSettings commandSettings = remoteInterpreterManager.createPhpCommand(myProject, phpSdkAdditionalData);
    commandSettings.addOption("-qrr");
    return commandSettings;
  }
}
