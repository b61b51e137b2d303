/*
 * Answers definition searches for PHP elements. For a class, it reports every subclass found in
 * the PhpIndex by the class FQN; for a method, it reports each overriding member found by walking
 * the class hierarchy. Each lookup runs in a read action, and any other element reports nothing.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.openapi.application.ReadAction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import org.jetbrains.annotations.NotNull;

class PhpDefinitionsSearchExecutor implements QueryExecutor<PsiElement, DefinitionsScopedSearch.SearchParameters> {
  @Override
  public boolean execute(@NotNull final DefinitionsScopedSearch.SearchParameters queryParameters, @NotNull final Processor<? super PsiElement> consumer) {
    final PsiElement sourceElement = queryParameters.getElement();
    if (sourceElement instanceof PhpNamedElement) {
      if (sourceElement instanceof PhpClass) {
        return ReadAction.compute(() -> {
          PhpClass clazz = (PhpClass)sourceElement;
          String name = clazz.getFQN();
          // `ContainerUtil.process` returns false as soon as the consumer does, and that result
          // becomes the return value of execute.
          return ContainerUtil.process(PhpIndex.getInstance(sourceElement.getProject()).getAllSubclasses(name), consumer);
        });
      }
      else if (sourceElement instanceof Method) {
        // The callback returns the consumer's answer to the hierarchy walk. The walk's own result
        // is not used, so this branch ends by returning true.
        ReadAction.compute(() -> PhpClassHierarchyUtils.processOverridingMembers((PhpClassMember)sourceElement,
                                                                                 (method, subClass, baseClass) -> consumer.process(method)));
      }
    }
    // Returning true lets the search continue with other executors.
    return true;
  }
}
