// Stand-in for the IDE platform's ExtractMethodHelper: after an extraction, finds the copies of the extracted code and replaces them with
// calls. Without a screen every copy is replaced unless the setting "refactoring.duplicates" is "no".
package com.intellij.refactoring.extractMethod;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.function.Consumer;

public final class ExtractMethodHelper {
  private ExtractMethodHelper() { }

  public static void processDuplicates(@NotNull PsiElement callElement, @NotNull PsiElement generatedMethod, @NotNull List<PsiElement> scope,
                                       @NotNull SimpleDuplicatesFinder finder, @NotNull Editor editor,
                                       @NotNull Consumer<Pair<SimpleMatch, PsiElement>> replacer) {
    finder.setReplacement(callElement);
    List<SimpleMatch> duplicates = finder.findDuplicates(scope, generatedMethod);
    if (duplicates.isEmpty()) return;
    if ("no".equals(System.getProperty("refactoring.duplicates"))) return;
    // Unlike the platform's helper, which asks in a dialog, this stub prints the count.
    if (!ApplicationManager.getApplication().isUnitTestMode()) {
      System.out.println("replacing " + duplicates.size() + " duplicate(s)");
    }
    ApplicationManager.getApplication().runWriteAction(() -> {
      for (SimpleMatch match : duplicates) {
        replacer.accept(Pair.create(match, callElement));
      }
    });
  }
}
