/*
 * Injects PHP into a Blade directive's parameter text. When that text is a literal array of quoted
 * keys, it also appends a PHP block of `@var` doc comments that declares each key as a variable.
 * register removes one character from each end of the child's range, moves the range into host
 * coordinates and adds it with the prefix and an extended suffix. extractArrayValue unwraps the
 * array and KEY_VALUE_REGEXP scans its entries. Each entry is checked by one of two helpers,
 * chosen by whether it has a `=>`, and one rejected entry drops the whole block.
 */
package com.jetbrains.php.blade.injection;

import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.blade.psi.BladePsiLanguageInjectionHost;
import com.jetbrains.php.blade.psi.BladeTokenTypes;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeArrayVarsInjectionInfo extends BladeInjectionInfo {
  /**
   * Matches one array entry: a quoted key, an optional `=>`, an optional quote, a lazy value, an
   * optional closing quote, then a comma or end of input; `'a' => 'x', 'b'` yields key a with
   * value x, then key b with an empty value.
   */
  @SuppressWarnings("RegExpRedundantEscape")
  private static final Pattern KEY_VALUE_REGEXP =
    Pattern.compile("(?<quote1>[\"'])(?<key>[\\w\\d]+)(?<quote2>[\"'])\\s*(?<delimiter>=>)?\\s*(?<quote3>[\"'])?(?<value>.*?)(?<quote4>[\"'])?(\\s*,|$)");

  public BladeArrayVarsInjectionInfo(@NotNull String phpPrefix,
                                     @NotNull String phpSuffix) {
    super(phpPrefix, phpSuffix, BladeTokenTypes.DIRECTIVE_PARAMETER_CONTENT);
  }

  /**
   * Skips the opening parenthesis that extractArrayValue expects at the start of the child text.
   */
  @Override
  public int getBladePrefixLength() {
    return 1;
  }

  @Override
  public int getBladeSuffixLength() {
    return 1;
  }

  @Override
  public void register(MultiHostRegistrar registrar, BladePsiLanguageInjectionHost host, PsiElement child) {
    String parametersText = child.getText();
    String variables = extractVariablesFromArray(parametersText);
    // With no declarations the suffix is left unchanged.
    String additionalSuffix = variables != null ? "<?php " + variables + " ?>" : "";

    // Offsets are in file coordinates; the clamp keeps the range valid, so a one-character child
    // gets an empty range instead of an inverted one.
    int startOffset = child.getTextOffset() + getBladePrefixLength();
    int endOffset = child.getTextOffset() + child.getTextLength() - getBladeSuffixLength();
    endOffset = Math.max(startOffset, endOffset);

    // addPlace needs the range relative to the host's own start.
    TextRange rangeInsideHost = new TextRange(startOffset, endOffset).shiftLeft(host.getTextRange().getStartOffset());
    registrar.addPlace(getPhpPrefix(), getPhpSuffix() + additionalSuffix, host, rangeInsideHost);
  }

  @Nullable
  private static String extractVariablesFromArray(String value) {
    String arrayText = extractArrayValue(value);

    if (arrayText == null) {
      return null;
    }

    Matcher matcher = KEY_VALUE_REGEXP.matcher(arrayText);
    StringBuilder result = new StringBuilder();

    while (matcher.find()) {
      if (matcher.groupCount() < 3) {
        return null;
      }

      // A key opened and closed by different quotes, as in `'a"`, rejects every entry.
      if (!Objects.equals(matcher.group("quote1"), matcher.group("quote2"))) {
        return null;
      }

      String key = "=>".equals(matcher.group("delimiter"))
                   ? extractKeyFromKeyValue(matcher)
                   : extractKeyFromValue(matcher);
      if (key == null) {
        return null;
      }

      result.append("/** @var $");
      result.append(matcher.group("key"));
      result.append(" mixed **/");
    }

    return result.length() > 0 ? result.toString() : null;
  }

  @Nullable
  private static String extractArrayValue(String value) {
    // For example `(['a' => 1])` yields `'a' => 1`; the second form drops the seven characters of
    // `(array(`.
    if (value.startsWith("([") && value.endsWith("])")) {
      return value.substring(2, value.length() - 2);
    }
    else if (value.startsWith("(array(") && value.endsWith("))")) {
      return value.substring(7, value.length() - 2);
    }
    return null;
  }

  @Nullable
  private static String extractKeyFromKeyValue(Matcher matcher) {
    // The value's quotes must match or both be absent, so `'a' => 1` passes and `'a' => 'x` fails.
    if (!Objects.equals(matcher.group("quote3"), matcher.group("quote4"))) {
      return null;
    }

    if (matcher.group("value") == null) {
      return null;
    }
    else if (StringUtil.isNotEmpty(matcher.group("value"))) {
      return matcher.group("key");
    }

    // An empty value passes only when quoted, as in `'a' => ''`; a bare `'a' =>` is rejected.
    if (!"'".equals(matcher.group("quote3")) && !"\"".equals(matcher.group("quote3"))) {
      return null;
    }

    return matcher.group("key");
  }

  @Nullable
  private static String extractKeyFromValue(Matcher matcher) {
    // Without `=>`, only a bare quoted key such as `'a'` is accepted; a trailing value like `'a'
    // 'b'` rejects it.
    if (StringUtil.isNotEmpty(matcher.group("value")) || StringUtil.isNotEmpty(matcher.group("delimiter"))) {
      return null;
    }

    return matcher.group("key");
  }
}
