/*
 * Flags a class field's default value as redundant when
 * PhpTypeAnalyserVisitor.fieldAssignmentAlwaysReachable reports that an assignment to the field is
 * always reached. The warning underlines only the text from the end of the field name to the end
 * of the initializer. The quick fix builds a new field declaration with the same modifier,
 * readonly flag and name but no default value, then puts it in place of the old field.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeAnalyserVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpUnusedFieldDefaultValueInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpField(Field field) {
        PsiElement defaultValue = field.getDefaultValue();

        // A field with no initializer has nothing to report, so the reachability analysis runs
        // only when a default value exists.
        if (defaultValue != null && PhpTypeAnalyserVisitor.fieldAssignmentAlwaysReachable(field, true)) {
          PsiElement identifier = field.getNameIdentifier();
          // Without a name identifier there is no start offset for the highlight range, so the
          // field is skipped.
          if (identifier == null) return;

          // Both offsets are relative to each element's parent, and the range is applied inside
          // the registered field. For example, if the field text is `$x = 5` and both the name and
          // the value are its direct children, the name ends at 2 and the value ends at 6, so ` =
          // 5` is highlighted.
          TextRange range = TextRange.create(
            identifier.getTextRangeInParent().getEndOffset(), defaultValue.getTextRangeInParent().getEndOffset());

          holder.registerProblem(field,
                                 PhpBundle.message("inspection.php.unused.field.default.value.description"),
                                 ProblemHighlightType.LIKE_UNUSED_SYMBOL, range,
                                 PhpRemoveFieldDefaultValueQuickFix.INSTANCE);
        }
      }
    };
  }

  public static class PhpRemoveFieldDefaultValueQuickFix implements LocalQuickFix {
    /**
     * The fix keeps no state, so one instance is shared by every reported problem.
     */
    private static final LocalQuickFix INSTANCE = new PhpRemoveFieldDefaultValueQuickFix();

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("remove.redundant.initializer");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Walks up from the descriptor's element to the enclosing Field, and returns without changes
      // when no field is found.
      Field field = (Field)PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, Field.INSTANCEOF);
      if (field == null) {
        return;
      }
      // The whole field is replaced instead of deleting only the initializer, so the generated PSI
      // supplies correct syntax without the `= value` part.
      field.replace(createFieldWithoutDefaultValue(project, field));
    }

    /**
     * Generates a temporary class field declaration with null type and null default, then extracts
     * its CLASS_FIELD child to use as the replacement.
     */
    public static @NotNull PsiElement createFieldWithoutDefaultValue(@NotNull Project project, Field field) {
      PhpPsiElement classField =
        PhpPsiElementFactory.createClassField(project, field.getModifier(), field.isReadonly(), field.getName(), null, null);
      PsiElement fieldWithoutDefaultValue = PhpPsiUtil.getChildOfType(classField, PhpStubElementTypes.CLASS_FIELD);
      assert fieldWithoutDefaultValue != null;
      return fieldWithoutDefaultValue;
    }
  }
}
