/*
 * Finds references that reach an element through a `use ... as Alias` import, such as `new BBB()`
 * after `use aaa\eee\MyClass as BBB;`. When the searched element is a PhpUse, its own alias is
 * searched; when it is a class, function, constant or namespace outside a rename, findUses gathers
 * candidate imports and each import whose FQN matches the element has its alias searched.
 * searchUseAlias limits the word search to the block that holds the import and passes each text
 * hit to MyRequestResultProcessor. That processor keeps only references that cover the hit and
 * resolve to that exact PhpUse.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceService;
import com.intellij.psi.ReferenceRange;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.RequestResultProcessor;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpTargetElementEvaluator;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.refactoring.rename.PhpRenameSearchParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Searcher is used when find references with alias added.
 * <pre>
 * use aaa\eee\MyClass as BBB;
 * $a = new <caret>BBB();
 * </pre>
 *
 */
final class PhpAliasReferenceSearcher extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {
  /**
   * Passing true makes the base class run processQuery inside a read action.
   */
  PhpAliasReferenceSearcher() {super(true);}

  @Override
  public void processQuery(@NotNull ReferencesSearch.SearchParameters parameters, @NotNull Processor<? super PsiReference> consumer) {
    PsiElement element = parameters.getElementToSearch();
    if (element instanceof PhpUse) {
      PhpUse use = (PhpUse) element;
      // An imported constant is matched case-sensitively, because PHP constant names are
      // case-sensitive while class and function names are not.
      searchUseAlias(parameters, use, use.isOfConst());
    }
    else if (!(parameters instanceof PhpRenameSearchParameters) &&
             (element instanceof PhpClass || element instanceof Function || element instanceof Constant ||
              element instanceof PhpNamespace))
    {
      // Reached only for searches that are not renames.
      PhpNamedElement namedElement = (PhpNamedElement) element;

      if (namedElement instanceof Method) {
        // use alias (check constructor)
        PhpClass phpClass;
        // A method without a containing class has no constructor role, so nothing is searched.
        if ((phpClass = ((Method) namedElement).getContainingClass()) == null) {
          return;
        }

        String methodName = namedElement.getName();
        // Both `__construct` and an old-style constructor named after its class are called through
        // `new Alias()`, so the search moves to the class. For example, method MyClass() in class
        // MyClass makes the search use the imports of MyClass.
        if ("__construct".equals(methodName) || PhpLangUtil.equalsClassNames(methodName, phpClass.getName())) {
          namedElement = phpClass;
        }
      }


      String name = namedElement.getName();
      String fqn = namedElement.getFQN();

      // Candidates are found by short name only, so imports of other elements with the same short
      // name can be included.
      Collection<PhpUse> uses = findUses(parameters, name);
      for (PhpUse use : uses) {
        // FQNs are compared ignoring case, so `use A\Foo as F` matches a class whose FQN is
        // `\a\foo`.
        if (PhpLangUtil.equalsIgnoreCase(fqn, use.getFQN())) {
          searchUseAlias(parameters, use, namedElement instanceof Constant);
        }
      }
    }
  }

  @NotNull
  private static Collection<PhpUse> findUses(@NotNull ReferencesSearch.SearchParameters parameters, @NotNull String name) {
    // In a local scope, imports are read straight from the PSI. The HashSet drops an import found
    // twice when several scope elements share one holder. The name parameter is used only in the
    // index branch.
    SearchScope scope = parameters.getEffectiveSearchScope();
    if (scope instanceof LocalSearchScope) {
      Set<PhpUse> uses = new HashSet<>();
      for (PsiElement scopeElement : ((LocalSearchScope)scope).getScope()) {
        PhpPsiElement scopeHolder = PhpCodeInsightUtil.findScopeForUseOperator(scopeElement);
        if (scopeHolder != null) {
          for (PhpUseList list : PhpCodeInsightUtil.collectImports(scopeHolder)) {
            Collections.addAll(uses, list.getDeclarations());
          }
          // A file holder also contributes the imports declared inside each of its namespaces,
          // which the file-level collection does not cover.
          if (scopeHolder instanceof PhpFile) {
            for (PhpNamespace namespace : PhpCodeInsightUtil.collectNamespaces((PhpFile)scopeHolder)) {
              for (PhpUseList list : PhpCodeInsightUtil.collectImports(namespace)) {
                Collections.addAll(uses, list.getDeclarations());
              }
            }
          }
        }
      }
      return uses;
    }
    else {
      // For any non-local scope, the project index is asked for every aliasing import keyed by the
      // referenced short name.
      return PhpIndex.getInstance(parameters.getProject()).getUseAliasesByReferenceName(name);
    }
  }

  private static void searchUseAlias(@NotNull ReferencesSearch.SearchParameters parameters,
                                     @NotNull PhpUse use,
                                     boolean caseSensitive) {
    String aliasedName = use.getAliasName();
    // An import without `as` adds no new name, so there is nothing to search.
    if (aliasedName != null) {
      PhpPsiElement useScope = PhpCodeInsightUtil.findScopeForUseOperator(use);
      if (useScope != null) {
        SearchScope scope = PhpConstructorReferenceSearcher.getEffectiveSearchScope(parameters);

        // The alias only has meaning in the file or namespace holding the import, so the PHP-only
        // query scope is narrowed to that block.
        scope = scope.intersectWith(new LocalSearchScope(useScope));

        MyRequestResultProcessor processor = new MyRequestResultProcessor(use);
        // The PhpUse is the target of the search, so hits are checked against the import rather
        // than against the imported element.
        parameters.getOptimizer().searchWord(aliasedName, scope, UsageSearchContext.IN_CODE, caseSensitive, use, processor);
      }
    }
  }

  /**
   * Filters the word hits of one alias search, keeping only references to the stored target.
   */
  private static class MyRequestResultProcessor extends RequestResultProcessor {
    private static final PsiReferenceService ourReferenceService = PsiReferenceService.getService();
    private final PsiElement myTarget;

    MyRequestResultProcessor(@NotNull PsiElement target) {
      super(target);
      myTarget = target;
    }

    @Override
    public boolean processTextOccurrence(@NotNull PsiElement element, int offsetInElement, @NotNull Processor<? super PsiReference> consumer) {
      // Once the target is no longer valid, false stops the search.
      if (!myTarget.isValid()) return false;
      // The hints ask only for references at the hit offset that may point to the target.
      List<PsiReference> refs = ourReferenceService.getReferences(element, new PsiReferenceService.Hints(myTarget, offsetInElement));
      for (PsiReference ref: refs) {
        ProgressManager.checkCanceled();
        // A reference counts only if its range contains the hit and it resolves to this exact
        // PhpUse instance, by identity.
        if (ReferenceRange.containsOffsetInElement(ref, offsetInElement) && myTarget == PhpTargetElementEvaluator.getElementByReference(ref)) {
          // When the consumer returns false, the whole search stops.
          if (!consumer.process(ref)) return false;
        }
      }
      return true;
    }
  }
}
