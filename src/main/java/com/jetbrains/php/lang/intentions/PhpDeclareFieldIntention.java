/*
 * Declares a field for the field reference under the caret, or widens an existing declaration's
 * access instead. `insertFieldFromUsage` first picks the access level: the strictest one usable
 * from the reference's context, or the configured default visibility if that is weaker. If the
 * class already has a real field with the same name and the same static-ness, only that field's
 * access may change. Otherwise a new field is built with the reference's type and an optional
 * generated doc comment, then added to the class, and an editing template can be run on it.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.annotator.PhpAdjustMemberAccessFix;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.inspections.phpdoc.PhpDocCommentGenerator;
import com.jetbrains.php.lang.inspections.phpdoc.PhpRedundantDocCommentInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddFieldDeclarationQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDeclareFieldIntention extends PhpUndefinedInConstructorIntentionBase {
  public void invoke(@NotNull final Project project, final Editor editor, @NotNull final PsiElement element) throws IncorrectOperationException {

    // The class and the reference are looked up separately; nothing happens unless both exist and
    // the reference has a name.
    final PhpClass klazz = (PhpClass)PhpPsiUtil.getParentByCondition(element, PhpClass.INSTANCEOF);
    FieldReference reference = (FieldReference)PhpPsiUtil.getParentByCondition(element, false, FieldReference.INSTANCEOF);
    if (reference != null) {
      String name = reference.getName();

      if (klazz != null && name != null) {
        insertFieldFromUsage(project, klazz, reference, name, true);
      }
    }
  }

  public static void insertFieldFromUsage(@NotNull final Project project, @NotNull final PhpClass klazz,
                                          @NotNull final MemberReference fieldReference, @NotNull final String name,
                                          boolean runTemplate) {
    PhpType type = fieldReference.getGlobalType();
    final Collection<PhpClass> current = PhpAnnotatorVisitor.resolveCurrentScope(fieldReference, null);
    // This is the strictest access that still lets the reference reach the member from where it is
    // written.
    PhpModifier.Access accessibleInContextAccess = PhpAnnotatorVisitor.getStrictestAccessibleInContextReferenceAccess(fieldReference, klazz, current);
    PhpCodeStyleSettings settings = CodeStyle.getSettings(project).getCustomSettings(PhpCodeStyleSettings.class);
    PhpModifier.Access defaultVisibility = settings.FIELDS_DEFAULT_VISIBILITY;
    // The weaker of the two wins, so the result is never stricter than the usage needs; for
    // example, if the usage needs private but the configured default is weaker, the default is
    // used.
    if (defaultVisibility.isWeakerThan(accessibleInContextAccess)) {
      accessibleInContextAccess = defaultVisibility;
    }
    // Only `PhpClassImpl` is searched for an existing field, using the reference's static-ness to
    // pick between static and instance fields.
    if (klazz instanceof PhpClassImpl) {
      // doc-comment properties and fake elements are not real declarations
      Field existingField = ContainerUtil.find(((PhpClassImpl)klazz).findOwnFieldsByName(name, fieldReference.getReferenceType().isStatic(), false),
        f -> !(f instanceof PhpDocProperty) && !(f instanceof PhpClassImpl.MyRenamableFakePsiElement));
      if (existingField != null) {
        PhpModifier.Access existingFieldAccess = existingField.getModifier().getAccess();
        // Access is only widened, never narrowed; either way the method returns, so no second
        // declaration is added.
        if (accessibleInContextAccess.isWeakerThan(existingFieldAccess)) {
          PhpAdjustMemberAccessFix.getDelegate(accessibleInContextAccess).changeAccess(existingField);
        }
        return;
      }
    }

    PsiElement field = PhpAddFieldDeclarationQuickFix.createField(project, klazz, name, type, fieldReference.getReferenceType().isStatic(),
                                                                  accessibleInContextAccess);
    PhpDocComment comment = getDocComment(project, field, klazz, type);
    PsiElement insertedField = PhpAddFieldDeclarationQuickFix.addFieldToClass(klazz, field, comment);

    // The template runs only when requested and when insertion produced an element; `invoke`
    // always requests it.
    if (runTemplate && insertedField != null) {
      PhpAddFieldDeclarationQuickFix.runTemplate(insertedField, PhpAddFieldDeclarationQuickFix.createFieldTemplate(insertedField), null);
    }
  }

  /**
   * Fills the field doc-comment template with `TYPE_HINT` and `CLASS_NAME` attributes. It returns
   * null if the template is null or empty, if generation fails, if `classFields` holds no `Field`,
   * or if the redundancy inspection flags the result.
   */
  public static @Nullable PhpDocComment getDocComment(@NotNull Project project, @Nullable PsiElement classFields, @NotNull PhpClass klazz, @NotNull PhpType docType) {
    if (!PhpDocCommentGenerator.isTemplateNullOrEmpty(classFields)) {
      // The type is rendered relative to the use-operator scope found for the class.
      final String typeHint = PhpDocUtil.getTypePresentation(project, docType, PhpCodeInsightUtil.findScopeForUseOperator(klazz));

      HashMap<String, String> additionalAttributes = new HashMap<String, String>();
      additionalAttributes.put("TYPE_HINT", typeHint);
      additionalAttributes.put("CLASS_NAME", klazz.getName());
      PhpDocComment docComment = PhpDocCommentGenerator.constructDocComment(project, classFields, additionalAttributes);

      Field field = PhpPsiUtil.getChildByCondition(classFields, Field.INSTANCEOF);
      // A comment the redundancy inspection would flag is dropped, so the field is inserted
      // without one.
      if (field != null && docComment != null && !PhpRedundantDocCommentInspection.isRedundantPropertyDocComment(project, field, docComment)) {
        return docComment;
      }
    }
    return null;
  }

  /**
   * Tells the platform not to wrap `invoke` in a write action.
   */
  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Override
  public @NotNull String getFamilyName() {
    String familyNameText = getFamilyNameText();
    return familyNameText;
  }

  /**
   * A static accessor for the label, so callers outside an instance can get the same text that
   * `getFamilyName` returns.
   */
  public static @IntentionFamilyName String getFamilyNameText() {
    return PhpBundle.message("intention.declare.missing.field");
  }
}
