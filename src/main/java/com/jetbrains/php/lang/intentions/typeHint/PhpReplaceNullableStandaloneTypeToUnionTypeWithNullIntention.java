/*
 * Offers an editor intention that rewrites a nullable type declaration with a single type into a
 * union that lists null explicitly. isAvailable and invoke both find the enclosing
 * PhpTypeDeclarationImpl through getTypeDeclarationElement, which the reverse intention also
 * calls. The rewrite itself is delegated to a helper nested in PhpAnnotatorVisitor. Both the text
 * and the family name come from one bundle message.
 */
package com.jetbrains.php.lang.intentions.typeHint;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.impl.PhpTypeDeclarationImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpReplaceNullableStandaloneTypeToUnionTypeWithNullIntention extends PsiElementBaseIntentionAction {
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // Without union type support the result could not be written, so the intention is hidden
    // entirely.
    if (!PhpLanguageFeature.UNION_TYPES.isSupported(project)) {
      return false;
    }

    PhpTypeDeclarationImpl typeDeclaration = getTypeDeclarationElement(element);
    // Requires the nullable marker, exactly one type and no existing null entry, so a declaration
    // that already lists null is never offered.
    return typeDeclaration != null
           && typeDeclaration.isNullable()
           && typeDeclaration.getClassReferences().size() == 1
           && typeDeclaration.findNullReference() == null;
  }

  @Nullable
  static PhpTypeDeclarationImpl getTypeDeclarationElement(@NotNull PsiElement element) {
    // Walks up from the caret element to the nearest type declaration, and returns null when there
    // is none.
    return PhpPsiUtil.getParentByCondition(element, PhpTypeDeclarationImpl.class::isInstance);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    PhpTypeDeclarationImpl typeDeclaration = getTypeDeclarationElement(element);
    // The declaration is looked up again rather than cached, because invoke may run on a different
    // caret element than isAvailable did.
    if (typeDeclaration != null) {
      // The first child is passed as the element to replace; for a nullable declaration the marker
      // is placed before the first child, as the reverse intention shows.
      PhpAnnotatorVisitor.PhpReplaceNullableNotationWithNullAsPartOfUnionType.replaceNullableNotationWithNullReference(
        typeDeclaration,
        typeDeclaration.getFirstChild()
      );
    }
  }

  @NotNull
  @Override
  @IntentionName
  public String getText() {
    return getTitle();
  }

  @NotNull
  @Override
  @IntentionFamilyName
  public String getFamilyName() {
    return getTitle();
  }

  @NotNull
  @IntentionFamilyName
  @IntentionName
  public static String getTitle() {
    return PhpBundle.message("intention.name.replace.nullable.notation.with.null.as.part.union.type");
  }
}
