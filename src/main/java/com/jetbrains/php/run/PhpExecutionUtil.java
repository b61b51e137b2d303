/*
 * Helpers for running PHP-related processes and for preparing PHP helper scripts and console
 * filters. getProcessOutput runs a command either through the remote interpreter manager, for
 * remote SDK data, or locally under a modal progress, rethrowing any failure on the caller's
 * thread. Helper scripts come from class-loader resources under "scripts/", or from a directory
 * named by the php.scripts.path system property. getScriptFile writes them into the IDE temp
 * directory, doing its file work on the event dispatch thread inside a write action. File names
 * may get the "ide-" prefix, and getHelperScriptFilePath builds the same prefixed path without
 * touching disk.
 */
package com.jetbrains.php.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.util.ResourceUtil;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.config.interpreters.PhpSdkHelpersManager;
import com.jetbrains.php.run.filters.PhpErrorMessageFilter;
import com.jetbrains.php.run.filters.PhpUnitFilter;
import com.jetbrains.php.run.filters.XdebugCallStackFilter;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpExecutionUtil {
  private static final Logger LOG = Logger.getInstance(PhpExecutionUtil.class);
  /**
   * Prepended to helper script names when they are written to the temp directory; for example
   * run.php becomes ide-run.php.
   */
  public static final String IDE_HELPER_SCRIPT_PREFIX = "ide-";

  private PhpExecutionUtil() {

  }

  @NotNull
  public static ProcessOutput getProcessOutput(@NotNull Project project,
                                               @Nullable PhpSdkAdditionalData url,
                                               @NotNull final GeneralCommandLine commandLine,
                                               @NotNull @NlsContexts.ProgressTitle String progressTitle,
                                               final @Nullable JComponent progressOwner,
                                               final int timeoutInMillis) throws ExecutionException {
    // Remote SDK data skips the local process entirely; the remote manager runs the command, and
    // timeoutInMillis is not used on this path.
    if (url instanceof RemoteSdkAdditionalData) {
      final PhpRemoteInterpreterManager manager = PhpRemoteInterpreterManager.getInstance();
      // A null manager means the remote interpreter support is not available, which is reported as
      // an execution error.
      if (manager == null) {
        throw new ExecutionException(PhpRemoteInterpreterManager.getRemoteInterpreterPluginIsDisabledErrorMessage());
      }
      try {
        return manager.getProcessOutput(project, url, commandLine, progressTitle, progressOwner);
      }
      catch (InterruptedException e) {
        throw new ExecutionException(e);
      }
    }

    // The two refs carry the result and any failure out of the progress task, since the lambda can
    // neither return a value nor throw a checked exception.
    final Ref<ExecutionException> ref = new Ref<>(null);
    final Ref<ProcessOutput> otguRef = new Ref<>(null);
    ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
      try {
        CapturingProcessHandler handler = new CapturingProcessHandler(commandLine);
        // With an indicator the process runs until it ends or the user cancels, without a timeout;
        // timeoutInMillis applies only when no indicator is present.
        ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
        if (indicator != null) {
          ProcessOutput result = handler.runProcessWithProgressIndicator(indicator);
          otguRef.set(result);
        }
        else {
          otguRef.set(handler.runProcess(timeoutInMillis));
        }
      }
      catch (ExecutionException e) {
        otguRef.set(null);
        ref.set(e);
      }
    }, progressTitle, true, project, progressOwner);
    // The exception stored by the task is rethrown here, on the calling thread.
    if (!ref.isNull()) {
      throw ref.get();
    }

    return otguRef.get();
  }

  /**
   * Builds a new array of three filters on each call, each given the same project and path mapper.
   */
  public static Filter[] getConsoleMessageFilters(@NotNull Project project, @NotNull PhpPathMapper pathMapper) {
    return new Filter[]{
      new PhpErrorMessageFilter(project, pathMapper),
      new PhpUnitFilter(project, pathMapper),
      new XdebugCallStackFilter(project, pathMapper)
    };
  }

  public static void addMessageFilters(@NotNull Project project,
                                       @NotNull ConsoleView consoleView,
                                       @NotNull PhpPathMapper pathMapper) {
    Filter[] filters = getConsoleMessageFilters(project, pathMapper);
    for (Filter filter : filters) {
      consoleView.addMessageFilter(filter);
    }
  }

  public static String loadHelperScriptAndGetText(@NotNull Project project,
                                                  @NotNull String scriptName,
                                                  final @Nullable PhpCommandSettings command,
                                                  @NotNull Class<?> resourceHolder) throws ExecutionException {
    // Remote commands get the script from the remote SDK's helpers manager and return the path it
    // reports; local ones copy the bundled resource to the temp directory.
    if (command != null && command.isRemote()) {
      PhpRemoteInterpreterManager remoteInterpreterManager = PhpRemoteInterpreterManager.getInstance();
      if (remoteInterpreterManager == null) {
        throw new ExecutionException(PhpRemoteInterpreterManager.getRemoteInterpreterPluginIsDisabledErrorMessage());
      }
      try {
        PhpSdkAdditionalData remoteSdk = command.getAdditionalData();
        // A remote command is expected to carry SDK data here.
        assert remoteSdk != null;
        return PhpSdkHelpersManager.getHelpersManager(remoteSdk).getHelperScript(project, scriptName, null, resourceHolder);
      }
      catch (InterruptedException e) {
        throw new ExecutionException(e);
      }
    }

    try {
      InputStream is = resourceHolder.getClassLoader().getResourceAsStream("scripts/" + scriptName);
      final String text = ResourceUtil.loadText(is);

      // Uses the prefixed name, so the file lands where getHelperScriptFilePath points for this
      // script name.
      VirtualFile scriptFile = getScriptFile(getHelperScriptFileName(scriptName), text);
      return scriptFile.getPath();
    }
    catch (IOException e) {
      // I/O failures while reading the resource become unchecked; ExecutionException comes only
      // from the remote path and from writing the file.
      throw new RuntimeException(e);
    }
  }


  @NotNull
  public static VirtualFile getScriptFile(@NotNull final String scriptFileName,
                                          @NotNull final String scriptText) throws ExecutionException {
    final Ref<IOException> ref = new Ref<>();
    final Ref<VirtualFile> vfsRef = new Ref<>();

    final Runnable runnable = () -> {
      // refreshAndFindFileByPath makes the virtual file system pick up the temp directory even if
      // it did not know it yet.
      final VirtualFile tempDir = LocalFileSystem.getInstance().refreshAndFindFileByPath(FileUtil.getTempDirectory());

      LOG.assertTrue(tempDir != null);

      // Creating and writing a virtual file needs a write action, and invokeAndWait below runs
      // this on the event dispatch thread.
      ApplicationManager.getApplication().runWriteAction(() -> {
        try {
          // findOrCreateChildData reuses an existing file of that name, so repeated calls
          // overwrite the same script with the current text.
          VirtualFile vf = tempDir.findOrCreateChildData(PhpExecutionUtil.class, scriptFileName);
          if (vf == null) {
            throw new IOException("Can't create file " + scriptFileName);
          }
          VfsUtil.saveText(vf, scriptText);
          vfsRef.set(vf);
        }
        catch (IOException e) {
          // The exception is stored rather than thrown because the lambda cannot throw it; it is
          // converted once invokeAndWait returns.
          ref.set(e);
        }
      });
    };

    // Blocks the caller until the write finishes, so either vfsRef or ref is set when the next
    // line runs.
    ApplicationManager.getApplication().invokeAndWait(runnable);

    if (!ref.isNull()) {
      // Only the message is passed on; the IOException is not attached as the cause.
      throw new ExecutionException(ref.get().getMessage());
    }
    VirtualFile vf = vfsRef.get();
    LOG.assertTrue(vf != null);
    return vf;
  }

  public static String getHelperScriptText(@NotNull String helperScriptName, @NotNull Class<?> resourceHolder) {
    try {
      InputStream stream = resourceHolder.getClassLoader().getResourceAsStream("scripts/" + helperScriptName);
      // requireNonNull turns a missing resource into a NullPointerException before any read is
      // attempted.
      return ResourceUtil.loadText(Objects.requireNonNull(stream));
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @NotNull
  public static VirtualFile getHelperScriptFile(@NotNull String helperScriptName) throws ExecutionException {
    return getHelperScriptFile(helperScriptName, true, PhpExecutionUtil.class);
  }

  @NotNull
  public static VirtualFile getHelperScriptFile(@NotNull String helperScriptName,
                                                boolean prependPrefix,
                                                @NotNull Class<?> resourceHolder) throws ExecutionException {
    // When php.scripts.path is set, scripts are read directly from that directory; a script not
    // found there falls back to the bundled resource.
    final String sourcesPath = System.getProperty("php.scripts.path");
    if (sourcesPath != null) {
      final String sourcesPath1 = new File(sourcesPath).getAbsolutePath();
      VirtualFile sourcesDirectory = LocalFileSystem.getInstance().findFileByPath(sourcesPath1);
      // The property is expected to name an existing directory.
      LOG.assertTrue(sourcesDirectory != null);
      VirtualFile vf = sourcesDirectory.findChild(helperScriptName);
      if (vf != null) {
        return vf;
      }
    }

    String scriptText = getHelperScriptText(helperScriptName, resourceHolder);
    // Here the caller decides whether the prefix is used, unlike loadHelperScriptAndGetText, which
    // always adds it.
    return getScriptFile(getHelperScriptFileName(helperScriptName, prependPrefix), scriptText);
  }

  @NotNull
  public static String getHelperScriptFileName(@NotNull String helperScriptName) {
    return getHelperScriptFileName(helperScriptName, true);
  }

  @NotNull
  public static String getHelperScriptFileName(@NotNull String helperScriptName, boolean needPrefix) {
    return (needPrefix ? IDE_HELPER_SCRIPT_PREFIX : "") + helperScriptName;
  }

  @NotNull
  public static String getHelperScriptFilePath(@NotNull String helperScriptName) {
    // Only computes the location and neither checks nor creates the file; for example run.php
    // gives the temp directory plus separator plus ide-run.php.
    return FileUtil.getTempDirectory() + File.separator + getHelperScriptFileName(helperScriptName);
  }
}
