// Stand-in for the IDE platform's LanguageConsoleBuilder: builds a language console attached to a process.
package com.intellij.execution.console;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.BiFunction;

public class LanguageConsoleBuilder {
  private ProcessHandler myProcessHandler;
  private BaseConsoleExecuteActionHandler myExecuteActionHandler;
  private String myHistoryType;
  private boolean myOneLineInput;
  private String myProcessInputStateKey;
  private BiFunction<? super VirtualFile, ? super Project, ? extends PsiFile> myPsiFileFactory;

  public @NotNull LanguageConsoleBuilder processHandler(@NotNull ProcessHandler processHandler) {
    myProcessHandler = processHandler;
    return this;
  }

  public @NotNull LanguageConsoleBuilder initActions(@NotNull BaseConsoleExecuteActionHandler executeActionHandler, @NotNull String historyType) {
    myExecuteActionHandler = executeActionHandler;
    myHistoryType = historyType;
    return this;
  }

  public @NotNull LanguageConsoleBuilder oneLineInput(boolean oneLineInput) {
    myOneLineInput = oneLineInput;
    return this;
  }

  public @NotNull LanguageConsoleBuilder processInputStateKey(@Nullable String key) {
    myProcessInputStateKey = key;
    return this;
  }

  public @NotNull LanguageConsoleBuilder psiFileFactory(@NotNull BiFunction<? super VirtualFile, ? super Project, ? extends PsiFile> factory) {
    myPsiFileFactory = factory;
    return this;
  }

  /**
   * build ignores the execute handler, history type and one-line flag, which the platform's
   * builder uses to set up the console's execute action.
   */
  public @NotNull LanguageConsoleView build(@NotNull Project project, @NotNull Language language) {
    BiFunction<? super VirtualFile, ? super Project, ? extends PsiFile> factory = myPsiFileFactory;
    if (factory == null) {
      factory = (file, p) -> com.intellij.psi.PsiManager.getInstance(p).findFile(file);
    }
    LanguageConsoleImpl console = new LanguageConsoleImpl(project, language.getDisplayName() + " Console", factory);
    if (myProcessHandler != null) {
      console.attachToProcess(myProcessHandler);
    }
    return console;
  }
}
