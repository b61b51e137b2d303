/*
 * Links PHP source classes and methods to their tests and back for test navigation, and decides
 * whether an element is a test. Each lookup first resolves the element to its nearest enclosing
 * class or method. It then asks the descriptor of every registered test framework type and merges
 * all their answers. Each result is weighted by library origin and namespace, and TestFinderHelper
 * orders the results by those weights. A method lookup that finds nothing falls back once to its
 * containing class.
 */
package com.jetbrains.php.phpunit;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testIntegration.TestFinder;
import com.intellij.testIntegration.TestFinderHelper;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.testFramework.PhpTestDescriptor;
import com.jetbrains.php.testFramework.PhpTestFrameworkType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTestFinder implements TestFinder {
  @Override
  public PhpNamedElement findSourceElement(@NotNull PsiElement from) {
    // Returns `from` itself when it is already a PhpClass or Method, otherwise the nearest
    // ancestor of either type, or null when there is none.
    return PsiTreeUtil.getNonStrictParentOfType(from, PhpClass.class, Method.class);
  }

  @NotNull
  @Override
  public Collection<PsiElement> findTestsForClass(@NotNull PsiElement element) {
    final PhpNamedElement sourceElement = findSourceElement(element);

    if (sourceElement instanceof Method) {
      final PhpClass containingClass = ((Method)sourceElement).getContainingClass();
      // The containing class is passed only so that results can be weighted by its namespace, and
      // it may be null for a method outside any class.
      Collection<PsiElement> tests =
        flatFromDescriptors(descriptor -> descriptor.findTests(((Method)sourceElement)), containingClass);
      if (tests.isEmpty() && containingClass != null) {
        // This recursion goes only one level deep, because a PhpClass resolves to itself and takes
        // the class branch below.
        tests = findTestsForClass(containingClass);
      }
      return tests;
    }

    if (sourceElement instanceof PhpClass) {
      return flatFromDescriptors(descriptor -> descriptor.findTests(((PhpClass)sourceElement)), (PhpClass)sourceElement);
    }

    return Collections.emptySet();
  }

  @NotNull
  @Override
  public Collection<PsiElement> findClassesForTest(@NotNull PsiElement element) {
    final PhpNamedElement sourceElement = findSourceElement(element);

    if (sourceElement instanceof Method) {
      final PhpClass containingClass = ((Method)sourceElement).getContainingClass();
      Collection<PsiElement> methods =
        flatFromDescriptors(descriptor -> descriptor.findMethods(((Method)sourceElement)), containingClass);
      if (methods.isEmpty() && containingClass != null) {
        methods = findClassesForTest(containingClass);
      }
      return methods;
    }

    if (sourceElement instanceof PhpClass) {
      // The descriptors receive the test class itself together with its own name.
      String name = sourceElement.getName();
      return flatFromDescriptors(descriptor -> descriptor.findClasses(((PhpClass)sourceElement), name), (PhpClass)sourceElement);
    }

    return Collections.emptySet();
  }

  @Override
  public boolean isTest(@NotNull PsiElement element) {
    PhpNamedElement sourceElement = findSourceElement(element);
    if (sourceElement instanceof PhpClass) {
      PhpClass testClass = (PhpClass)sourceElement;

      // Interfaces, abstract classes and traits cannot be run on their own, so they are never
      // tests, whatever their name.
      if (testClass.isInterface() || testClass.isAbstract() || testClass.isTrait()) {
        return false;
      }

      // One accepting descriptor is enough. A class that no descriptor accepts falls through to
      // the final `return false`.
      for (PhpTestDescriptor descriptor : ContainerUtil.map(PhpTestFrameworkType.getTestFrameworkTypes(), t -> t.getDescriptor())) {
        if (descriptor.isTestClassName(testClass.getName())) {
          return true;
        }
      }
    }

    if (sourceElement instanceof Method) {
      if (sourceElement instanceof PhpDocMethod) {
        // Don't return true for @method's
        return false;
      }

      final PhpClass containingClass = ((Method)sourceElement).getContainingClass();
      // A method counts as a test whenever its class does, because the method's own name is not
      // checked here.
      return containingClass != null && isTest(containingClass);
    }

    return false;
  }

  @NotNull
  private static <T extends PhpNamedElement> Collection<PsiElement> flatFromDescriptors(@NotNull Function<PhpTestDescriptor, Collection<T>> f,
                                                                                        @Nullable PhpClass clazz) {
    // With no reference class, the namespace is null, and every candidate is compared against null
    // in getWeight.
    String namespace = clazz != null ? clazz.getNamespaceName() : null;

    // Results from all descriptors are flattened into one list with no de-duplication, and each
    // element is paired with its weight.
    List<Pair<? extends PsiNamedElement, Integer>> namedElements = StreamEx.of(ContainerUtil.map(PhpTestFrameworkType.getTestFrameworkTypes(),
                                                                                                 t -> t.getDescriptor()))
      .toFlatList(f).stream()
      .map(e -> Pair.create(e, getWeight(e, namespace))).collect(Collectors.toList());
    return TestFinderHelper.getSortedElements(namedElements, false);
  }

  private static int getWeight(PhpNamedElement e, @Nullable String targetClassNamespaceName) {
    // Anything that is not a PhpClass is cast to Method, so the descriptor functions must return
    // only classes or methods.
    PhpClass clazz = e instanceof PhpClass ? (PhpClass)e : ((Method)e).getContainingClass();
    if (clazz == null) return 0;

    // The library check runs before the namespace check, so a vendor class in the same namespace
    // as the target still gets 1, not 3.
    if (PhpRefUtil.isInLibrarySource(e, e.getContainingFile().getVirtualFile())) {
      return 1;
    }

    // Example: for a target class in \App\Service, a project class in \App\Service scores 3 and a
    // project class in \App\Tests scores 2.
    if (!PhpLangUtil.equalsNamespaceNames(clazz.getNamespaceName(), targetClassNamespaceName)) return 2;
    return 3;
  }
}
