/*
 * Lets a reference search on a PHP method also find the Gherkin steps that the method serves as a
 * Behat step definition. Its step patterns are read first, then each pattern is handed to the
 * Cucumber helper, which scans the effective search scope and passes matching references to the
 * consumer.
 */
package com.jetbrains.php.behat.steps.search;

import com.intellij.openapi.application.ReadAction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;
import com.jetbrains.php.behat.steps.BehatPatternExtractor;
import com.jetbrains.php.lang.psi.elements.Method;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.cucumber.CucumberUtil;

public class BehatMethodUsageSearcher implements QueryExecutor<PsiReference, ReferencesSearch.SearchParameters> {

  @Override
  public boolean execute(@NotNull final ReferencesSearch.SearchParameters searchParameters, @NotNull final Processor<? super PsiReference> consumer) {
    PsiElement refElement = searchParameters.getElementToSearch();
    // Other kinds of elements are left to other searchers; returning true lets the search
    // continue.
    if (!(refElement instanceof Method)) {
      return true;
    }

    final Method method = (Method)refElement;
    // Reading PSI needs a read action, since searchers can run on background threads.
    final List<String> regexps =
      ReadAction.compute(() -> BehatPatternExtractor.getAllPatternsFromStepDefinition(method));

    // A method with no step patterns (null or empty) adds no results, and the search continues.
    if (regexps != null && !regexps.isEmpty()) {
      boolean result = true;
      for (String regexp : regexps) {
        result = CucumberUtil.findGherkinReferencesToElement(method, regexp, consumer, searchParameters.getEffectiveSearchScope());
      }
      return result;
    }

    return true;
  }
}
