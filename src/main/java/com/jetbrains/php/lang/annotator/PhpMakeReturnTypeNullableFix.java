/*
 * Makes a function's declared return type accept null. Starting from the start element, it finds
 * the enclosing `Function` and its return type declaration, then edits that declaration in place.
 * A type with exactly one class reference gets a `?` prefix; any other type gets an explicit
 * `null` member.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.impl.PhpTypeDeclarationImpl;

import java.util.Collection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMakeReturnTypeNullableFix extends LocalQuickFixAndIntentionActionOnPsiElement {

  public PhpMakeReturnTypeNullableFix(@Nullable PsiElement element) {
    super(element);
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // Returns without changes when no enclosing `Function` is found.
    final Function function = PhpPsiUtil.getParentByCondition(startElement, true, Function.INSTANCEOF);
    if (function == null) {
      return;
    }

    // The edits below use `addBefore`, `addTypeReference` and `update` on
    // `PhpTypeDeclarationImpl`. A function with no declared return type, or with another
    // declaration class, is left unchanged.
    final PhpTypeDeclarationImpl returnTypeElement = ObjectUtils.tryCast(function.getTypeDeclaration(), PhpTypeDeclarationImpl.class);
    if (returnTypeElement == null) {
      return;
    }
    final Collection<ClassReference> classReferences = returnTypeElement.getClassReferences();
    // Example: `: Foo` has one reference and becomes `?Foo`. `: Foo|Bar` has two references, so it
    // takes the else branch and gains a null member. A declaration with zero class references also
    // takes the else branch.
    if (classReferences.size() == 1) {
      // a single type gets the "?" prefix, anything else gets an explicit "null" member
      returnTypeElement.addBefore(PhpPsiElementFactory.createQuest(project), ContainerUtil.getFirstItem(classReferences));
    }
    else {
      returnTypeElement.addTypeReference("null");
    }
    returnTypeElement.update();
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getText() {
    // The text and the family name use the same bundle message.
    return PhpBundle.message("php.annotator.return.type.make.nullable.fix");
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
    return PhpBundle.message("php.annotator.return.type.make.nullable.fix");
  }
}
