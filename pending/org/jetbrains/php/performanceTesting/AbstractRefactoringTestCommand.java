/*
 * Shared helpers for playback commands that test PHP refactorings: listing the project's PHP
 * files, opening a file in an editor from a non-EDT thread, waiting for the highlighting daemon to
 * finish a file, counting its highlights at warning level or above, and undoing edits. getEditor
 * supplies the Editor whose document countProjectErrors reads. waitTillAnalysisIsDone should come
 * before counting so the highlights are complete. rollBackChanges reverts edits through the undo
 * manager. InputArgs turns the command's space-separated numeric arguments into fields.
 */
package org.jetbrains.php.performanceTesting;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx;
import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerImpl;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.impl.UndoManagerImpl;
import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.playback.PlaybackContext;
import com.intellij.openapi.ui.playback.commands.AbstractCommand;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.concurrency.FutureResult;
import com.jetbrains.performancePlugin.utils.ActionCallbackProfilerStopper;
import com.jetbrains.php.lang.PhpFileType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractRefactoringTestCommand extends AbstractCommand {
  protected ActionCallback profilerStopper = new ActionCallbackProfilerStopper();

  protected Random random;

  /**
   * Upper bound for waitTillAnalysisIsDone; when it passes, the wait ends with a log line, not an
   * exception.
   */
  private static final int SECONDS_TO_WAIT_ANALYSE = 60;

  private static final Logger LOG = Logger.getInstance(AbstractRefactoringTestCommand.class);

  /**
   * Highlights below WARNING, such as weak warnings and information, are left out of
   * countProjectErrors.
   */
  public static final HighlightSeverity MIN_SEVERITY = HighlightSeverity.WARNING;

  public AbstractRefactoringTestCommand(@NotNull String text, int line) {
    super(text, line);
  }

  /**
   * The index lookup runs inside a read action and covers project scope only, so library files are
   * excluded; the result is copied into a fresh ArrayList.
   */
  protected List<VirtualFile> getPhpFiles(@NotNull PlaybackContext context) {
    return ReadAction.compute(() -> new ArrayList<>(FileTypeIndex.getFiles(PhpFileType.INSTANCE,
                                                                           GlobalSearchScope.projectScope(context.getProject()))));
  }


  protected Editor getEditor(Project project, VirtualFile file) {
    FutureResult<Editor> openFileEditorFuture = new FutureResult<>();
    // openFile and getSelectedTextEditor must run on the EDT, so they are queued with invokeLater
    // while this thread blocks on the future. Called from the EDT itself, get() would wait for a
    // task queued behind the current one and never return.
    ApplicationManager.getApplication().invokeLater(() -> {
      FileEditorManager.getInstance(project).openFile(file, true);
      // Whatever editor is selected after the open with focus; this is null if that editor is not
      // a text editor.
      openFileEditorFuture.set(FileEditorManager.getInstance(project).getSelectedTextEditor());
    });
    try {
      return openFileEditorFuture.get();
    }
    catch (InterruptedException | ExecutionException e) {
      // On interruption or failure the error is logged and the method returns null.
      LOG.error(e);
    }
    return null;
  }

  /**
   * Counts only the given editor's document, inside a read action, at MIN_SEVERITY or above.
   */
  protected int countProjectErrors(Editor editor, Project project) {
    return ReadAction.compute(() -> {
      return DaemonCodeAnalyzerImpl.getHighlights(editor.getDocument(), MIN_SEVERITY, project).size();
    });
  }

  /**
   * Performs one undo for each open editor whose file equals psiFile's virtual file, each on the
   * EDT through invokeAndWait. With two such editors open, two undo steps are taken.
   */
  protected static void rollBackChanges(@NotNull Project project, @NotNull PsiFile psiFile) {
    FileEditor[] editors =
      WriteAction.computeAndWait(() -> FileEditorManager.getInstance(project).getEditors(psiFile.getVirtualFile()));
    // Undo without confirmation prompts, then restore the previous setting
    boolean defaultNeverAskUser = UndoManagerImpl.ourNeverAskUser;
    // ourNeverAskUser is a static flag shared by the whole application, so its old value is saved
    // before and written back after the undos.
    UndoManagerImpl.ourNeverAskUser = true;
    Arrays.stream(editors)
      .filter(editor -> Objects.equals(editor.getFile(), psiFile.getVirtualFile()))
      .forEach(editor -> ApplicationManager.getApplication().invokeAndWait(() -> {
        UndoManager.getInstance(project).undo(editor);
      }));
    UndoManagerImpl.ourNeverAskUser = defaultNeverAskUser;
  }

  /**
   * Blocks until the daemon reports that error analysis of psiFile is finished, or until the
   * timeout. If analysis finished before the listener was connected, no further event arrives and
   * the call waits the full 60 seconds.
   */
  protected void waitTillAnalysisIsDone(PsiFile psiFile, Project project) {
    final CountDownLatch fileAnalysisLatch = new CountDownLatch(1);
    final Disposable fileAnalysisDisposable = Disposer.newDisposable();
    project.getMessageBus().connect(fileAnalysisDisposable).subscribe(
      DaemonCodeAnalyzer.DAEMON_EVENT_TOPIC, new DaemonCodeAnalyzer.DaemonListener() {
        @Override
        public void daemonFinished(@NotNull Collection<? extends FileEditor> incomingFileEditors) {
          if (((DaemonCodeAnalyzerEx)DaemonCodeAnalyzer.getInstance(project)).isErrorAnalyzingFinished(psiFile)) {
            fileAnalysisLatch.countDown();
            // Disposing the connection unsubscribes the listener, so later daemon events no longer
            // reach it.
            Disposer.dispose(fileAnalysisDisposable);
          }
        }
      });

    try {
      // A timeout only logs the file path; the method then returns normally.
      if (!fileAnalysisLatch.await(SECONDS_TO_WAIT_ANALYSE, TimeUnit.SECONDS)) {
        LOG.info("Await timeout occurred in file " + psiFile.getVirtualFile().getPath());
      }
    }
    catch (InterruptedException e) {
      // The interruption is rethrown as an unchecked exception carrying only its message.
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * Parses "files entries [seed]". For "5 10 42" the fields become 5, 10 and 42. For a single
   * token such as "5", nothing is set and every field stays 0. A non-numeric token, or an empty
   * one left by a double space, throws NumberFormatException.
   */
  static class InputArgs {
    public int numFilesToWalk;
    public int numEntriesToWalk;
    public int randomSeed;

    InputArgs(String rawInput) {
      String[] filesAndRepeat = rawInput.split(" ");
      if (filesAndRepeat.length > 1) {
        numFilesToWalk = Integer.parseInt(filesAndRepeat[0]);
        numEntriesToWalk = Integer.parseInt(filesAndRepeat[1]);
      }
      if (filesAndRepeat.length > 2) {
        randomSeed = Integer.parseInt(filesAndRepeat[2]);
      }
    }

    public int getNumFilesToWalk() {
      return numFilesToWalk;
    }

    public int getNumEntriesToWalk() {
      return numEntriesToWalk;
    }

    public int getRandomSeed() {
      return randomSeed;
    }
  }

}
