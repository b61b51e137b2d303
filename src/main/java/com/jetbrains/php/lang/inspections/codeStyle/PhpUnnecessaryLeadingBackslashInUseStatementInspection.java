/*
 * Reports a leading backslash on the name in a PHP use import, such as "use \Foo\Bar;". Names in
 * use imports are always read as fully qualified, so the backslash changes nothing. Trait imports
 * inside a class body are not checked. The problem marks only the backslash and is highlighted
 * like unused code. The quick fix strips it by parsing a fresh use statement of the same kind and
 * taking its reference. isAbsoluteReference is shared by the visitor and the fix, so both apply
 * the same test.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpBaseImportQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpUnnecessaryLeadingBackslashInUseStatementInspection extends PhpInspection implements CleanupLocalInspectionTool {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpUse(PhpUse expression) {
        PhpReference reference = expression.getTargetReference();
        // Only import-style use statements are checked; trait uses are left alone.
        if (isAbsoluteReference(reference) && !expression.isTraitImport()) {
          // The range (0,1) covers just the first character of the reference, which is the
          // backslash.
          holder.registerProblem(reference, PhpBundle.message("inspection.message.unnecessary.leading.slash"),
                                 ProblemHighlightType.LIKE_UNUSED_SYMBOL, TextRange.create(0, 1),
                                 PhpRemoveLeadingSlashQuickFix.INSTANCE);
        }
      }
    };
  }

  private static boolean isAbsoluteReference(PhpReference reference) {
    // A use statement with no target reference gives null and is not reported. Otherwise the
    // namespace part is tested; for "\Foo\Bar" that part begins with the backslash.
    return reference != null && StringUtil.startsWithChar(reference.getImmediateNamespaceName(), '\\');
  }

  private static class PhpRemoveLeadingSlashQuickFix implements LocalQuickFix {

    static final LocalQuickFix INSTANCE = new PhpRemoveLeadingSlashQuickFix();

    @Override
    public @NotNull @IntentionFamilyName String getFamilyName() {
      return PhpBundle.message("intention.family.name.remove.leading");
    }

    @NotNull
    @Override
    public @IntentionName String getName() {
      // The per-problem name is the same text as the family name.
      return getFamilyName();
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The climb is non-strict, so it accepts the start element itself if it is already a
      // PhpReference.
      PhpReference classReference =
        (PhpReference)PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, PhpReference.INSTANCEOF);

      // A null or no-longer-absolute reference makes the fix do nothing. substring(1) drops the
      // leading backslash, turning "\Foo\Bar" into "Foo\Bar" before it is parsed back in.
      if (!isAbsoluteReference(classReference)) return;

      // re-create the reference inside a use statement of the same kind, without the leading backslash
      classReference
        .replace(PhpPsiElementFactory.createPhpPsiFromText(project, PhpReference.class,
                                                            String.format("use %s %s",
                                                                          PhpBaseImportQuickFix.getKeyword(classReference).getValue(),
                                                                          classReference.getText().substring(1)
                                                            )));
    }
  }
}
