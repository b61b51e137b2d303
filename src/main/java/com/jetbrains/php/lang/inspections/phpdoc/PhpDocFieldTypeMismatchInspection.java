/*
 * Inspection that reports a field whose @var PHPDoc type does not match its declared PHP type, and
 * offers fixes in either direction. The visitor skips a field in four cases: it has no doc
 * comment, PhpDocUtil.hasOnlyNoInspectionTag is true for its comment, its declared type is empty,
 * or it has no @var tag. Otherwise it converts both types with global(project) and compares them
 * with PhpDocSignatureInspection.typesMatch. On a mismatch it always offers UPDATE_DOC_TYPE, which
 * rewrites the tag from the declared type. A second fix that changes the declared type to the doc
 * type is added when getFixes allows it.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.impl.PhpTypeDeclarationImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDocFieldTypeMismatchInspection extends PhpInspection {
  /**
   * Stateless and shared across all reported problems.
   */
  private static final PhpDocUpdateFieldTypeQuickFix UPDATE_DOC_TYPE = new PhpDocUpdateFieldTypeQuickFix();

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpField(Field field) {
        Project project = field.getProject();
        PhpDocComment docComment = field.getDocComment();
        PhpType declaredType = field.getDeclaredType();
        // The null check on docComment must come first, since the next check receives the comment.
        if (docComment == null || PhpDocUtil.hasOnlyNoInspectionTag(docComment) || declaredType.isEmpty()) {
          return;
        }
        PhpDocParamTag varTag = docComment.getVarTag();
        if (varTag == null) {
          return;
        }

        // Both sides go through global(project), so typesMatch compares the types in the same
        // form.
        PhpType docType = varTag.getDocType().global(project);
        boolean matchFound = PhpDocSignatureInspection.typesMatch(project, docType, declaredType.global(project));
        if (!matchFound) {
          // The problem is anchored on the @var tag, which PhpDocUpdateFieldTypeQuickFix later
          // reads back as the descriptor's start element.
          holder.registerProblem(varTag, PhpBundle.message("inspection.doc.field.type.mismatch"), getFixes(project, docType, field));
        }
      }

      private LocalQuickFix @NotNull [] getFixes(@NotNull Project project, @NotNull PhpType docType, @NotNull Field field) {
        // The second fix needs a supported doc type with exactly one member left after filterNull,
        // or union type support in the project. For example, a doc type int|null leaves one member
        // and qualifies without union types, while int|string leaves two and needs UNION_TYPES.
        if (PhpUpdateFieldTypeFromPhpDocQuickFix.isSupported(docType) &&
            (docType.filterNull().size() == 1 || PhpLanguageFeature.UNION_TYPES.isSupported(project))) {
          // The flag passed is whether the doc type has more than one member, null included, so it
          // is true for int|null.
          String docTypePresentation = PhpTypeDeclarationImpl.createTypeToAdd(field, docType.size() > 1, docType);
          PhpUpdateFieldTypeFromPhpDocQuickFix updateFieldTypeFix = new PhpUpdateFieldTypeFromPhpDocQuickFix(docTypePresentation);
          // UPDATE_DOC_TYPE is listed before the declared-type fix.
          return new LocalQuickFix[]{UPDATE_DOC_TYPE, updateFieldTypeFix};
        }
        return new LocalQuickFix[]{UPDATE_DOC_TYPE};
      }
    };
  }

  @Override
  @Nullable
  protected PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP740;
  }

  /**
   * Returns null when the tag is not inside a doc comment or when the comment's owner is not a
   * Field.
   */
  @Nullable
  public static Field getTagOwner(@NotNull PhpDocParamTag tag) {
    PhpDocComment docComment = PhpPsiUtil.getParentByCondition(tag, PhpDocComment.INSTANCEOF);
    if (docComment == null) {
      return null;
    }
    return ObjectUtils.tryCast(docComment.getOwner(), Field.class);
  }

  private static class PhpDocUpdateFieldTypeQuickFix extends PhpQuickFixBase {
    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return getFixName();
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Only a PhpDocParamTag start element is handled; any other element makes the fix a no-op.
      PhpDocParamTag tag = ObjectUtils.tryCast(descriptor.getStartElement(), PhpDocParamTag.class);
      if (tag == null) {
        return;
      }

      Field field = getTagOwner(tag);
      if (field == null) {
        return;
      }

      PhpType declaredType = field.getDeclaredType();
      // Uses the field's declared type as read when the fix is applied, not the one seen when the
      // problem was reported.
      PhpTypeDeclarationImpl.update(tag, declaredType);
    }
  }

  /**
   * Shared name, also returned as the update-doc fix's family name.
   */
  @Nls
  public static String getFixName() {
    return PhpBundle.message("quickfix.phpdoc.update.type");
  }
}
