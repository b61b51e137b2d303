/*
 * Attaches references to argument lists of call-like elements, one per named argument, each
 * remembering the argument's name and where its name identifier sits. Resolving one asks which
 * functions the enclosing owner resolves to and picks, in each, the parameter with a matching
 * name. Renaming replaces only the name identifier leaf inside the list.
 */
package com.jetbrains.php.lang;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.ResolveResult;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;

import java.util.Objects;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Register reference provider in order to handle rename refactoring for named function arguments.
 */
public class PhpNamedArgumentReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    // The pattern matches only argument lists whose direct parent is a ParameterListOwner; the
    // provider's casts rely on that and on the list being a ParameterListImpl.
    registrar.registerReferenceProvider((ElementPattern<ParameterList>)PlatformPatterns.psiElement(ParameterList.class).withParent(ParameterListOwner.class),
                                        new PhpNamedArgumentReferenceProvider());
  }

  private static class PhpNamedArgumentReferenceProvider extends PsiReferenceProvider {
    @Override
    public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
      // One reference per named argument, in the order the list reports them; a list with no named
      // arguments yields an empty array.
      PsiReference[] references = StreamEx.of(((ParameterListImpl)element).getNamedArgumentsParts())
        .map(part -> new PhpNamedArgumentReference((ParameterList)element, part.getNameIdentifier()))
        .toArray(PsiReference.class);
      return references;
    }
  }

  private static class PhpNamedArgumentReference extends PsiPolyVariantReferenceBase<PsiElement> {
    @NlsSafe
    private final String myArgumentName;
    @NotNull
    private final TextRange myRange;

    /**
     * The range is taken relative to the identifier's own parent but later used as an offset
     * inside the list, so the two agree when the identifier is a direct child of the list.
     */
    private PhpNamedArgumentReference(ParameterList element, @NotNull PsiElement nameIdentifier) {
      super(element);
      myArgumentName = nameIdentifier.getText();
      myRange = nameIdentifier.getTextRangeInParent();
    }

    @Override
    public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
      // Poly-variant because the owner can resolve to several functions: each one declaring a
      // parameter with this name contributes one result, functions without it are dropped, and an
      // unresolved call gives an empty array.
      ResolveResult[] results = StreamEx
        .of(PhpAnnotatorVisitor.resolveFunctions(PhpPsiUtil.getParentByCondition(myElement, ParameterListOwner.class::isInstance)))
        .map(Function::getParameters)
        .map(this::findParameterByName)
        .filter(Objects::nonNull)
        .map(PsiElementResolveResult::new).toArray(ResolveResult.class);
      return results;
    }

    @Nullable
    private Parameter findParameterByName(Parameter[] parameters) {
      // Returns the first parameter whose name matches under PhpLangUtil's comparison, or null
      // when none does.
      return ContainerUtil.find(parameters, parameter -> PhpLangUtil.equalsParameterNames(parameter.getName(), myArgumentName));
    }

    @Override
    public @NotNull TextRange getRangeInElement() {
      return myRange;
    }

    @Override
    public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
      PsiElement newIdentifier = PhpPsiElementFactory.createNamedArgumentNameIdentifier(myElement.getProject(), newElementName);
      // The leaf at the start of the stored range is expected to be the old name token; the
      // assertion fails if nothing is found there.
      PsiElement at = myElement.findElementAt(myRange.getStartOffset());
      assert at != null;
      return at.replace(newIdentifier);
    }
  }
}
