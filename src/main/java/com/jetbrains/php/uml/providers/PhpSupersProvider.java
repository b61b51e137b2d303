/*
 * Supplies the diagram's supertypes action for PHP. For a PHP class it gathers the supertypes
 * reached by PhpClassHierarchyUtils.processSupers into a set and returns them as an array, with
 * PSI_COMPARATOR as the reported sort order. collectAllSupers is public and static, so other code
 * can fill its own set the same way.
 */
package com.jetbrains.php.uml.providers;

import com.intellij.diagram.extras.providers.SupersProvider;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.CommonProcessors;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSupersProvider extends SupersProvider<PsiElement> {
  @Override
  public PsiElement @NotNull [] getElements(PsiElement element, @NotNull Project project) {
    // A set keeps each supertype once, even when the hierarchy reaches it along more than one
    // path.
    final Set<PhpClass> classes = new HashSet<>();
    if (element instanceof PhpClass) {
      collectAllSupers((PhpClass)element, classes);
    }
    return classes.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Override
  public @NotNull String getHeaderName(PsiElement element, @NotNull Project project) {
    return PhpBundle.message("show.super.types.for.0", element instanceof PhpClass ? ((PhpClass)element).getName() : "");
  }

  @Override
  public @NotNull Comparator<? super PsiElement> getComparator() {
    return PSI_COMPARATOR;
  }

  public static void collectAllSupers(@Nullable PhpClass cls, Set<PhpClass> result) {
    if (cls == null) {
      return;
    }

    // The collector adds every visited supertype (parent classes, interfaces and traits) to result, which is filled in place; a null class
    // leaves it untouched.
    PhpClassHierarchyUtils.processSupers(cls, false, true, new CommonProcessors.CollectProcessor<>(result));
  }

  @Override
  public boolean isEnabledOn(PsiElement element) {
    return element instanceof PhpClass;
  }
}
