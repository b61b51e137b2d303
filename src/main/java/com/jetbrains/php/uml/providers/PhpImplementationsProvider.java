/*
 * Supplies the diagram's implementations action for PHP. For a PHP class it lists every subclass
 * the project's PhpIndex finds under that class's FQN, and it reports PSI_COMPARATOR as the sort
 * order. The action is enabled only on PHP classes.
 */
package com.jetbrains.php.uml.providers;

import com.intellij.diagram.extras.providers.ImplementationsProvider;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public class PhpImplementationsProvider extends ImplementationsProvider<PsiElement> {
  @Override
  public PsiElement @NotNull [] getElements(PsiElement element, @NotNull Project project) {
    // Starting with an empty collection means a non-class element yields an empty array rather
    // than null.
    Collection<PhpClass> classes = new ArrayList<>();
    if (element instanceof PhpClass) {
      classes = PhpIndex.getInstance(project).getAllSubclasses(((PhpClass)element).getFQN());
    }
    return classes.toArray(PhpClass.EMPTY_ARRAY);
  }

  @Override
  public @NotNull String getHeaderName(PsiElement element, @NotNull Project project) {
    // A non-class element fills the header placeholder with an empty string.
    return PhpBundle.message("show.implementations.for.0", element instanceof PhpClass ? ((PhpClass)element).getName() : "");
  }

  @Override
  public @NotNull Comparator<? super PsiElement> getComparator() {
    return PSI_COMPARATOR;
  }

  @Override
  public boolean isEnabledOn(PsiElement element) {
    return element instanceof PhpClass;
  }
}
