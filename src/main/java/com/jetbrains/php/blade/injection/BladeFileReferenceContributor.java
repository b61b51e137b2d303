/*
 * Adds file references to PHP string literals that are the first argument of Blade directives
 * naming other templates, such as extends, the include variants and the component directives. The
 * provider filters each PHP STRING element, finds the owning directive through
 * getBladeDirectiveByPhpElement, and builds a BladeFileReferenceSet over the literal's contents.
 * getBladeDirectiveByPhpElement maps injected PHP back to the host and then to the directive that
 * encloses the shred holding the element.
 */
package com.jetbrains.php.blade.injection;

import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.Ref;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.blade.psi.BladePsiDirective;
import com.jetbrains.php.blade.psi.BladeTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeFileReferenceContributor extends PsiReferenceContributor {

  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement().withElementType(PhpElementTypes.STRING), new DirectiveFileReferenceProvider());
  }

  private static class DirectiveFileReferenceProvider extends PsiReferenceProvider {

    @Override
    public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
      // The element-type pattern alone does not guarantee the class, so this guard protects the
      // cast below.
      if (!(element instanceof StringLiteralExpression)) {
        return PsiReference.EMPTY_ARRAY;
      }

      BladePsiDirective bladePsiDirective = getBladeDirectiveByPhpElement((PhpPsiElement)element);
      if (bladePsiDirective == null) {
        return PsiReference.EMPTY_ARRAY;
      }

      IElementType directiveElementType = bladePsiDirective.getDirectiveElementType();
      // Only these directives name other templates; any other directive produces no references.
      if (directiveElementType != BladeTokenTypes.EXTENDS_DIRECTIVE &&
          directiveElementType != BladeTokenTypes.INCLUDE_DIRECTIVE &&
          directiveElementType != BladeTokenTypes.INCLUDE_IF_DIRECTIVE &&
          directiveElementType != BladeTokenTypes.INCLUDE_WHEN_DIRECTIVE &&
          directiveElementType != BladeTokenTypes.INCLUDE_UNLESS_DIRECTIVE &&
          directiveElementType != BladeTokenTypes.COMPONENT_DIRECTIVE &&
          directiveElementType != BladeTokenTypes.COMPONENT_FIRST_DIRECTIVE) {
        return PsiReference.EMPTY_ARRAY;
      }

      StringLiteralExpression stringExpression = (StringLiteralExpression)element;
      // Only literals with no child PSI elements are resolved as paths.
      if (stringExpression.getChildren().length != 0) {
        return PsiReference.EMPTY_ARRAY;
      }

      // A literal preceded by a sibling is not the first argument, so in `@include('a', $data)`
      // only 'a' gets references.
      if (stringExpression.getPrevPsiSibling() != null) {
        return PsiReference.EMPTY_ARRAY;
      }

      // Starting at the value range puts the references after the opening quote.
      BladeFileReferenceSet fileReferenceSet = new BladeFileReferenceSet(
        stringExpression.getContents(),
        stringExpression,
        stringExpression.getValueRange().getStartOffset()
      );

      return fileReferenceSet.getAllReferences();
    }
  }

  @Nullable
  public static BladePsiDirective getBladeDirectiveByPhpElement(@NotNull PhpPsiElement phpElement) {
    InjectedLanguageManager languageManager = InjectedLanguageManager.getInstance(phpElement.getProject());
    // A null host means the element is not injected PHP, so no directive can own it.
    PsiLanguageInjectionHost host = languageManager.getInjectionHost(phpElement);
    if (host == null) {
      return null;
    }

    // A Ref is used because the lambda cannot assign a local variable.
    Ref<BladePsiDirective> bladeDirective = new Ref<>();
    languageManager.enumerate(host, (subjectHost, places) -> {
      // enumerate visits every injected file of the host; after the first match the rest are
      // ignored.
      if (!bladeDirective.isNull()) {
        return;
      }
      PsiLanguageInjectionHost.Shred shred =
        ContainerUtil.find(places, place -> place.getRange().contains(phpElement.getTextRange()));
      if (shred != null) {
        // Maps the shred's start back into the host. The non-strict lookup accepts the leaf
        // itself, or any ancestor, as the directive.
        PsiElement hostElement = host.findElementAt(shred.getRangeInsideHost().getStartOffset());
        BladePsiDirective directive = PsiTreeUtil.getParentOfType(hostElement, BladePsiDirective.class, false);
        if (directive != null) {
          bladeDirective.set(directive);
        }
      }
    });

    // Returns null when no shred contains the element or no directive encloses it.
    return bladeDirective.get();
  }
}
