// Stand-in for the IDE platform's CommonRefactoringUtil: error messages of refactorings and the read-only check.
package com.intellij.refactoring.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Consumer;

public final class CommonRefactoringUtil {
  /** Where shown errors go; without a screen they are printed to the error stream. */
  private static volatile Consumer<String> ourErrorSink = message -> System.err.println(message);

  private CommonRefactoringUtil() { }

  /** Sets where shown refactoring errors go; returns the previous sink. */
  public static Consumer<String> setErrorSink(@NotNull Consumer<String> sink) {
    Consumer<String> previous = ourErrorSink;
    ourErrorSink = sink;
    return previous;
  }

  public static void showErrorMessage(@Nullable String title, @NotNull String message, @Nullable String helpId, @Nullable Project project) {
    if (ApplicationManager.getApplication().isUnitTestMode()) throw new RuntimeException(message);
    // Never opens a dialog, even with a screen, while the platform shows an error dialog here.
    ourErrorSink.accept((title == null || title.isEmpty() ? "" : title + ": ") + message);
  }

  public static void showErrorHint(@NotNull Project project, @Nullable Editor editor, @NotNull String message, @NotNull String title,
                                   @Nullable String helpId) {
    if (ApplicationManager.getApplication().isUnitTestMode()) throw new RefactoringErrorHintException(message);
    // The platform shows a hint in the editor, or a dialog when there is none; this stub only
    // sends the text to the sink.
    ourErrorSink.accept((title.isEmpty() ? "" : title + ": ") + message);
  }

  public static boolean checkReadOnlyStatus(@NotNull PsiElement element) {
    return checkReadOnlyStatus(element.getProject(), Collections.singletonList(element), false);
  }

  public static boolean checkReadOnlyStatus(@NotNull Project project, @NotNull PsiElement element) {
    return checkReadOnlyStatus(project, Collections.singletonList(element), true);
  }

  public static boolean checkReadOnlyStatus(@NotNull Project project, PsiElement @NotNull ... elements) {
    return checkReadOnlyStatus(project, java.util.Arrays.asList(elements), true);
  }

  public static boolean checkReadOnlyStatus(@NotNull Project project, @NotNull Collection<? extends PsiElement> elements, boolean notifyOnFail) {
    return check(project, elements, false, notifyOnFail);
  }

  public static boolean checkReadOnlyStatusRecursively(@NotNull Project project, @NotNull Collection<? extends PsiElement> elements) {
    return check(project, elements, true, false);
  }

  public static boolean checkReadOnlyStatusRecursively(@NotNull Project project, @NotNull Collection<? extends PsiElement> elements,
                                                       boolean notifyOnFail) {
    return check(project, elements, true, notifyOnFail);
  }

  private static boolean check(Project project, Collection<? extends PsiElement> elements, boolean recursively, boolean notifyOnFail) {
    for (PsiElement element : elements) {
      VirtualFile file = fileOf(element);
      // Only reads the writable flag, while the platform asks its read-only status handler, which
      // may make files writable first.
      boolean writable = file == null ? element.isWritable() : file.isWritable();
      if (!writable) {
        if (notifyOnFail) {
          showErrorMessage("Cannot modify", "File " + (file == null ? element : file.getPath()) + " is read-only", null, project);
        }
        return false;
      }
      if (recursively && element instanceof PsiDirectory) {
        for (PsiElement child : element.getChildren()) {
          if (!check(project, Collections.singletonList(child), true, notifyOnFail)) return false;
        }
      }
    }
    return true;
  }

  private static @Nullable VirtualFile fileOf(PsiElement element) {
    if (element instanceof PsiDirectory) return ((PsiDirectory)element).getVirtualFile();
    PsiFile file = element instanceof PsiFile ? (PsiFile)element : element.getContainingFile();
    return file == null ? null : file.getVirtualFile();
  }

  /** Thrown to stop a refactoring with a message for the user. */
  public static class RefactoringErrorHintException extends RuntimeException {
    public RefactoringErrorHintException(@NotNull String message) {
      super(message);
    }
  }
}
