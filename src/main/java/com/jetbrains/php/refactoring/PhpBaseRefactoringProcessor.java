/*
 * Base for PHP refactorings that finds and renames occurrences of a name outside code, such as in
 * strings, comments and plain text, and can optimize imports afterwards. For a qualified name,
 * findNonCodeUsages searches three ways: the full text, the text with backslashes doubled, and the
 * short name, where each short-name hit is widened back to the full name. performRefactoring runs
 * the subclass's main step first, then renames whatever the subclass put into myNonCodeUsageInfos,
 * then runs the post step. optimizeImports first analyses the files under a cancellable progress
 * dialog, then applies all collected changes in one write action.
 */
package com.jetbrains.php.refactoring;

import com.intellij.codeInsight.CodeInsightBundle;
import com.intellij.codeInsight.actions.LastRunReformatCodeOptionsProvider;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.SearchScope;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.rename.RenameUtil;
import com.intellij.refactoring.util.NonCodeUsageInfo;
import com.intellij.refactoring.util.TextOccurrencesUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.SmartList;
import com.jetbrains.php.codeInsight.PhpImportOptimizer;
import com.jetbrains.php.lang.PhpLangUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpBaseRefactoringProcessor extends BaseRefactoringProcessor {
  /**
   * Subclasses fill this before performRefactoring runs; it is renamed only after
   * performMainRefactoring and only when non-empty.
   */
  protected List<NonCodeUsageInfo> myNonCodeUsageInfos = new SmartList<>();

  protected PhpBaseRefactoringProcessor(Project project) {
    super(project);
  }

  public static void findNonCodeUsages(@NotNull PsiElement element, @NotNull SearchScope searchScope,
                                       @NotNull String oldText, @NotNull String newText,
                                       @NotNull final Collection<UsageInfo> usages,
                                       boolean searchInStringsAndComments, boolean searchForTextOccurrences) {
    String oldShortName = PhpLangUtil.toShortName(oldText);
    // The complex path is taken only when the short form is not an equal class name to oldText,
    // that is, when oldText carries a qualifier.
    if (!PhpLangUtil.equalsClassNames(oldShortName, oldText)) {
      findComplexNonCodeUsage(element, searchScope, oldShortName, oldText, newText,
                              usages, searchInStringsAndComments, searchForTextOccurrences);
    }
    else {
      TextOccurrencesUtil.findNonCodeUsages(
        element, searchScope, oldText, searchInStringsAndComments, searchForTextOccurrences, newText, usages);
    }
  }

  private static void findComplexNonCodeUsage(@NotNull PsiElement element, @NotNull SearchScope searchScope,
                                              @NotNull String oldShortName,
                                              @NotNull String oldText, @NotNull String newText,
                                              @NotNull final Collection<UsageInfo> usages,
                                              boolean searchInStringsAndComments, boolean searchForTextOccurrences) {
    // Passing false for text occurrences limits this search to strings and comments; plain-text
    // hits come only from the short-name search below.
    TextOccurrencesUtil.findNonCodeUsages(element, searchScope, oldText, searchInStringsAndComments, false, newText, usages);

    // Doubling each backslash matches qualified names written inside string literals with escaped
    // separators; the replacement is escaped the same way.
    String oldTextEscaped = StringUtil.escapeBackSlashes(oldText);
    String newTextEscaped = StringUtil.escapeBackSlashes(newText);

    TextOccurrencesUtil.findNonCodeUsages(element, searchScope, oldTextEscaped, searchInStringsAndComments, false, newTextEscaped, usages);

    // Each prefix length is the number of characters before the short name: an oldText of 10
    // characters with a 3-character short name gives 7.
    int prefixLen = oldText.length() - oldShortName.length();
    int prefixEscapedLen = oldTextEscaped.length() - oldShortName.length();

    final List<UsageInfo> shortNameUsages = new ArrayList<>();
    // This search covers text occurrences only, never strings or comments, and goes into a
    // separate list because each hit covers just the short name and must be widened before it
    // counts.
    TextOccurrencesUtil.findNonCodeUsages(element, searchScope, oldShortName, false, searchForTextOccurrences, newText, shortNameUsages);
    for (UsageInfo usage : shortNameUsages) {
      final Segment segment = usage.getSegment();
      if (segment != null) {
        NonCodeUsageInfo newUsage = createNonCodeUsage(element, segment, usage, oldText, newText, prefixLen);
        // The plain form is tried first, and continue stops the escaped form from also adding the
        // same hit.
        if (newUsage != null) {
          usages.add(newUsage);
          continue;
        }

        newUsage = createNonCodeUsage(element, segment, usage, oldTextEscaped, newTextEscaped, prefixEscapedLen);
        if (newUsage != null) {
          usages.add(newUsage);
        }
      }
    }
  }

  @Nullable
  private static NonCodeUsageInfo createNonCodeUsage(@NotNull PsiElement element, @NotNull Segment segment, @NotNull UsageInfo usage,
                                                     @NotNull String oldText, @NotNull String newText, int prefixLen) {
    // The hit is widened to the left by the prefix length. A hit starting at offset 3 with a
    // prefix of 7 gives -4, so nothing is returned.
    int startOffset = segment.getStartOffset() - prefixLen;
    if (startOffset >= 0) {
      PsiFile file = usage.getFile();
      if (file != null) {
        String oldFragment = file.getText().substring(startOffset, segment.getEndOffset());
        // The usage is kept only when the widened text equals the full name, so the resulting
        // usage spans the whole qualified name and newText replaces all of it.
        if (StringUtil.equals(oldFragment, oldText)) {
          return NonCodeUsageInfo.create(file, startOffset, segment.getEndOffset(), element, newText);
        }
      }
    }
    return null;
  }

  protected abstract void performMainRefactoring(@NotNull UsageInfo[] usages);

  /**
   * Hook that runs after the non-code renames; it does nothing by default.
   */
  protected void performPostRefactoring(@NotNull UsageInfo[] usages) {
  }

  /**
   * Returning true makes optimizeImports run regardless of the optimize-imports option saved from
   * the last reformat run.
   */
  protected boolean forceOptimizeImports() {
    return false;
  }

  @Override
  protected void performRefactoring(@NotNull UsageInfo[] usages) {
    // The main step goes first, so non-code renames and the post step run on the already changed
    // code.
    performMainRefactoring(usages);

    if (!myNonCodeUsageInfos.isEmpty()) {
      RenameUtil.renameNonCodeUsages(myProject, myNonCodeUsageInfos.toArray(new NonCodeUsageInfo[0]));
    }

    performPostRefactoring(usages);
  }

  protected void optimizeImports(@NotNull Collection<PsiFile> files) {
    optimizeImports(files.toArray(PsiFile.EMPTY_ARRAY));
  }

  protected void optimizeImports(PsiFile @NotNull ... files) {
    LastRunReformatCodeOptionsProvider settings =
      new LastRunReformatCodeOptionsProvider(PropertiesComponent.getInstance());

    if (forceOptimizeImports() || settings.getLastOptimizeImports()) {
      List<Runnable> optimizers = new ArrayList<>();
      // No file is changed here: each valid, writable, supported file only yields a Runnable.
      // Because the dialog is cancellable, the method can return false.
      boolean complete = ProgressManager.getInstance().runProcessWithProgressSynchronously(
        () -> {
          PhpImportOptimizer optimizer = new PhpImportOptimizer();
          for (PsiFile file : files) {
            if (file.isValid() && file.isWritable() && optimizer.supports(file)) {
              optimizers.add(optimizer.processFile(file));
            }
          }
        },
        CodeInsightBundle.message("progress.text.optimizing.imports"),
        true,
        myProject);

      // If the user cancels, this exception is thrown before the write action, so no collected
      // optimizer is run.
      if (!complete) throw new ProcessCanceledException();

      ApplicationManager.getApplication().runWriteAction(() -> {
        for (Runnable optimizer : optimizers) {
          optimizer.run();
        }
      });
    }
  }
}
