/*
 * Runs a PHP extract-method refactoring on the selection in the currently selected text editor as
 * a playback script command, then checks whether the refactoring increased the number of
 * error-level highlights. The work is posted to the event dispatch thread with invokeLater, and
 * _execute returns at once with a promise built from an ActionCallback that the posted task later
 * resolves or rejects. The error count is taken before the refactoring and compared again when the
 * daemon reports a finished pass, through a listener on the project message bus.
 * ExtractMethodConfigurator supplies the refactoring settings without any user input.
 */
package org.jetbrains.php.performanceTesting;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerImpl;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.playback.PlaybackContext;
import com.intellij.openapi.ui.playback.commands.AbstractCommand;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.Disposer;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.performancePlugin.utils.ActionCallbackProfilerStopper;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodCodeFragment;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodHandler;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodSettings;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class PhpExtractMethodCommand extends AbstractCommand {

  /**
   * Prefix that identifies this command in a playback script.
   */
  public static final String PREFIX = "%phpExtractMethod";

  /**
   * Both arguments are passed unchanged to AbstractCommand.
   */
  public PhpExtractMethodCommand(@NotNull String text, int line) {
    super(text, line);
  }

  @NotNull
  @Override
  protected Promise<Object> _execute(@NotNull PlaybackContext playbackContext) {
    final Project project = playbackContext.getProject();
    // Only the posted task resolves or rejects this callback, so the returned promise stays
    // pending until that task has run.
    final ActionCallback actionCallback = new ActionCallbackProfilerStopper();
    // Editor lookup, PSI access and the refactoring all run here on the event dispatch thread,
    // after _execute has already returned.
    ApplicationManager.getApplication().invokeLater(
      () -> {
        final Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
        if (editor != null) {
          // The PSI file is found through the editor's document, and a null result rejects the
          // callback below.
          PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
          if (psiFile != null) {
            // Only ERROR-level highlights count here. Warnings added by the refactoring do not
            // fail the run.
            int errorsBefore = DaemonCodeAnalyzerImpl.getHighlights(editor.getDocument(), HighlightSeverity.ERROR, project).size();
            // The refactoring runs before the listener is registered, and errorsBefore is read
            // first so the baseline holds only errors that existed before the code changed.
            new ExtractMethodConfigurator(project).invoke(project, editor, psiFile, false);
            // This is the parent of the bus connection, so disposing it in daemonFinished removes
            // the listener and the check happens on the first finished pass only.
            Disposable listenerDisposable = Disposer.newDisposable();
            MessageBusConnection busConnection = project.getMessageBus().connect(listenerDisposable);
            busConnection.subscribe(DaemonCodeAnalyzer.DAEMON_EVENT_TOPIC,
                                    new DaemonCodeAnalyzer.DaemonListener() {
                                      @Override
                                      public void daemonFinished() {
                                        // For example, 2 errors before and 3 after makes 3 > 2
                                        // true and throws, while an equal or lower count passes
                                        // silently.
                                        int errorsAfter =
                                          DaemonCodeAnalyzerImpl.getHighlights(editor.getDocument(), HighlightSeverity.ERROR, project).size();
                                        // Disposal happens before the comparison, so the listener
                                        // is removed even when the exception is thrown.
                                        Disposer.dispose(listenerDisposable);
                                        if (errorsAfter > errorsBefore) {
                                          throw new RuntimeException("Errors are found after refactoring");
                                        }
                                      }
                                    });
            // The callback completes right after the refactoring is invoked, not after the error
            // check. A failure found later does not reject this promise.
            actionCallback.setDone();
          }
          else {
            // Reject, if PsiFile is null
            actionCallback.reject("PSI file is null");
          }
        }
        else {
          // Reject, if editor is null
          actionCallback.reject("Editor is null");
        }
      });
    //noinspection unchecked
    return Promises.toPromise(actionCallback);
  }

  /**
   * Extract-method handler whose settings step is replaced with fixed batch-mode settings.
   */
  private static class ExtractMethodConfigurator extends PhpExtractMethodHandler {
    /**
     * Project passed on to getSettingsForBatchMode.
     */
    private final Project myProject;

    private ExtractMethodConfigurator(Project project) {
      myProject = project;
    }

    /**
     * Forwards the fragment and its input and output variable sets from the handler unchanged.
     */
    @Override
    protected PhpExtractMethodSettings getSettings(@NotNull PhpExtractMethodCodeFragment fragment,
                                                   @NotNull Set<PhpPsiElement> inputVariables,
                                                   @NotNull Set<PhpPsiElement> outputVariables) {
      // This runs in batch mode with the extracted method named "dummy", so no dialog is shown
      // during playback.
      return getSettingsForBatchMode(myProject, Collections.singleton("dummy"), false, fragment, inputVariables, outputVariables);
    }
  }
}
