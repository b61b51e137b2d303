/*
 * Drives the settings panel for a local PHP interpreter. Edits to the executable path, the
 * debugger extension path or the configuration options schedule a delayed request on
 * `myReloadAlarm`. That request resolves the binary, rewrites the path field to the resolved
 * location, and reruns phpinfo. The resolved binary lives in `myPhpBinary` and is shared by
 * `executeCommand`, `reloadPhpInfo` and `canReloadPhpInfo`. `reset` and `disposeUIResources`
 * detach the document listeners so that programmatic field changes schedule nothing.
 */
package com.jetbrains.php.config.interpreters;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.DocumentAdapter;
import com.intellij.util.Alarm;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.config.phpInfo.PhpInfoUtil;
import com.jetbrains.php.config.phpInfo.PhpNonPersistedInfo;
import com.jetbrains.php.run.PhpConfigurationOption;
import com.jetbrains.php.ui.ResultMessage;

import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;

import kotlin.Pair;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpLocalInterpreterComponent extends PhpInterpreterComponent {
  private static final Logger LOG = Logger.getInstance(PhpLocalInterpreterComponent.class);

  /**
   * Milliseconds, so 30 seconds, applied only when `executeCommand` runs without a progress
   * indicator.
   */
  private static final int TIMEOUT = 30000;

  private final DocumentAdapter myPathTextFieldListener = new DocumentAdapter() {
    @Override
    protected void textChanged(@NotNull final DocumentEvent e) {
      scheduleInfoComputation(true);
    }
  };

  private final DocumentAdapter myDebuggerPathTextFieldListener = new DocumentAdapter() {
    @Override
    protected void textChanged(@NotNull final DocumentEvent e) {
      scheduleInfoComputation(true);
    }
  };

  /**
   * Last binary resolved from the path field; null when the text does not resolve, which disables
   * `executeCommand` and `canReloadPhpInfo`.
   */
  @Nullable
  private transient VirtualFile myPhpBinary = null;
  @NotNull
  private final Alarm myReloadAlarm;
  @NotNull
  private final Disposable myDisposable = Disposer.newDisposable();
  private boolean myDisposed = false;

  protected PhpLocalInterpreterComponent(@NotNull Project project,
                                         @NotNull PhpSdkAdditionalData data,
                                         @NotNull String interpreterName) {
    super(project, data);
    // Bound to `myDisposable`, so disposing it in `disposeUIResources` cancels pending requests;
    // it must exist before `init` registers listeners that schedule on it.
    myReloadAlarm = new Alarm(myMainPanel, myDisposable);
    init(interpreterName);
  }

  @Override
  protected void init(@NotNull String interpreterName) {
    super.init(interpreterName);
    myPathTextField.getTextField().getDocument().addDocumentListener(myPathTextFieldListener);
    myDebuggerExtensionTextField.getTextField().getDocument().addDocumentListener(myDebuggerPathTextFieldListener);
    myOptionsComponent.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        scheduleInfoComputation(true);
      }
    });
    // Seeds persisted info from the cache but leaves non-persisted info null, so the `reset` that
    // follows still requests a full reload.
    myLastLoadedInfo = PhpInterpretersPhpInfoCacheImpl.getInstance(myProject).getPhpInfo(interpreterName);
    myLastLoadedNonPersistedInfo = null;
  }

  @Override
  @NlsSafe
  protected String getInterpreterPath(@NotNull String interpreterName,
                                      @NotNull PhpSdkAdditionalData additionalData,
                                      @NotNull PhpInterpreter interpreter) {
    return interpreter.getHomePath();
  }

  @NlsSafe
  @Override
  protected String getNewFullInterpreterPath() {
    return myPathTextField.getText();
  }

  /**
   * Each call cancels the pending request and queues a new one 200 ms out, so three keystrokes
   * typed within 200 ms produce one resolve-and-reload. `reload` is false only when `reset` found
   * both infos already loaded.
   */
  private void scheduleInfoComputation(boolean reload) {
    if (myDisposed) return;
    myReloadAlarm.cancelAllRequests();
    myReloadAlarm.addComponentRequest(() -> {
      myPhpBinary = PhpSdkType.getPhpBinary(myPathTextField.getText());
      if (myPhpBinary != null) {
        final String path = myPhpBinary.getPresentableUrl();
        // When the resolved path differs from the typed text, the field is replaced. Through the
        // document listener, that edit schedules one more pass, which finds the paths equal and
        // stops rewriting.
        if (StringUtil.isNotEmpty(path) && !FileUtil.pathsEqual(path, myPathTextField.getText())) {
          UIUtil.invokeAndWaitIfNeeded((Runnable)() -> myPathTextField.setText(path));
        }
        logFileUpdate(path);
      }
      else {
        logFileUpdate("null");
      }
      if (reload) {
        reloadInterpreter(myPhpBinary);
      }
      else {
        // No rerun of the binary here; the already loaded info is only pushed back to the UI.
        resetPhpInfo();
      }
    }, 200);
  }

  private void logFileUpdate(@NotNull String path) {
    LOG.debug("Binary file was updated: " + path + " (by " + myPathTextField.getText() + ")");
  }

  @Override
  @Nullable
  protected ProcessOutput executeCommand(@NotNull @Nls String title, @NotNull String arg) throws ExecutionException {
    // Without a resolved binary, nothing runs and callers get null.
    if (myPhpBinary != null) {
      final Ref<ProcessOutput> output = new Ref<>(null);
      final Ref<ExecutionException> ex = new Ref<>(null);
      // Runs under a cancellable modal progress dialog and blocks until it ends; the lambda cannot
      // throw checked exceptions, so any failure is parked in `ex` and rethrown on the calling
      // thread.
      ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
        GeneralCommandLine command = new GeneralCommandLine(myPhpBinary.getPath(), arg);
        try {
          final CapturingProcessHandler processHandler = new CapturingProcessHandler(command);
          final ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
          // With an indicator, the process runs until it exits or the user cancels; without one,
          // it is killed after `TIMEOUT`.
          output.set(indicator == null
                     ? processHandler.runProcess(TIMEOUT)
                     : processHandler.runProcessWithProgressIndicator(indicator));
        }
        catch (ExecutionException e) {
          ex.set(e);
        }
      }, title, true, myProject, myMainPanel);
      if (!ex.isNull()) {
        throw ex.get();
      }
      return output.get();
    }
    return null;
  }

  @NotNull
  public ResultMessage reloadInterpreter(final @Nullable VirtualFile phpBinary) {
    // A missing binary clears both loaded infos before the UI is reset, so stale data from a
    // previous path is never shown.
    if (phpBinary == null) {
      myLastLoadedInfo = null;
      myLastLoadedNonPersistedInfo = null;
      resetPhpInfo();
      return new ResultMessage(PhpBundle.message("validation.value.is.not.specified.or.invalid", "PHP executable"), MessageType.ERROR);
    }
    try {
      List<PhpConfigurationOption> options = getConfigurationOption();
      // Runs the binary with the current options and returns persisted and non-persisted info
      // together; both fields are replaced from this one result.
      final Pair<PhpInfo, PhpNonPersistedInfo> info = PhpInfoUtil.getWholePhpInfo(myProject, phpBinary.getPresentableUrl(), mySdkAdditionalData, options, myMainPanel);
      myLastLoadedInfo = info.getFirst();
      myLastLoadedNonPersistedInfo = info.getSecond();
      LOG.assertTrue(myLastLoadedInfo != null);
      LOG.debug("PHP Debugger was updated: " + myLastLoadedInfo.getDebuggers());
      resetPhpInfo();
      return new ResultMessage(PhpBundle.message("PhpInterpreterConfigurable.updated.phpinfo"), MessageType.INFO);
    }
    catch (ExecutionException | InterruptedException e) {
      LOG.debug(e.getMessage());
      myLastLoadedInfo = null;
      myLastLoadedNonPersistedInfo = null;
      resetPhpInfo();
      // Falls back to the generic bundle text when the exception carries no message.
      return new ResultMessage(StringUtil.notNullize(e.getMessage(), PhpBundle.message("PhpInterpreterConfigurable.can.not.updated.phpinfo")),
                               MessageType.ERROR);
    }
  }

  @NotNull
  @Override
  protected ResultMessage reloadPhpInfo() {
    return reloadInterpreter(myPhpBinary);
  }

  @Override
  protected boolean canReloadPhpInfo() {
    // Reloading is offered only after every pending request has run and a binary was resolved.
    return myReloadAlarm.isEmpty() && myPhpBinary != null;
  }

  @NotNull
  @Override
  protected @NlsSafe String getPresentableInterpreterPath(@NotNull String interpreterName,
                                                          @NotNull PhpSdkAdditionalData additionalData,
                                                          @NotNull PhpInterpreter interpreter) {
    // A null home path becomes an empty string before separators are converted to the platform's
    // form.
    return FileUtil.toSystemDependentName(StringUtil.notNullize(getInterpreterPath(interpreterName, additionalData, interpreter)));
  }

  @Override
  public void reset(@NotNull String interpreterName, @NotNull PhpSdkAdditionalData additionalData, @NotNull PhpInterpreter interpreter) {
    // Listeners come off before the parent refills the fields; otherwise each programmatic
    // `setText` would queue its own reload.
    myPathTextField.getTextField().getDocument().removeDocumentListener(myPathTextFieldListener);
    myDebuggerExtensionTextField.getTextField().getDocument().removeDocumentListener(myDebuggerPathTextFieldListener);
    super.reset(interpreterName, additionalData, interpreter);
    myDebuggerExtensionTextField.getTextField().getDocument().addDocumentListener(myDebuggerPathTextFieldListener);
    myPathTextField.getTextField().getDocument().addDocumentListener(myPathTextFieldListener);
    // Deferred to the UI thread after listeners return; a full reload is forced when either info
    // is missing, otherwise cached data is only redisplayed.
    UIUtil.invokeLaterIfNeeded(() -> scheduleInfoComputation(myLastLoadedInfo == null || myLastLoadedNonPersistedInfo == null));
  }

  @Override
  public void disposeUIResources() {
    myPathTextField.getTextField().getDocument().removeDocumentListener(myPathTextFieldListener);
    myDebuggerExtensionTextField.getTextField().getDocument().removeDocumentListener(myDebuggerPathTextFieldListener);
    // Set before disposal so late listener or `reset` calls return early instead of touching the
    // disposed alarm.
    myDisposed = true;
    Disposer.dispose(myDisposable);
    super.disposeUIResources();
  }
}
