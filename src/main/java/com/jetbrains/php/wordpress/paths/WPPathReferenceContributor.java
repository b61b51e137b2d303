/*
 * Attaches WordPress file references to PHP concatenations that start with a function call, such
 * as get_template_directory_uri() . '/js/app.js'.
 */
package com.jetbrains.php.wordpress.paths;

import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import org.jetbrains.annotations.NotNull;

public class WPPathReferenceContributor extends PsiReferenceContributor {

  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    // The pattern matches only CONCATENATION_EXPRESSION elements whose first child is a
    // FunctionReference. Concatenations that start with a literal or a variable get no references
    // from here.
    registrar.registerReferenceProvider(PlatformPatterns.psiElement()
                                          .withElementType(PhpElementTypes.CONCATENATION_EXPRESSION)
                                          .withFirstChild(PlatformPatterns.psiElement(FunctionReference.class)), new WPPathReferenceProvider());
  }

  private static class WPPathReferenceProvider extends PsiReferenceProvider {
    @Override
    public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
      if (element instanceof PhpPsiElement) {
        // The concatenation itself is passed as both the host element and the path argument, and
        // no nested provider is given.
        return new WPFileReferenceSet(element, (PhpPsiElement)element, null).getAllReferences();
      }
      // Elements that are not PHP PSI elements get no references.
      return PsiReference.EMPTY_ARRAY;
    }
  }
}
