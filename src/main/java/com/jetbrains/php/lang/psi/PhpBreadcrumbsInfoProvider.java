/*
 * Gives the editor breadcrumbs for PHP code: acceptElement picks classes, functions and namespaces
 * as crumbs, getElementInfo builds each crumb's label and getElementTooltip a short kind text.
 */
package com.jetbrains.php.lang.psi;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.ui.breadcrumbs.BreadcrumbsProvider;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;

import org.jetbrains.annotations.NotNull;

public class PhpBreadcrumbsInfoProvider implements BreadcrumbsProvider {

  Language[] ourLanguages = new Language[]{PhpLanguage.INSTANCE};

  @Override
  public Language[] getLanguages() {
    return ourLanguages;
  }

  @Override
  public boolean acceptElement(@NotNull PsiElement e) {
    return e instanceof PhpClass || e instanceof Function || e instanceof PhpNamespace;
  }

  @NotNull
  @Override
  public String getElementInfo(@NotNull PsiElement _e) {
    // Elements without a PHP name fall back to their toString text.
    if (!(_e instanceof PhpNamedElement)) {
      return _e.toString();
    }

    PhpNamedElement e = (PhpNamedElement)_e;

    StringBuilder sb = new StringBuilder();

    // Namespaces show their full qualified name and others the short name, so a function f becomes
    // "f()" and a closure named f becomes "fλ()".
    sb.append(e instanceof PhpNamespace ? e.getFQN() : e.getName());

    if (e instanceof Function) {
      if (((Function)e).isClosure()) {
        sb.append("λ");
      }

      sb.append("()");
    }

    // Anonymous classes get "class@anonymous" appended after whatever name they return.
    if (e instanceof PhpClass && ((PhpClass)e).isAnonymous()) {
      sb.append("class@anonymous");
    }

    return sb.toString();
  }

  @Override
  public String getElementTooltip(@NotNull PsiElement e) {
    if (e instanceof PhpClass) {
      // Trait is checked first, then interface; any other class reads "Class".
      return ((PhpClass)e).isTrait() ? "Trait" : ((PhpClass)e).isInterface() ? "Interface" : "Class";
    }
    else if (e instanceof Function && ((Function)e).isClosure()) {
      return PhpBundle.message("anonymous.function");
    }

    return e.toString();
  }
}
