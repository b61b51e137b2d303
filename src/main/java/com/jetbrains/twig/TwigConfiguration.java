/*
 * Holds a project's Twig lexer delimiter settings, which the platform persists to twig.xml, and
 * can reparse every Twig file when they change. loadState and resetFormState both go through
 * doApplyState, which stores the new TwigLexerProperties. Only resetFormState, on a component that
 * has a project, then queues a cancellable background task that reparses Twig files in batches on
 * the event thread. getState falls back to TwigLexerProperties.DEFAULT until a state is set, and
 * getInstance returns either the project service or a shared instance with no project.
 */
package com.jetbrains.twig;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.ui.AppUIUtil;
import com.intellij.util.xmlb.annotations.Attribute;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(
  name = "TwigConfiguration",
  storages = @Storage("twig.xml")
)
public class TwigConfiguration implements PersistentStateComponent<TwigConfiguration.TwigLexerProperties> {

  /**
   * Returned by getInstance for a null project; with no project, doApplyState never queues a
   * reparse, so setting state here only changes the stored value.
   */
  private static final TwigConfiguration DEFAULT_INSTANCE = new TwigConfiguration(null);

  @Nullable
  private final Project myProject;
  @Nullable
  private TwigLexerProperties myState;

  public TwigConfiguration(@Nullable Project project) {
    myProject = project;
  }

  @Override
  @NotNull
  public TwigLexerProperties getState() {
    // Never returns null: until a state is set, callers get the shared DEFAULT object itself
    // rather than a copy.
    return myState == null ? TwigLexerProperties.DEFAULT : myState;
  }

  @Override
  public void loadState(@NotNull final TwigLexerProperties state) {
    // The platform calls this when it reads twig.xml; the state is stored without reparsing any
    // files.
    doApplyState(state, false);
  }

  public void resetFormState(TwigLexerProperties state) {
    // Stores the state and, if this component has a project, queues a reparse of all Twig files.
    doApplyState(state, true);
  }

  private void doApplyState(TwigLexerProperties state, boolean reloadFilesIfChanged) {
    // Set before the task is queued, so the reparse always runs after the new state is in place.
    myState = state;

    if (reloadFilesIfChanged && myProject != null) {
      // The third argument makes the task cancellable; run() checks the indicator between batches.
      final Task task = new Task.Backgroundable(myProject,
                                                TwigBundle.message("reparsing.twig.files"), true) {

        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          // Determinate mode, so the setFraction calls below show progress.
          indicator.setIndeterminate(false);
          // Index lookups need read access, hence the read action; allScope also covers files
          // outside the project content.
          Collection<VirtualFile> files = ReadAction.compute(
                  () -> FileTypeIndex.getFiles(TwigFileType.INSTANCE, GlobalSearchScope.allScope(getProject())));
          VirtualFile[] filesArray = files.toArray(VirtualFile.EMPTY_ARRAY);

          // reparse the files in batches on the EDT
          int part = 20;
          int i;
          // Checks cancellation and project disposal before each batch, and i advances inside the
          // body. With 45 files and part 20, the batches hold 20, 20 and 5 files, at fractions 0,
          // 20/45 and 40/45.
          for (i = 0; i < filesArray.length && !indicator.isCanceled() && !getProject().isDisposed(); ) {
            indicator.setFraction((double)i/filesArray.length);
            VirtualFile[] sub = new VirtualFile[Math.min(part, filesArray.length - i)];
            System.arraycopy(filesArray, i, sub, 0, sub.length);
            i += sub.length;

            // invokeAndWait blocks this background thread until the batch is reparsed on the event
            // thread, so only one batch waits there at a time.
            ApplicationManager.getApplication().invokeAndWait(() -> PsiDocumentManager.getInstance(getProject()).
                    reparseFiles(Arrays.asList(sub), true));
          }
          assert indicator.isCanceled() || i == filesArray.length;
        }
      };

      // Queued later from the event thread, and only while the project is still alive.
      AppUIUtil.invokeLaterIfProjectAlive(myProject, () -> task.queue());
    }
  }

  /**
   * A null project gets the shared DEFAULT_INSTANCE; otherwise the component registered as a
   * project service.
   */
  public static TwigConfiguration getInstance(@Nullable Project project) {
    if (project == null) {
      return DEFAULT_INSTANCE;
    }
    return project.getService(TwigConfiguration.class);
  }

  public static class TwigLexerProperties {
    @NotNull private String myBlockStartDelimiter;
    @NotNull private String myBlockEndDelimiter;
    @NotNull private String myDocStartDelimiter;
    @NotNull private String myDocEndDelimiter;
    @NotNull private String myVariableStartDelimiter;
    @NotNull private String myVariableEndDelimiter;

    /**
     * Stock Twig delimiters, also used by the no-argument constructor.
     */
    public final static TwigLexerProperties DEFAULT = new TwigLexerProperties("{%", "%}", "{#", "#}", "{{", "}}");

    /**
     * The no-argument constructor used by XML deserialization starts from the DEFAULT values, so
     * any attribute missing from twig.xml keeps its default.
     */
    public TwigLexerProperties() {
      this(DEFAULT.myBlockStartDelimiter, DEFAULT.myBlockEndDelimiter, DEFAULT.myDocStartDelimiter, DEFAULT.myDocEndDelimiter,
           DEFAULT.myVariableStartDelimiter, DEFAULT.myVariableEndDelimiter);
    }

    /**
     * The print delimiters fill the variable fields.
     */
    public TwigLexerProperties(@NotNull final String textBlockStart,
                               @NotNull final String textBlockEnd,
                               @NotNull final String docStartDelimiter,
                               @NotNull final String docEndDelimiter,
                               @NotNull final String printStartDelimiter,
                               @NotNull final String printEndDelimiter) {
      myBlockStartDelimiter = textBlockStart;
      myBlockEndDelimiter = textBlockEnd;
      myDocStartDelimiter = docStartDelimiter;
      myDocEndDelimiter = docEndDelimiter;
      myVariableStartDelimiter = printStartDelimiter;
      myVariableEndDelimiter = printEndDelimiter;
    }

    @Attribute("startBlockDelimiter")
    @NotNull
    public String getBlockStartDelimiter() {
      return myBlockStartDelimiter;
    }

    @Attribute("endBlockDelimiter")
    @NotNull
    public String getBlockEndDelimiter() {
      return myBlockEndDelimiter;
    }

    @Attribute("startDocDelimiter")
    @NotNull
    public String getDocStartDelimiter() {
      return myDocStartDelimiter;
    }

    public void setDocStartDelimiter(@NotNull final String docStartDelimiter) {
      myDocStartDelimiter = docStartDelimiter;
    }

    @Attribute("endDocDelimiter")
    @NotNull
    public String getDocEndDelimiter() {
      return myDocEndDelimiter;
    }

    public void setDocEndDelimiter(@NotNull final String docEndDelimiter) {
      myDocEndDelimiter = docEndDelimiter;
    }

    @Attribute("startVariableDelimiter")
    @NotNull
    public String getVariableStartDelimiter() {
      return myVariableStartDelimiter;
    }

    @Attribute("endVariableDelimiter")
    @NotNull
    public String getVariableEndDelimiter() {
      return myVariableEndDelimiter;
    }

    public void setVariableStartDelimiter(@NotNull final String variableStartDelimiter) {
      myVariableStartDelimiter = variableStartDelimiter;
    }

    public void setVariableEndDelimiter(@NotNull final String variableEndDelimiter) {
      myVariableEndDelimiter = variableEndDelimiter;
    }

    public void setBlockStartDelimiter(@NotNull final String blockStartDelimiter) {
      this.myBlockStartDelimiter = blockStartDelimiter;
    }

    public void setBlockEndDelimiter(@NotNull final String blockEndDelimiter) {
      this.myBlockEndDelimiter = blockEndDelimiter;
    }

    /**
     * Compares all six delimiters, so separately built instances with the same values are equal;
     * hashCode uses the same fields.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      TwigLexerProperties that = (TwigLexerProperties)o;
      return Objects.equals(myBlockStartDelimiter, that.myBlockStartDelimiter) &&
             Objects.equals(myBlockEndDelimiter, that.myBlockEndDelimiter) &&
             Objects.equals(myDocStartDelimiter, that.myDocStartDelimiter) &&
             Objects.equals(myDocEndDelimiter, that.myDocEndDelimiter) &&
             Objects.equals(myVariableStartDelimiter, that.myVariableStartDelimiter) &&
             Objects.equals(myVariableEndDelimiter, that.myVariableEndDelimiter);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myBlockStartDelimiter, myBlockEndDelimiter, myDocStartDelimiter, myDocEndDelimiter, myVariableStartDelimiter,
                          myVariableEndDelimiter);
    }

  }
}
