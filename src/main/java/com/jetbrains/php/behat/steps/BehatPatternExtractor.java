/*
 * Pulls step patterns from a PHP method's doc comment. Each doc tag whose name, minus the leading
 * @, is a Gherkin step keyword contributes the raw text that follows its name. That text is then
 * normalized by the first policy that accepts it, or kept as written when none does. The step
 * definition class uses the results both for its regex and for matching.
 */
package com.jetbrains.php.behat.steps;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinKeywordProvider;
import org.jetbrains.plugins.cucumber.psi.i18n.JsonGherkinKeywordProvider;

public class BehatPatternExtractor {
  /**
   * Order matters: policies are tried in insertion order and the first one that accepts wins, so
   * the regex policy takes precedence over the second one.
   */
  private static final List<BehatPatternPolicy> myPatternPolicies = new ArrayList<>();

  static {
    myPatternPolicies.add(BehatRegexPatternPolicy.INSTANCE);
    myPatternPolicies.add(BehatTurnipPatterPolicy.INSTANCE);
  }

  /**
   * Returns null when there are no tags or when a single tag yields nothing. With several tags it
   * returns a list of the non-empty patterns, which may be empty.
   */
  @Nullable
  public static List<String> getAllPatternsFromStepDefinition(@NotNull Method method) {
    PhpDocComment comment = method.getDocComment();
    List<PhpDocTag> tags = PhpPsiUtil.getChildren(comment, PhpDocTag.INSTANCEOF);
    if (tags.isEmpty()) {
      return null;
    }

    if (tags.size() == 1) {
      String pattern = getPatternFromTag(tags.get(0));
      return StringUtil.isNotEmpty(pattern) ? new SmartList<>(pattern) : null;
    }
    else {
      List<String> patterns = new SmartList<> ();
      for (PhpDocTag tag : tags) {
        String pattern = getPatternFromTag(tag);
        if (StringUtil.isNotEmpty(pattern)) {
          patterns.add(pattern);
        }
      }
      return patterns;
    }
  }

  @Nullable
  private static String getPatternFromTag(@NotNull PhpDocTag tag) {
    String text = extractPatternText(tag);
    if (StringUtil.isEmpty(text)) {
      return null;
    }
    return applyPatternPolicy(text);
  }

  @Nullable
  private static String extractPatternText(@NotNull PhpDocTag tag) {
    String tagName = tag.getName();
    // The validity check avoids reading a PSI element that is no longer valid.
    if (StringUtil.isNotEmpty(tagName) && tag.isValid()) {
      GherkinKeywordProvider keywordProvider = JsonGherkinKeywordProvider.getKeywordProvider(tag);
      // The keyword provider is obtained for the tag, and the name is checked without its "@",
      // e.g. "@Given" is tested as "Given".
      if (keywordProvider.isStepKeyword(StringUtil.trimStart(tagName, "@"))) {
        PsiElement[] children = tag.getChildren();
        if (children.length > 0) {
          PsiElement child = children[0];
          StringBuilder builder = new StringBuilder();
          // Concatenates the first child and every following sibling, so the full tag value,
          // including any whitespace or nested elements, is kept as raw text.
          while (child != null) {
            builder.append(child.getText());
            child = child.getNextSibling();
          }
          return builder.toString();
        }
      }
    }
    return null;
  }

  private static String applyPatternPolicy(@NotNull String regex) {
    for (BehatPatternPolicy processor : myPatternPolicies) {
      if (processor.isApplicable(regex)) {
        return processor.process(regex);
      }
    }
    return regex;
  }
}
