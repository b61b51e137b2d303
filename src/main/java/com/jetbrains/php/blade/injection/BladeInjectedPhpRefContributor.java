/*
 * Attaches references to Blade elements that carry injected PHP, so that each PHP variable inside
 * them resolves to the places where it is declared. For each element, the provider first walks the
 * Blade directives that come before it, using a directive stack. Each directive reported as
 * unclosed that provides variables adds the declarations found in its own injected PHP. It then
 * visits every injected PHP file of the element. Each variable whose range maps back into the
 * element's visible text gets a soft reference that resolves against declarations in the matching
 * PHP element, plus same-named declarations from those directives.
 */
package com.jetbrains.php.blade.injection;

import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.blade.BladeFileViewProvider;
import com.jetbrains.php.blade.parser.BladeDirectiveStack;
import com.jetbrains.php.blade.psi.BladePsiDirective;
import com.jetbrains.php.blade.psi.BladePsiLanguageInjectionHost;
import com.jetbrains.php.blade.psi.BladeTranslatableElement;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolve variables in php, injected to blade directives/expressions
 */
public class BladeInjectedPhpRefContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    // Every BladeTranslatableElement gets this provider; the provider itself decides whether any
    // PHP variables are inside.
    registrar.registerReferenceProvider(
      PlatformPatterns.psiElement(BladeTranslatableElement.class),
      new PhpElementsReferenceProvider()
    );
  }

  private static class PhpElementsReferenceProvider extends PsiReferenceProvider {
    @Override
    public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
      // The pattern already restricts the element type, so this guard only protects the cast
      // further down.
      if (!(element instanceof BladeTranslatableElement)) return PsiReference.EMPTY_ARRAY;

      List<Pair<PsiElement, TextRange>> injectedFiles = InjectedLanguageManager
        .getInstance(element.getProject())
        .getInjectedPsiFiles(element);
      // A null list means nothing is injected into this element, so there are no variables to
      // reference.
      if (injectedFiles == null) return PsiReference.EMPTY_ARRAY;

      // Filled by the stack callback below and then shared by reference with the visitor and every
      // reference it creates.
      final Set<PhpNamedElement> declarations = new HashSet<>();
      // Only directives reported as missing their closing counterpart are of interest here;
      // missing openings are ignored.
      BladeDirectiveStack blockStack = new BladeDirectiveStack() {
        @Override
        protected void reportMissingOpeningProblem(BladePsiDirective element) {
          //not interested in this
        }

        @Override
        protected void reportMissingClosingProblem(BladePsiDirective element) {
          // Directives that do not provide variables add nothing, so their injected PHP is never
          // parsed for declarations.
          if (!element.isVariableProvider()) return;

          Set<? extends PhpNamedElement> varDeclarations = collectVariableDeclarations(element);
          if (varDeclarations != null) {
            declarations.addAll(varDeclarations);
          }
        }
      };
      // This must run before the visitor is built, because the visitor and its references keep
      // this same set.
      blockStack.handleDirectivesBeforeElement(element);

      ReferenceElementVisitor visitor = new ReferenceElementVisitor((BladeTranslatableElement)element, declarations);
      for (Pair<PsiElement, TextRange> injectedFile : injectedFiles) {
        PsiElement phpFileElement = injectedFile.getFirst();

        // The host's start offset is used to find the PHP element at the same position; it does
        // not depend on the injected file.
        int startOffset = element.getTextRange().getStartOffset();
        // When no PHP element corresponds to the host, references from this file could not be
        // resolved, so the file is skipped.
        PsiElement correspondingPsiElement = BladeFileViewProvider.findCorrespondingPsiElement(element, startOffset, PhpLanguage.INSTANCE);
        if (correspondingPsiElement == null) {
          continue;
        }

        // Set before each visit so that every reference created during this visit resolves against
        // this file's PHP element.
        visitor.setInjection(correspondingPsiElement);
        phpFileElement.accept(visitor);
      }

      return visitor.getReferences();
    }

    /**
     * Returns null when the directive has no injection host child or nothing is injected into it,
     * and the caller then adds nothing.
     */
    public static Set<? extends PhpNamedElement> collectVariableDeclarations(BladePsiDirective element) {
      BladePsiLanguageInjectionHost injectionHost = PsiTreeUtil.getChildOfType(element, BladePsiLanguageInjectionHost.class);
      if (injectionHost == null) return null;

      List<Pair<PsiElement, TextRange>> previousContent = InjectedLanguageManager
        .getInstance(element.getProject())
        .getInjectedPsiFiles(injectionHost);
      if (previousContent == null) return null;

      // Only the first injected file of the directive is searched for declarations.
      return VariableImpl.collectDeclarations(previousContent.get(0).getFirst(), false, null);
    }

    private static final class ReferenceElementVisitor extends PhpRecursiveElementVisitor {
      private final Set<? extends PhpNamedElement> myVarsFromDirectives;
      private final BladeTranslatableElement myInjectionHost;
      /**
       * Replaced by setInjection for each injected file, so it is only valid during the current
       * visit.
       */
      private PsiElement myPhpFileElement;

      private final List<PsiReference> myReferences = new ArrayList<>();

      private ReferenceElementVisitor(BladeTranslatableElement injectionHost, @NotNull Set<PhpNamedElement> varsFromDirectives) {
        myInjectionHost = injectionHost;
        myVarsFromDirectives = varsFromDirectives;
      }

      @Override
      public void visitPhpVariable(Variable variable) {
        // The super call comes first so the recursive visitor still descends into nested elements.
        super.visitPhpVariable(variable);

        final PsiPolyVariantReferenceBase<BladeTranslatableElement> reference = createReference(variable,
                                                                                               myInjectionHost,
                                                                                               myPhpFileElement,
                                                                                               myVarsFromDirectives);
        if (reference != null) {
          myReferences.add(reference);
        }
      }

      public void setInjection(PsiElement file) {
        myPhpFileElement = file;
      }

      public PsiReference[] getReferences() {
        return myReferences.toArray(PsiReference.EMPTY_ARRAY);
      }
    }

    @Nullable
    private static PsiPolyVariantReferenceBase<BladeTranslatableElement> createReference(Variable variable,
                                                                                        BladeTranslatableElement bladeInjectionHost,
                                                                                        PsiElement phpElement,
                                                                                        Set<? extends PhpNamedElement> varsFromDirectives) {
      // This range is in the coordinates of the injected file and must be mapped back to the Blade
      // host.
      TextRange injectedRange = variable.getTextRange();
      //variable textrange relative to injection host
      TextRange bladeRange = bladeInjectionHost.convertInjectedRangeToInnerVisible(
        injectedRange,
        variable.getContainingFile().getTextLength(),
        false);
      // A variable that maps to no visible text in the host gets no reference at all.
      if (bladeRange == null) {
        return null;
      }
      return new VariableReference(variable, bladeInjectionHost, bladeRange, phpElement, varsFromDirectives);
    }

    private static final class VariableReference extends PsiPolyVariantReferenceBase<BladeTranslatableElement> {
      private final String myVariableName;
      private final PsiElement myPhpElement;
      private final Set<? extends PhpNamedElement> myVarsFromDirectives;

      private VariableReference(Variable variable,
                                BladeTranslatableElement injectionHost,
                                TextRange bladeRange,
                                PsiElement phpElement,
                                Set<? extends PhpNamedElement> varsFromDirectives) {
        // Created as a soft reference, so a variable that resolves to nothing is not reported as
        // an error.
        super(injectionHost, bladeRange, true);
        // Only the name is kept, so declarations are looked up again on every resolve rather than
        // cached.
        myVariableName = variable.getName();
        myPhpElement = phpElement;
        myVarsFromDirectives = varsFromDirectives;
      }

      @Override
      public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
        // Searches the corresponding PHP element for declarations that have this variable's name.
        final Set<? extends PhpNamedElement> phpVars = VariableImpl.collectDeclarations(myPhpElement, true, myVariableName);

        //all resolved elements in php plus passed from directives
        Set<PhpNamedElement> result = new HashSet<>(phpVars);
        // The directive set holds variables of every name, so it is filtered here: for a variable
        // named user, a directive declaration named user is added and one named post is skipped.
        for (PhpNamedElement directiveVar : myVarsFromDirectives) {
          if (myVariableName.equals(directiveVar.getName())) {
            result.add(directiveVar);
          }
        }
        // The set removes duplicates, so a declaration found both in PHP and through a directive
        // appears only once.
        return PsiElementResolveResult.createResults(result);
      }

      @Nullable
      @Override
      public PsiElement resolve() {
        final ResolveResult[] results = multiResolve(false);
        // Reduces the candidates to a single target using VariableImpl's ordering by path and
        // offset.
        return VariableImpl.getLeastByPathAndOffset(results);
      }

      @Override
      public boolean isReferenceTo(@NotNull PsiElement element) {
        // Only variables, parameters and doc variables can be targets; the check compares by
        // identity against each resolve result.
        if (element instanceof Variable || element instanceof Parameter || element instanceof PhpDocVariable) {
          final ResolveResult[] results = multiResolve(false);
          for (ResolveResult result : results) {
            if (element == result.getElement()) {
              return true;
            }
          }
        }
        return false;
      }
    }
  }
}
