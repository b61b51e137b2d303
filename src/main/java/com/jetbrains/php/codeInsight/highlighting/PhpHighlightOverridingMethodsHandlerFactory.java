/*
 * Creates the overriding-methods highlighter for an extends, implements or `use` keyword and
 * collects the class references that the keyword introduces. For `use`, only trait imports count;
 * these take their references from each declaration's target and their class from the use list's
 * parent. For extends and implements, the keyword's parent is the list and its grandparent the
 * class. Any keyword whose list yields no class references gets no handler.
 */
package com.jetbrains.php.codeInsight.highlighting;

import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerBase;
import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerFactoryBase;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;

import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpHighlightOverridingMethodsHandlerFactory extends HighlightUsagesHandlerFactoryBase {
  @Nullable
  @Override
  public HighlightUsagesHandlerBase createHighlightUsagesHandler(@NotNull Editor editor, @NotNull PsiFile file, @NotNull PsiElement target) {
    // Rejecting every other token up front means the code below only ever sees these three
    // keywords.
    if (!PhpPsiUtil.isOfType(target, PhpTokenTypes.kwEXTENDS, PhpTokenTypes.kwIMPLEMENTS, PhpTokenTypes.kwUSE)) {
      return null;
    }

    // Namespace-import `use` lists fail the trait check and fall through to null; they are handled
    // by the imported-elements factory.
    if (PhpPsiUtil.isOfType(target, PhpTokenTypes.kwUSE)) {
      PhpUseList useList = PhpUseImpl.getUseList(target);

      if (useList != null && useList.isTraitImport()) {
        // Declarations whose target reference is not a ClassReference are skipped, so a trait list
        // with no class references leaves refs empty.
        List<ClassReference> refs = StreamEx.of(useList.getDeclarations())
          .map(PhpUse::getTargetReference)
          .select(ClassReference.class)
          .toList();
        if (!refs.isEmpty()) {
          // The trait use list's parent is taken as the class that receives the traits.
          return new PhpHighlightOverridingMethodsHandler(editor, file, target, (PhpClass)useList.getParent(), refs);
        }
      }
    }
    else {
      PsiElement parent = target.getParent();
      PsiElement grandParent = parent.getParent();

      // An extends or implements keyword whose list is not directly inside a PhpClass falls
      // through to null.
      if (grandParent instanceof PhpClass) {
        PhpClass phpClass = (PhpClass)grandParent;

        // Extends and implements are handled separately only because each list type has its own
        // getReferenceElements; both build the same handler.
        if (parent instanceof ExtendsList) {
          List<ClassReference> references = ((ExtendsList)parent).getReferenceElements();
          if (!references.isEmpty()) {
            return new PhpHighlightOverridingMethodsHandler(editor, file, target, phpClass, references);
          }
        }
        else if (parent instanceof ImplementsList) {
          List<ClassReference> references = ((ImplementsList)parent).getReferenceElements();
          if (!references.isEmpty()) {
            return new PhpHighlightOverridingMethodsHandler(editor, file, target, phpClass, references);
          }
        }
      }
    }

    return null;
  }
}
