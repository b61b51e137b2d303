/*
 * Flags global preg_split calls whose string-literal pattern is made only of simple characters,
 * and offers to rewrite them as explode. The visitor checks the arguments, then asks getLimit for
 * a usable limit and getSimpleText for the delimiter text, and registers a problem only when both
 * succeed. The quick fix builds the explode call from those captured strings and the limit.
 * Integer.MAX_VALUE is the shared marker for an unbounded limit, which makes the fix leave out the
 * third argument.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.intellij.lang.regexp.psi.RegExpAtom;
import org.intellij.lang.regexp.psi.RegExpBranch;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPregSplitWithoutRegExpInspection extends PhpInspection {

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        if (!PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "preg_split")) {
          return;
        }

        PsiElement[] parameters = reference.getParameters();
        ParameterList parameterList = reference.getParameterList();
        // A fourth positional argument is the flags argument, which explode cannot express, so
        // such calls are skipped.
        if (parameterList == null || parameters.length > 3) {
          return;
        }
        StringLiteralExpression pattern =
          ObjectUtils.tryCast(parameterList.getParameter("pattern", 0), StringLiteralExpression.class);
        PsiElement subject =
          parameterList.getParameter("subject", 1);
        if (pattern == null || subject == null) {
          return;
        }
        Integer limit = getLimit(parameterList);
        if (limit == null) {
          return;
        }
        // The branch comes from parsing the literal as a regular expression; no branch means the
        // pattern cannot be turned into a plain delimiter.
        RegExpBranch branch = PhpPregMatchWithoutEffectiveRegexpInspection.getBranch(pattern);
        if (branch == null) {
          return;
        }
        String regExp = getSimpleText(branch.getAtoms(), pattern);
        if (regExp == null) {
          return;
        }
        holder.registerProblem(reference,
                               PhpBundle.message("inspection.php.preg.split.can.be.replaced.with.explode"),
                               new PhpPregSplitReplaceWithExplodeQuickFix(regExp, subject.getText(), limit));
      }
    };
  }

  @Nullable
  private static String getSimpleText(RegExpAtom[] atoms, StringLiteralExpression parameter) {
    // An empty atom array returns null, so a pattern with an empty body is never offered for
    // replacement.
    if (atoms.length <= 0 || !ContainerUtil.and(atoms, atom -> PhpPregMatchWithoutEffectiveRegexpInspection.isSimpleCharacter(atom))) {
      return null;
    }
    String quote = parameter.isSingleQuote() ? "'" : "\"";
    // Drops the first and last characters of the literal contents, which are the regex delimiters,
    // and re-quotes the rest in the original quote style; for example '/,/' becomes ','.
    return quote + parameter.getContents().substring(1, parameter.getContents().length() - 1) + quote;
  }

  /**
   * Gives the limit of a preg_split function call
   * @return the limit if any known or default value, or null if impossible to know
   */
  @Nullable
  private static Integer getLimit(@NotNull ParameterList parameterList) {
    PsiElement limit = parameterList.getParameter("limit", 2);
    // A named flags argument can appear outside positions 0 to 2, so any flags argument found here
    // makes the limit unknown.
    if (parameterList instanceof ParameterListImpl) {
      final PsiElement flags = ((ParameterListImpl)parameterList).getParameter("flags");
      if (flags != null) {
        return null;
      }
    }
    if (limit == null) {
      return Integer.MAX_VALUE; // consider default value as -1 or 0
    }
    if (!PhpType.global(limit).equals(PhpType.INT)) {
      return null;
    }
    try {
      // The source text is parsed, so only an integer literal survives here; an int-typed variable
      // such as $n throws and yields null.
      int limitInt = Integer.parseInt(limit.getText());
      if (limitInt == 0 || limitInt == -1) {
        return Integer.MAX_VALUE; // consider default value as -1 or 0
      }
      // For example, a limit of 2 returns 2 and a limit of -5 returns 0, which the fix writes as
      // explode(delimiter, subject, 0).
      return Math.max(limitInt, 0); // sub-zero values are to be nullified
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * Holds texts captured when the problem was registered; applyFix does not re-read the call's
   * arguments.
   */
  private static class PhpPregSplitReplaceWithExplodeQuickFix implements LocalQuickFix {
    private final String myPatternText;
    private final String mySubjectText;
    private final int myLimit;

    private PhpPregSplitReplaceWithExplodeQuickFix(String patternText, String subjectText, int limit) {
      myPatternText = patternText;
      mySubjectText = subjectText;
      myLimit = limit;
    }

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.str.function.call", "explode");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      FunctionReference reference = ObjectUtils.tryCast(descriptor.getPsiElement(), FunctionReference.class);
      if (reference == null) {
        return;
      }

      String text;
      if (myLimit == Integer.MAX_VALUE) { // INF
        text = String.format("explode(%s, %s)", myPatternText, mySubjectText);
      }
      else { // Integer
        text = String.format("explode(%s, %s, %s)", myPatternText, mySubjectText, myLimit);
      }

      // The whole preg_split call expression is replaced by a freshly parsed explode call.
      reference.replace(PhpPsiElementFactory.createFunctionReference(project, text));
    }
  }
}
