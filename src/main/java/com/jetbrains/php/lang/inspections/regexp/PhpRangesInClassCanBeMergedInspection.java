/*
 * Reports a char or range in a regex character class that can be folded into a range of the same
 * class, and offers a fix that widens that range and deletes the other element. Pairs come from
 * the shared checkEnumeratedElements and are bounded with getRange; only a range may be first. The
 * append flag decided in the visitor is passed to the fix and chooses which bound of the first
 * range gets rewritten.
 */
package com.jetbrains.php.lang.inspections.regexp;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.regexp.PhpCoveredCharacterInClassInspection.CharRange;

import org.intellij.lang.regexp.inspection.RegExpReplacementUtil;
import org.intellij.lang.regexp.psi.RegExpChar;
import org.intellij.lang.regexp.psi.RegExpCharRange;
import org.intellij.lang.regexp.psi.RegExpClass;
import org.intellij.lang.regexp.psi.RegExpClassElement;
import org.intellij.lang.regexp.psi.RegExpElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.lang.inspections.regexp.PhpCoveredCharacterInClassInspection.checkEnumeratedElements;
import static com.jetbrains.php.lang.inspections.regexp.PhpCoveredCharacterInClassInspection.getRange;

/**
 * Reports a char or range that adjoins or overlaps a range in the same class, e.g. [a-cd], [a-cb-d]
 * or [d-fa-c].
 */
public class PhpRangesInClassCanBeMergedInspection extends LocalInspectionTool {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {

    return new RegExpElementVisitor() {
      @Override
      public void visitRegExpClass(RegExpClass regExpClass) {
        checkEnumeratedElements(regExpClass, (first, second) -> {
          CharRange fRange = first instanceof RegExpCharRange ? getRange(first) : null;
          CharRange sRange = (second instanceof RegExpCharRange || second instanceof RegExpChar) ? getRange(second) : null;

          if (fRange != null && sRange != null) {
            int fFrom = fRange.getFrom(), fTo = fRange.getTo();
            int sFrom = sRange.getFrom(), sTo = sRange.getTo();

            // A bound that is not a positive alphabetic code point ends the check, so digit ranges
            // such as [0-45-9] are not reported.
            if (!areCharactersValidAlphabetic(fFrom, fTo, sFrom, sTo)) return false;

            // Here second starts within first or right after it and ends beyond it, e.g. a-c then d
            // or b-d gives a-d. Otherwise second starts before first and ends within it or right
            // before it, and first's lower bound is replaced.
            boolean append = fFrom < sFrom && sFrom <= fTo + 1 && sTo > fTo;
            // Example of the second case: first d-f is 100..102 and second a-c is 97..99; 97 <
            // 100, 100 <= 99 + 1 and 99 < 102, so a-c is reported. A second element that shares
            // first's start, or spans past both of its ends, matches neither case.
            if (append || sFrom < fFrom && fFrom <= sTo + 1 && sTo < fTo) {
              holder.registerProblem(second,
                                     PhpBundle.message("inspection.message.can.be.merged.with", first.getText()),
                                     new PhpMergeRangesQuickFix(first, second, append));
              return true;
            }
          }

          return false;
        });
      }
    };
  }

  private static boolean areCharactersValidAlphabetic(int... characters) {
    for (int i : characters) {
      if (i <= 0 || !Character.isAlphabetic(i)) {
        return false;
      }
    }
    return true;
  }

  private static class PhpMergeRangesQuickFix extends LocalQuickFixOnPsiElement {

    private @NlsSafe final String myRangeToMergeText;
    private final boolean myAppend;

    private PhpMergeRangesQuickFix(RegExpClassElement rangeToMerge, RegExpClassElement rangeToMergeInto, boolean append) {
      // The first element becomes the start and the second the end of the fix's element pair, and
      // invoke receives them in that order as rangeToMergeInto and elementToMerge.
      super(rangeToMerge, rangeToMergeInto);
      myRangeToMergeText = rangeToMerge.getText();
      myAppend = append;
    }

    @Override
    public @NotNull String getText() {
      return PhpBundle.message("intention.name.merge.with", myRangeToMergeText);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @NotNull PsiElement rangeToMergeInto,
                       @NotNull PsiElement elementToMerge) {
      // Example: [a-cb-d] is an append, so the upper end d of b-d replaces c, giving a-d, and then
      // b-d is deleted, leaving [a-d].
      RegExpChar charToReplaceRangeBound = getCharToReplaceRangeBound(elementToMerge);
      @Nullable RegExpChar to = ((RegExpCharRange)rangeToMergeInto).getTo();
      RegExpChar from = ((RegExpCharRange)rangeToMergeInto).getFrom();

      // If the first range has no upper end, or no bound char was found, the fix leaves the text
      // unchanged.
      if (to == null || charToReplaceRangeBound == null) {
        return;
      }
      if (myAppend) {
        RegExpReplacementUtil.replaceInContext(to, charToReplaceRangeBound.getText());
      }
      else {
        RegExpReplacementUtil.replaceInContext(from, charToReplaceRangeBound.getText());
      }
      // The document is committed between the bound replacement and the deletion, so the deletion
      // works on PSI that matches the edited text.
      PsiDocumentManager.getInstance(project).commitDocument(file.getViewProvider().getDocument());
      elementToMerge.delete();
    }

    private @Nullable RegExpChar getCharToReplaceRangeBound(PsiElement elementToMerge) {
      // A char supplies itself; a range supplies its upper end when appending and its lower end
      // otherwise. Any other element yields null.
      if (elementToMerge instanceof RegExpChar) {
        return (RegExpChar)elementToMerge;
      }
      if (elementToMerge instanceof RegExpCharRange) {
        return myAppend ? ((RegExpCharRange)elementToMerge).getTo() : ((RegExpCharRange)elementToMerge).getFrom();
      }
      return null;
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.merge.with.adjustment.range");
    }
  }
}
