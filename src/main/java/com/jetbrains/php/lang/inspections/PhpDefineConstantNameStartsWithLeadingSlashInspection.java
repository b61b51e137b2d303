/*
 * Flags define() calls whose constant name, given as a string literal first argument, begins with
 * a backslash, and offers to remove it. The visitor finds the name literal, and
 * getLeadingSlashRangeLength counts its leading backslashes. The highlighted range and the number
 * of characters the quick fix drops both come from that same count.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.impl.PhpDefineImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpDefineConstantNameStartsWithLeadingSlashInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder,
                                                 boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpConstant(Constant constant) {
        if (constant instanceof PhpDefineImpl) {
          // Only the first define argument holds the name; a call with no arguments gives null and
          // is skipped by the checks below.
          PsiElement nameArgument = ArrayUtil.getFirstElement(((PhpDefineImpl)constant).getParameters());
          PsiElement constantFQNExpr = nameArgument != null ?
                                       ContainerUtil.getFirstItem(PhpDefineImpl.collectOperands(nameArgument)) : null;
          if (constantFQNExpr instanceof StringLiteralExpression) {
            String contents = ((StringLiteralExpression)constantFQNExpr).getContents();
            int slashesRangeLength = getLeadingSlashRangeLength(contents);
            if (slashesRangeLength > 0) {
              TextRange valueRange = ((StringLiteralExpression)constantFQNExpr).getValueRange();
              // The range is relative to the literal and starts at its value range start; with a
              // value start of 1 and a count of 2 it covers offsets 1 to 3.
              holder.registerProblem(constantFQNExpr, TextRange.create(valueRange.getStartOffset(), valueRange.getStartOffset() + slashesRangeLength),
                                     PhpBundle.message("inspection.message.leading.slash.in.constant.fqn.will.not.be.trimmed.by.php"),
                                     PhpRemoveLeadingSlashQuickFix.INSTANCE);
            }
          }
        }
      }
    };
  }

  /**
   * Returns 0, 1 or 2: counting stops after two characters, so contents starting with three
   * backslashes still yield 2, and empty contents yield 0 without indexing into the string.
   */
  private static int getLeadingSlashRangeLength(String contents) {
    int slashesRangeLength = 0;
    if (!contents.isEmpty() && contents.charAt(0) == '\\') {
      slashesRangeLength++;
      if (contents.length() > 1 && contents.charAt(1) == '\\') {
        slashesRangeLength++;
      }
    }
    return slashesRangeLength;
  }

  private static class PhpRemoveLeadingSlashQuickFix implements LocalQuickFix {
    static final LocalQuickFix INSTANCE = new PhpRemoveLeadingSlashQuickFix();

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.remove.leading");
    }

    @Override
    public void applyFix(@NotNull Project project,
                         @NotNull ProblemDescriptor descriptor) {
      // The start element is the literal the visitor reported on, so this cast matches problems
      // registered by this inspection.
      StringLiteralExpression constantFQNExpr = (StringLiteralExpression) descriptor.getStartElement();
      String contents = constantFQNExpr.getContents();
      // The count is recomputed from the current contents rather than stored, and the new literal
      // keeps the original quote style; contents of one backslash followed by Foo become just Foo.
      constantFQNExpr
        .replace(PhpPsiElementFactory.createStringLiteralExpression(project, contents.substring(getLeadingSlashRangeLength(contents)), constantFQNExpr.isSingleQuote()));
    }
  }
}
