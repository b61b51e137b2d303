/*
 * Reports PHP class constants that are neither final nor private and for which
 * PhpAnnotatorVisitor.isInsideHierarchy returns false, and offers a quick fix that redeclares the
 * constant as final. The visitor registers each such field with one shared quick-fix instance. The
 * fix builds a one-constant declaration list from text, inserts it before the original list, and
 * then removes the original field together with its PhpDoc. The inspection declares PHP 8.1 as its
 * minimum language level.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.impl.FieldImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassConstantsListImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.PhpMoveClassMemberBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpClassConstantCanBeFinalInspection extends PhpInspection {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpField(Field field) {
        // Field also models constants, so non-constant fields are dropped first. Constants already
        // final or private are never reported, and the hierarchy test is left entirely to
        // PhpAnnotatorVisitor.
        if (!field.isConstant() || field.getModifier().isFinal() || field.getModifier().isPrivate() || PhpAnnotatorVisitor.isInsideHierarchy(field)) return;

        holder.registerProblem(field, PhpBundle.message("inspection.message.can.be.final"), PhpMakeClassConstantFinalQuickFix.INSTANCE);
      }
    };
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP810;
  }

  private static class PhpMakeClassConstantFinalQuickFix implements LocalQuickFix {
    /**
     * The fix holds no state, so this single instance is passed to every registered problem.
     */
    private static final PhpMakeClassConstantFinalQuickFix INSTANCE = new PhpMakeClassConstantFinalQuickFix();

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.make.final");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      final Field field = ObjectUtils.tryCast(descriptor.getStartElement(), Field.class);
      if (field == null) return;

      final PhpClassFieldsList list = field.getParentList();
      if (list == null) return;

      // copyListWithSingleField yields a list holding only this field, so the visibility, name and
      // value read below belong to the reported constant even when the original list declares
      // several constants.
      final Field copyField = ContainerUtil.getFirstItem(FieldImpl.copyListWithSingleField(field, list).getFields());
      final PsiElement defaultValue = copyField.getDefaultValue();
      // Without a value there is no text to rebuild the constant from, so the fix does nothing.
      if (defaultValue == null) return;

      // The declaration is wrapped in a throwaway class so the factory can parse it as a class
      // constants list. The access modifier, the name and the original value text are kept, and
      // only final is added.
      final String constantText = String.format("class a{%s final const %s = %s;}", copyField.getModifier().getAccess(),
                                                copyField.getName(), defaultValue.getText());
      // The new list is added to the same parent directly before the old one, so the constant
      // keeps its position among the class members. The old field is removed only after this
      // insertion has succeeded.
      list.getParent().addBefore(
        PhpPsiElementFactory.createPhpPsiFromText(project, PhpClassConstantsListImpl.class, constantText), list);

      PhpMoveClassMemberBase.removeFieldWithPhpDoc(field);
    }
  }
}
