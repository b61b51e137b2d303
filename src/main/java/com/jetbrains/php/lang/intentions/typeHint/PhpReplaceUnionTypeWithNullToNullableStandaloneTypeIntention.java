/*
 * Offers the reverse edit, turning a two-member union that contains null, such as int|null, into
 * the nullable form ?int. It reuses the lookup of the enclosing type declaration from the forward
 * intention. invoke first removes the null entry together with its separator, then inserts the
 * nullable marker at the front of the declaration.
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
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.impl.PhpTypeDeclarationImpl;

import org.jetbrains.annotations.NotNull;

public class PhpReplaceUnionTypeWithNullToNullableStandaloneTypeIntention extends PsiElementBaseIntentionAction {
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!PhpLanguageFeature.UNION_TYPES.isSupported(project)) {
      return false;
    }

    PhpTypeDeclarationImpl typeDeclaration = PhpReplaceNullableStandaloneTypeToUnionTypeWithNullIntention.getTypeDeclarationElement(element);
    // Exactly two types, one of them null, and no existing marker; int|string|null has three
    // entries and is rejected.
    return typeDeclaration != null
           && !typeDeclaration.isNullable()
           && typeDeclaration.getClassReferences().size() == 2
           && typeDeclaration.findNullReference() != null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    PhpTypeDeclarationImpl typeDeclaration = PhpReplaceNullableStandaloneTypeToUnionTypeWithNullIntention.getTypeDeclarationElement(element);
    if (typeDeclaration == null) {
      return;
    }

    // opBIT_OR is the | separator, so removing null from int|null leaves just int rather than
    // int|.
    PhpCodeEditUtil.removeStatementWithDelivery(typeDeclaration.findNullReference(), PhpTokenTypes.opBIT_OR);
    // This runs after the removal, so getFirstChild is the remaining type and the marker lands in
    // front of it, giving ?int.
    typeDeclaration.addBefore(
      PhpPsiElementFactory.createQuest(project),
      typeDeclaration.getFirstChild()
    );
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
    return PhpBundle.message("intention.name.replace.null.as.part.union.type.with.nullable.notation");
  }
}
