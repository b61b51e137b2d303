/*
 * Adapts a PHP method to the Cucumber step definition contract. Its doc comment patterns serve as
 * regexes and its parameter names as variable names. Matching compiles each pattern with the Perl5
 * engine after replacing $name and #{...} placeholders with (.*) and anchoring both ends. A step
 * matches if any of the patterns matches it.
 */
package com.jetbrains.php.behat.steps;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition;

public class BehatStepDefinition extends AbstractStepDefinition {
  /**
   * Matches placeholders such as $count or #{name}; each one is replaced by a catch-all group.
   */
  private static final String ourEscapePattern = "(\\$\\w+|#\\{.+?\\})";
  private static final String GHERKIN_START_PREFIX = "^";
  private static final String GHERKIN_END_SUFFIX = "$";

  public BehatStepDefinition(@NotNull final PsiElement element) {
    super(element);
  }

  @Override
  public List<String> getVariableNames() {
    PsiElement element = getElement();

    if (element instanceof Function) {
      final Parameter[] params = ((Function)element).getParameters();

      // A function with no parameters yields null rather than an empty list; so does any element
      // that is not a function.
      if (params.length == 0) return null;

      final List<String> result = new ArrayList<>();
      for (Parameter p : params) {
        result.add(p.getName());
      }

      return result;
    }

    return null;
  }

  @Nullable
  @Override
  protected String getCucumberRegexFromElement(final PsiElement element) {
    if (element instanceof Method) {
      List<String> regexps = BehatPatternExtractor.getAllPatternsFromStepDefinition ((Method) element);
      // Only the first pattern is exposed as the element's regex, while matches tries all of them.
      return (regexps != null && !regexps.isEmpty()) ? regexps.get(0) : null;
    }
    return null;
  }

  @Override
  public boolean matches(@NotNull String stepName) {
    PsiElement element = getElement();
    if (!(element instanceof Method)) {
      return false;
    }

    List<String> regexps = BehatPatternExtractor.getAllPatternsFromStepDefinition ((Method) element);
    if (regexps != null) {
      for (String regexp : regexps) {
        // Patterns are extracted and compiled again on every call; nothing is cached.
        Pattern pattern = getPatternByRegExp(regexp);
        if (pattern != null) {
          Perl5Matcher matcher = new Perl5Matcher();
          // Although contains searches anywhere in the step, the ^ and $ anchors added below force
          // the whole step text to match.
          if (matcher.contains(stepName, pattern)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  @Nullable
  public Pattern getPatternByRegExp(@Nullable String regexpIn) {
    try {
      if (regexpIn == null) {
        return null;
      }
      StringBuilder regexp = new StringBuilder(regexpIn.replaceAll(ourEscapePattern, "(.*)"));
      if (!regexp.toString().startsWith(GHERKIN_START_PREFIX)) {
        regexp.insert(0, GHERKIN_START_PREFIX);
      }
      if (!regexp.toString().endsWith(GHERKIN_END_SUFFIX)) {
        regexp.append(GHERKIN_END_SUFFIX);
      }
      return new Perl5Compiler().compile(regexp.toString());
    }
    catch (MalformedPatternException e) {
      return null;
    }
  }
}
