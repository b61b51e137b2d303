package com.jetbrains.php.injection;

import com.intellij.lang.Language;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for regular expressions written in PHP strings, and what the injectors put into PHP strings.
 */
public final class PhpInjectionUtil {
  /** Set on an injected PHP file whose code is the argument of eval: its errors are real errors of the script. */
  public static final Key<Boolean> INJECTED_IN_EVAL = Key.create("PHP_INJECTED_IN_EVAL");

  private PhpInjectionUtil() {
  }

  /**
   * The delimiter that closes a PCRE pattern, from the one that opens it (the first character):
   * a bracket is closed by its pair, any other character by itself. Empty text gives '\0'.
   */
  public static char getTrailingDelimiter(@NotNull String regExpText) {
    if (regExpText.isEmpty()) return '\0';
    char first = regExpText.charAt(0);
    switch (first) {
      // "(a+)i" opens with '(' and so closes with ')'. "/a+/i" closes with '/'.
      case '(': return ')';
      case '[': return ']';
      case '{': return '}';
      case '<': return '>';
      default: return first;
    }
  }

  /**
   * The string literal that hosts an injection for the element: a literal nested in another literal counts as the outer one, and
   * for a literal (or a concatenation) that is part of a concatenation, the longest literal of the whole concatenation, so that
   * every part of it gives the same host. Null when the element is neither a string literal nor a concatenation holding one.
   */
  public static @Nullable StringLiteralExpression getLargestStringLiteral(@Nullable PsiElement element) {
    if (element == null) return null;
    PsiElement top = element;
    while (top.getParent() instanceof StringLiteralExpression) top = top.getParent();
    // The && binds tighter than ||: parentheses are climbed only when they sit inside a
    // concatenation. For 'a' . ('b' . 'c') every part climbs to the outer concatenation.
    while (top.getParent() instanceof ConcatenationExpression || top.getParent() instanceof ParenthesizedExpression &&
                                                                  top.getParent().getParent() instanceof ConcatenationExpression) {
      top = top.getParent();
    }
    return largestLiteral(top);
  }

  private static @Nullable StringLiteralExpression largestLiteral(@Nullable PsiElement element) {
    if (element instanceof StringLiteralExpression) return (StringLiteralExpression)element;
    // Looks through parentheses, so ('x') counts as the literal 'x'.
    if (element instanceof ParenthesizedExpression) return largestLiteral(((ParenthesizedExpression)element).getArgument());
    if (!(element instanceof ConcatenationExpression)) return null;
    StringLiteralExpression left = largestLiteral(((ConcatenationExpression)element).getLeftOperand());
    StringLiteralExpression right = largestLiteral(((ConcatenationExpression)element).getRightOperand());
    if (left == null) return right;
    if (right == null) return left;
    // Text length includes the quotes. On equal lengths the left literal wins, so 'ab' . 'cd'
    // gives 'ab', while 'ab' . "abc" gives "abc".
    return right.getTextLength() > left.getTextLength() ? right : left;
  }

  /**
   * One piece of a host literal that goes into the injected text: the range inside the host, with the text put before and after it.
   */
  public static final class PhpInjectionInfo {
    private final String myPrefix;
    private final String mySuffix;
    private final PsiLanguageInjectionHost myHost;
    private final TextRange myRange;

    public PhpInjectionInfo(@Nullable String prefix, @Nullable String suffix, @NotNull PsiLanguageInjectionHost host, @NotNull TextRange range) {
      // Null prefix or suffix becomes an empty string, so the getters never return null.
      myPrefix = prefix == null ? "" : prefix;
      mySuffix = suffix == null ? "" : suffix;
      myHost = host;
      myRange = range;
    }

    public @NotNull String getPrefix() {
      return myPrefix;
    }

    public @NotNull String getSuffix() {
      return mySuffix;
    }

    public @NotNull PsiLanguageInjectionHost getHost() {
      return myHost;
    }

    public @NotNull TextRange getRange() {
      return myRange;
    }
  }

  /**
   * What an injector puts into a host: the language, the pieces in order, whether it injects at all and whether some part of the
   * host could not be read as text of the language.
   */
  public static final class InjectionResult {
    private final boolean myInjected;
    private final List<PhpInjectionInfo> myInjectionInfos;
    private final boolean myContainsUnparsableFragment;
    private final Language myLanguage;

    public InjectionResult(boolean injected, @NotNull List<PhpInjectionInfo> injectionInfos, boolean containsUnparsableFragment,
                           @NotNull Language language) {
      myInjected = injected;
      // The list is kept as given, not copied: later changes to it show through getInjectionInfos.
      myInjectionInfos = injectionInfos;
      myContainsUnparsableFragment = containsUnparsableFragment;
      myLanguage = language;
    }

    public boolean isInjected() {
      return myInjected;
    }

    public @NotNull List<PhpInjectionInfo> getInjectionInfos() {
      return myInjectionInfos;
    }

    public boolean containsUnparsableFragment() {
      return myContainsUnparsableFragment;
    }

    public @NotNull Language getLanguage() {
      return myLanguage;
    }
  }
}
