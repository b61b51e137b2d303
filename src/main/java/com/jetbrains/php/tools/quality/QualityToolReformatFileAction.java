/*
 * Runs an external PHP quality tool that rewrites a file on disk, then refreshes that file in the
 * IDE. invoke saves the editor document and asks the subclass for an inspection, a configuration,
 * a working directory and options. It then starts the tool in one of three ways: the tool path as
 * its own executable, or the tool path as a script through the configured PHP interpreter, which
 * may be local or remote. Each started process gets a MyProcessAdapter. When the process ends, the
 * adapter reloads the file from disk. Nothing runs in an untrusted project.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.ide.impl.TrustedProjects;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.commandLine.PhpCommandSettingsBuilder;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.config.interpreters.PhpSdkFileTransfer;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class QualityToolReformatFileAction<T> implements IntentionAction {
  protected static final Logger LOG = Logger.getInstance(QualityToolReformatFileAction.class);

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    // In an untrusted project the action only logs and returns, so no external process is started.
    if (!TrustedProjects.isTrusted(project)) {
      LOG.info("Reformat action with Quality Tools in untrusted project is prohibited");
      return;
    }

    final VirtualFile virtualFile = file.getVirtualFile();
    final FileDocumentManager documentManager = FileDocumentManager.getInstance();
    final Document document = documentManager.getDocument(virtualFile);
    if (document != null) {
      // The tool reads and rewrites the file on disk, so unsaved editor text is written out first.
      documentManager.saveDocument(document);

      // A null inspection or a null configuration ends the action silently.
      final T inspection = getInspection(project, file);
      if (inspection != null) {
        final QualityToolConfiguration settings = getCurrentConfiguration(project);
        if (settings != null) {
          final String workDirectory = getWorkingDir(project, inspection);
          final List<String> options = getOptions(virtualFile, inspection, project);
          String toolPath = getToolPath(settings);
          // A local configuration runs the tool path directly; otherwise the interpreter named by
          // getInterpreterId decides how the tool is run.
          if (settings.isLocal()) {
            runLocalQuickFix(virtualFile, workDirectory, options, toolPath);
          }
          else {
            runRemoteQuickFix(project, virtualFile, settings.getInterpreterId(), workDirectory, options, toolPath);
          }
        }
      }
    }
  }

  /**
   * isAvailable uses this hook too, so an override changes both whether the action is offered and
   * what gets executed.
   */
  protected String getToolPath(QualityToolConfiguration settings) {
    return settings.getToolPath();
  }

  /**
   * The process runs asynchronously, and startNotify begins delivering its events to the listener.
   * A failure to start is only logged.
   */
  private static void runLocalQuickFix(VirtualFile virtualFile, String workDirectory, List<String> options, String toolPath) {
    GeneralCommandLine cmd = new GeneralCommandLine();
    cmd.setExePath(toolPath);
    cmd.addParameters(options);
    cmd.setWorkDirectory(workDirectory);

    QualityToolProcessCreator.logProcessStart(cmd.getExePath(), workDirectory, true, ArrayUtil.toStringArray(options));
    try {
      OSProcessHandler processHandler = new OSProcessHandler(cmd);
      processHandler.addProcessListener(new MyProcessAdapter(virtualFile, processHandler));
      processHandler.startNotify();
    }
    catch (ExecutionException e) {
      LOG.warn("Can not execute " + toolPath + " with parameters: " + cmd.getPreparedCommandLine(), e);
    }
  }

  /**
   * Returns without running anything if the remote manager, the interpreter data or the
   * interpreter cannot be found. A remote interpreter gets a PHP command built with a path mapper.
   * A local interpreter runs its PHP executable with the tool path as the first argument.
   */
  private void runRemoteQuickFix(@NotNull Project project,
                                 @NotNull VirtualFile virtualFile,
                                 @Nullable String interpreterId,
                                 String workDirectory,
                                 List<String> options,
                                 String toolPath) {

    final PhpRemoteInterpreterManager manager = PhpRemoteInterpreterManager.getInstance();
    if (manager == null) return;

    final PhpSdkAdditionalData additionalData = PhpInterpretersManagerImpl.getInstance(project).findInterpreterDataById(interpreterId);

    if (additionalData == null) return;

    PhpInterpreter interpreter = PhpInterpretersManagerImpl.getInstance(project).findInterpreterById(interpreterId);
    if (interpreter == null) return;

    if (interpreter.isRemote()) {
      final PhpCommandSettings command;
      try {
        command = PhpCommandSettingsBuilder.create(toolPath, manager.createPathMapper(project, additionalData), additionalData);
      }
      catch (ExecutionException e) {
        LOG.warn("Couldn't create PHP command with remote interpreter");
        return;
      }

      // Options are not added here; the subclass must put them, and the working directory, into
      // the command.
      fillArguments(options, command, workDirectory);
      PhpSdkFileTransfer.getSdkFileTransfer(additionalData).updateCommand(command);

      QualityToolProcessCreator.logProcessStart(toolPath, workDirectory, ArrayUtil.toStringArray(options));
      final GeneralCommandLine commandLine = command.createGeneralCommandLine();

      // The remote process handler is created in a later UI-thread event, after invoke has
      // returned.
      ApplicationManager.getApplication().invokeLater(() -> {
        try {
          ProcessHandler processHandler = manager.getRemoteProcessHandler(project, additionalData, commandLine, true);
          processHandler.addProcessListener(new MyProcessAdapter(virtualFile, processHandler));
          processHandler.startNotify();
        }
        catch (Exception exception) {
          // Any exception from creating or starting the remote handler is caught and logged, not
          // only ExecutionException.
          LOG.warn("Can not execute PHP CS Fixer with parameters: " + commandLine.getPreparedCommandLine(), exception);
        }
      });
    }
    else {
      GeneralCommandLine cl = new GeneralCommandLine();
      // An empty or null working directory leaves the command line's default in place.
      if (StringUtil.isNotEmpty(workDirectory)) {
        cl.setWorkDirectory(workDirectory);
      }
      String executable = interpreter.getPathToPhpExecutable();
      if (executable != null) {
        cl.setExePath(executable);
        cl.addParameter(toolPath);
        cl.addParameters(options);
      }

      QualityToolProcessCreator.logProcessStart(toolPath, workDirectory, options.toArray(String[]::new));

      try {
        final OSProcessHandler processHandler = new OSProcessHandler(cl);
        processHandler.addProcessListener(new MyProcessAdapter(virtualFile, processHandler));
        processHandler.startNotify();
      }
      catch (ExecutionException e) {
        LOG.warn("Can not execute " + toolPath + " with parameters: " + cl.getPreparedCommandLine(), e);
      }
    }
  }

  @Override
  public boolean startInWriteAction() {
    // The platform runs invoke inside a write action.
    return true;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    QualityToolConfiguration configuration = getCurrentConfiguration(project);
    return configuration != null && StringUtil.isNotEmpty(getToolPath(configuration));
  }

  /**
   * May return null; both invoke and isAvailable handle that.
   */
  protected abstract QualityToolConfiguration getCurrentConfiguration(@NotNull Project project);

  protected abstract void fillArguments(List<String> options, PhpCommandSettings command, String workDirectory);

  @Nullable
  protected String getWorkingDir(@NotNull final Project project, @NotNull final T inspection) {
    return project.getBasePath();
  }

  @Nullable
  protected abstract T getInspection(@NotNull final Project project, PsiFile file);

  @NotNull
  protected abstract List<String> getOptions(@NotNull final VirtualFile virtualFile,
                                             @NotNull final T inspection,
                                             @NotNull Project project);

  /**
   * Reloads the changed file once the tool exits, then unregisters itself from its handler.
   */
  public static final class MyProcessAdapter extends ProcessAdapter {
    @NotNull
    private final VirtualFile myVirtualFile;
    private final ProcessHandler myProcessHandler;

    private MyProcessAdapter(@NotNull VirtualFile virtualFile, ProcessHandler processHandler) {
      myVirtualFile = virtualFile;
      myProcessHandler = processHandler;
    }

    @Override
    public void processTerminated(@NotNull ProcessEvent event) {
      // Marks only this file dirty and refreshes it asynchronously, non-recursively, so the editor
      // picks up the tool's rewrite.
      VfsUtil.markDirtyAndRefresh(true, false, false, myVirtualFile);
      myProcessHandler.removeProcessListener(this);
    }
  }
}
