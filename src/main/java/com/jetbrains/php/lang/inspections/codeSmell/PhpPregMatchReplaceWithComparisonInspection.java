/*
 * Flags preg_match calls with exactly two arguments whose result is used as a boolean and whose
 * literal pattern is only plain characters between start and end anchors. For these it offers a
 * plain string comparison of the subject instead. Pattern parsing and atom checks reuse helpers
 * from PhpPregMatchWithoutEffectiveRegexpInspection, and the fix is the comparison fix from
 * PhpInArrayCanBeReplacedWithComparisonInspection.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.List;

import org.intellij.lang.regexp.psi.RegExpAtom;
import org.intellij.lang.regexp.psi.RegExpBranch;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPregMatchReplaceWithComparisonInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        if (!PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "preg_match")) {
          return;
        }

        PsiElement[] parameters = reference.getParameters();
        ParameterList parameterList = reference.getParameterList();
        // A third argument (matches, flags or offset) changes what the call does, so only calls
        // with exactly two arguments are considered.
        if (parameterList == null || parameters.length != 2) {
          return;
        }

        StringLiteralExpression pattern = ObjectUtils.tryCast(parameterList.getParameter("pattern", 0), StringLiteralExpression.class);

        // A Variable inside the literal marks an interpolated pattern whose text is unknown until
        // runtime, so such patterns are not analysed.
        if (pattern == null || PsiTreeUtil.findChildOfType(pattern, Variable.class) != null) {
          return;
        }

        PhpTypedElement subject = ObjectUtils.tryCast(parameterList.getParameter("subject", 1), PhpTypedElement.class);
        if (subject == null) return;

        RegExpBranch regExpBranch = PhpPregMatchWithoutEffectiveRegexpInspection.getBranch(pattern);
        if (regExpBranch == null || !PhpPregMatchWithoutEffectiveRegexpInspection.resultIsUsedAsBoolean(reference)) {
          return;
        }

        List<RegExpAtom> atoms = Arrays.asList(regExpBranch.getAtoms());
        String patternWithOutStartAndEndBoundaries = getPatternWithOutStartAndEndBoundaries(atoms, pattern);
        PhpFile file = ObjectUtils.tryCast(subject.getContainingFile(), PhpFile.class);
        // Under strict types the comparison uses ===, otherwise ==; for example
        // preg_match('/^abc$/', $s) in a strict file becomes $s === 'abc'.
        if (file != null && patternWithOutStartAndEndBoundaries != null) {
          holder.registerProblem(reference, PhpBundle.message("inspection.php.preg.match.can.be.replaced.with.comparison"), new PhpInArrayCanBeReplacedWithComparisonInspection.PhpReplaceWithComparison(
            reference,
            String.format(
              "%s %s %s",
              subject.getText(),
              PhpCodeInsightUtil.isStrictTypes(file) ? "===" : "==",
              patternWithOutStartAndEndBoundaries
            )
          ));
        }
      }

      // Returns null unless a line-start atom comes first, a line-end atom comes last, and at
      // least one atom lies between them, all of them simple characters; '/^$/' has only two
      // atoms, so nothing is offered.
      private @Nullable String getPatternWithOutStartAndEndBoundaries(List<RegExpAtom> atoms, StringLiteralExpression parameter) {
        if (atoms.size() <= 2) return null;
        if (PhpPregMatchWithoutEffectiveRegexpInspection.isLineStart(atoms.get(0)) &&
            PhpPregMatchWithoutEffectiveRegexpInspection.isLineEnd(atoms.get(atoms.size() - 1)) &&
            atoms.stream()
              .limit(atoms.size() - 1L)
              .skip(1)
              .allMatch(PhpPregMatchWithoutEffectiveRegexpInspection::isSimpleCharacter)) {
          String quote = parameter.isSingleQuote() ? "'" : "\"";
          // Drops two characters from each end of the contents, the delimiter and the anchor:
          // /^abc$/ (seven characters) gives abc, rewrapped in the original quote style.
          return quote + parameter.getContents().substring(2, parameter.getContents().length() - 2) + quote;
        }
        return null;
      }
    };
  }
}
