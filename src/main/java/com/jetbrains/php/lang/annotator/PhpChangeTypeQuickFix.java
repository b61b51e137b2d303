/*
 * Quick fix for a class reference inside a PHP type declaration that either swaps it for a new
 * type or removes it, and makes the matching change in the declaration's PHPDoc tag. Whether it
 * swaps or removes depends on whether a new type text was given. The old type's text is captured
 * at construction and drives both the fix label and the case-insensitive lookup of the doc type to
 * change.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.impl.PhpTypeDeclarationImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpChangeTypeQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  @NotNull private final String myOldTypePresentation;
  @Nullable private final String myNewTypePresentation;

  public PhpChangeTypeQuickFix(@NotNull ClassReference currentType,
                               @Nullable String newTypePresentation) {
    super(currentType);
    myNewTypePresentation = newTypePresentation;
    // The text is captured here so the label and the doc lookup still work after invoke has
    // replaced or removed the reference.
    myOldTypePresentation = currentType.getText();
  }

  @Override
  public @Nls @NotNull String getText() {
    // A null new type means removal, so the label names the old type instead of a replacement.
    return myNewTypePresentation == null ? PhpBundle.message("quickfix.remove.type", myOldTypePresentation) :
           PhpBundle.message("quickfix.change.type", myNewTypePresentation);
  }

  @Override
  public @Nls @NotNull String getFamilyName() {
    return PhpBundle.message("quickfix.change.type.declaration.family");
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    PhpTypeDeclarationImpl typeDeclaration =
      (PhpTypeDeclarationImpl)PhpPsiUtil.getParentByCondition(startElement, false, PhpTypeDeclarationImpl.class::isInstance);
    // The search starts at startElement itself (non-strict), and if no enclosing type declaration
    // is found, nothing is edited.
    if (typeDeclaration == null) {
      return;
    }

    if (myNewTypePresentation != null) {
      // The doc tag is updated from the captured old text, not from startElement, before the
      // reference itself is replaced.
      replaceDocType(typeDeclaration, myOldTypePresentation, myNewTypePresentation);
      startElement.replace(PhpPsiElementFactory.createClassReference(project, myNewTypePresentation));
    }
    else {
      removeDocType(typeDeclaration, myOldTypePresentation);
      PhpAnnotatorVisitor.PhpRemoveUnionTypeReference.removeClassReference(startElement);
    }
  }

  private static void replaceDocType(@NotNull PhpTypeDeclarationImpl typeDeclaration,
                                     @NotNull String oldType,
                                     @NotNull String newType) {
    Collection<PhpDocType> docTypes = getDocTypes(typeDeclaration);

    // The comparison ignores case, so "bar" in the doc matches new type "Bar". If the doc reads
    // Foo|Bar and Foo becomes Bar, Foo is dropped rather than replaced, which avoids Bar|Bar; if
    // it reads Foo|null, Foo is replaced and the doc reads Bar|null.
    boolean alreadyContainsNewType = docTypes.stream().anyMatch(type -> newType.equalsIgnoreCase(type.getName()));
    if (alreadyContainsNewType) {
      removeFromDocTypes(docTypes, oldType);
    }
    else {
      // Only the first doc type whose name matches is replaced; a tag without the old type is left
      // unchanged.
      docTypes.stream()
        .filter(type -> oldType.equalsIgnoreCase(type.getName()))
        .findFirst()
        .ifPresent(docType -> docType.replace(
          PhpPsiElementFactory.createPhpDocType(typeDeclaration.getProject(), newType)));
    }
  }

  private static void removeDocType(@NotNull PhpTypeDeclarationImpl typeDeclaration, @NotNull String type) {
    Collection<PhpDocType> docTypes = getDocTypes(typeDeclaration);
    removeFromDocTypes(docTypes, type);
  }

  /**
   * Only the first case-insensitive match is removed, through removeStatementWithDelivery with the
   * doc pipe token type.
   */
  private static void removeFromDocTypes(Collection<PhpDocType> docTypes, @NotNull String type) {
    docTypes
      .stream()
      .filter(it -> type.equalsIgnoreCase(it.getName()))
      .findFirst()
      .ifPresent(docTypeToRemove -> PhpCodeEditUtil.removeStatementWithDelivery(docTypeToRemove, PhpDocTokenTypes.DOC_PIPE));
  }

  @NotNull
  private static Collection<PhpDocType> getDocTypes(@NotNull PhpTypeDeclarationImpl typeDeclaration) {
    // A declaration without a doc tag yields an empty list, so both doc helpers then do nothing.
    return Optional.ofNullable(typeDeclaration.getDocTag())
      .map(docTag -> PsiTreeUtil.getChildrenOfTypeAsList(docTag, PhpDocType.class))
      .orElse(Collections.emptyList());
  }
}
