// Stand-in for the IDE platform's RefactoringBundle (messages/RefactoringBundle.properties of the stand-in).
package com.intellij.refactoring;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class RefactoringBundle extends DynamicBundle {
  private static final RefactoringBundle INSTANCE = new RefactoringBundle();

  private RefactoringBundle() { super("messages.RefactoringBundle"); }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) { return INSTANCE.getMessage(key, params); }

  public static @NotNull String getCannotRefactorMessage(@NotNull String message) {
    return message("cannot.perform.refactoring") + (message.isEmpty() ? "" : "\n" + message);
  }

  public static @NotNull String getSearchInCommentsAndStringsText() { return message("search.in.comments.and.strings"); }

  public static @NotNull String getSearchForTextOccurrencesText() { return message("search.for.text.occurrences"); }

  public static @NotNull String getVisibilityPackageLocal() { return message("visibility.package.local"); }
}
