/*
 * Inspects PHP string literals that hold an injected regular expression and passes each modifier
 * letter after the closing delimiter to a subclass check. The visitor skips literals with
 * variables inside. It needs exactly one injected file, and that file must be a RegExpFile with a
 * RegExpPattern. It also skips literals whose injected range covers the whole value, leaving no
 * room for modifiers. Each letter is paired with its one-character range in the literal, and the
 * shared map links letters to PhpRegExpModifier objects whose modifierIsRedundant decides the
 * result. The quick fix rebuilds the literal text, dropping one letter.
 */
package com.jetbrains.php.lang.inspections.regexp;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.injection.PhpInjectionUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.codeSmell.PhpPregMatchWithoutEffectiveRegexpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.StringLiteralExpressionImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.intellij.lang.regexp.RegExpFile;
import org.intellij.lang.regexp.psi.RegExpBoundary;
import org.intellij.lang.regexp.psi.RegExpChar;
import org.intellij.lang.regexp.psi.RegExpPattern;
import org.intellij.lang.regexp.psi.RegExpSimpleClass;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpRegExpModifierInspectionBase extends PhpInspection {
  /**
   * Lookup table from modifier letter to its descriptor; letters that are not keys here have no
   * descriptor to consult.
   */
  protected static final Map<Character, PhpRegExpModifier> regExpModifiers = Map.ofEntries(
    Map.entry('i', PhpRegExpModifier.PCRE_CASELESS),
    Map.entry('m', PhpRegExpModifier.PCRE_MULTILINE),
    Map.entry('s', PhpRegExpModifier.PCRE_DOTALL),
    Map.entry('x', PhpRegExpModifier.PCRE_EXTENDED),
    Map.entry('A', PhpRegExpModifier.PCRE_ANCHORED),
    Map.entry('D', PhpRegExpModifier.PCRE_DOLLAR_ENDONLY),
    Map.entry('U', PhpRegExpModifier.PCRE_UNGREEDY),
    Map.entry('X', PhpRegExpModifier.PCRE_EXTRA),
    Map.entry('J', PhpRegExpModifier.PCRE_INFO_JCHANGED),
    Map.entry('u', PhpRegExpModifier.PCRE_UTF8),
    Map.entry('S', PhpRegExpModifier.PCRE_S),
    Map.entry('e', PhpRegExpModifier.PCRE_E)
  );

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpStringLiteralExpression(StringLiteralExpression expression) {
        // A literal with an interpolated variable has no fixed regex text, so it is not checked.
        if (PsiTreeUtil.findChildOfType(expression, Variable.class) != null) {
          return;
        }

        // getOnlyItem yields null unless there is exactly one injected file, so zero or several
        // injections both end the visit.
        Pair<PsiElement, TextRange> injectionInfo =
          ContainerUtil.getOnlyItem(InjectedLanguageManager.getInstance(holder.getProject()).getInjectedPsiFiles(expression));

        if (injectionInfo == null) {
          return;
        }

        RegExpFile regexpFile = ObjectUtils.tryCast(injectionInfo.getFirst(), RegExpFile.class);

        if (regexpFile == null) {
          return;
        }

        RegExpPattern pattern = PhpPregMatchWithoutEffectiveRegexpInspection.getOnlyChildOfType(regexpFile, RegExpPattern.class);

        // When the injected range equals the whole value range, there are no delimiters or
        // modifiers outside the regex to inspect.
        if (pattern == null || regularExpressionWithOutModifiers(injectionInfo, expression)) {
          return;
        }

        // The full letter list is passed with each single modifier so that one check can depend on
        // others, as the D check does with m.
        List<Pair<Character, TextRange>> phpRegExpModifiersWithTextRanges = getModifiersWithTextRanges(expression);

        List<Character> phpRegExpModifiers = ContainerUtil.map(phpRegExpModifiersWithTextRanges, entry -> entry.first);

        for (Pair<Character, TextRange> modifierWithTextRange : phpRegExpModifiersWithTextRanges) {
          doCheck(holder,
                  phpRegExpModifiers,
                  modifierWithTextRange.first,
                  modifierWithTextRange.second,
                  expression,
                  pattern);
        }
      }
    };
  }

  protected abstract void doCheck(@NotNull ProblemsHolder holder,
                                  @NotNull List<Character> phpRegExpModifiers,
                                  @NotNull Character modifier,
                                  @NotNull TextRange textRange,
                                  @NotNull StringLiteralExpression expression,
                                  @NotNull RegExpPattern pattern);

  /**
   * True when the regex fills the entire literal value, so no text remains for modifiers.
   */
  private static boolean regularExpressionWithOutModifiers(@NotNull Pair<PsiElement, TextRange> injectionInfo,
                                                           @NotNull StringLiteralExpression expression) {
    return injectionInfo.second.equals(expression.getValueRange());
  }

  protected static @NotNull List<Pair<Character, TextRange>>
  getModifiersWithTextRanges(@NotNull StringLiteralExpression injectionHostString) {
    StringLiteralExpressionImpl stringLiteralExpression =
      ObjectUtils.tryCast(injectionHostString, StringLiteralExpressionImpl.class);

    // Only StringLiteralExpressionImpl exposes the options text; an empty literal has none, so
    // both cases yield an empty list.
    if (stringLiteralExpression == null || stringLiteralExpression.getContents().isEmpty()) {
      return ContainerUtil.emptyList();
    }

    String options = stringLiteralExpression.getRegExpOptionsText();

    if (options == null) {
      return ContainerUtil.emptyList();
    }

    List<Pair<Character, TextRange>> modifiers = new ArrayList<>();

    // the options sit at the very end of the literal's value, one character each
    for (int i = options.length() - 1; i >= 0; i--) {
      // Ranges are counted back from the end of the value range, so the list keeps text order;
      // e.g. options "im" with value end 10: i=1 gives range 8..9 with 'i', and i=0 gives range
      // 9..10 with 'm'.
      int startOffset = injectionHostString.getValueRange().getEndOffset() - i - 1;
      TextRange range = new TextRange(startOffset, startOffset + 1);
      modifiers.add(Pair.create(options.charAt(options.length() - i - 1), range));
    }

    return modifiers;
  }

  /**
   * Describes one modifier letter; the base never calls a modifier redundant, and only i, s and D
   * override that test.
   */
  protected static class PhpRegExpModifier {
    public static final PhpRegExpModifier PCRE_CASELESS = new PhpRegExpModifier('i') {
      @Override
      protected boolean modifierIsRedundant(@NotNull RegExpPattern pattern,
                                            @NotNull List<Character> phpRegExpModifiers) {
        // Redundant only when every atom of every branch is a non-letter RegExpChar; e.g. "1-2"
        // gives true, while "a1", or any group or class atom, gives false.
        return Arrays.stream(pattern.getBranches())
          .flatMap(b -> Arrays.stream(b.getAtoms()))
          .allMatch(a -> a instanceof RegExpChar && !Character.isLetter(((RegExpChar)a).getValue()));
      }
    };
    public static final PhpRegExpModifier PCRE_MULTILINE = new PhpRegExpModifier('m');
    public static final PhpRegExpModifier PCRE_DOTALL = new PhpRegExpModifier('s') {
      @Override
      protected boolean modifierIsRedundant(@NotNull RegExpPattern pattern,
                                            @NotNull List<Character> phpRegExpModifiers) {
        // Dotall only affects '.', so the modifier is redundant when no ANY simple class appears
        // anywhere in the pattern tree.
        return !ContainerUtil.exists(PsiTreeUtil.findChildrenOfType(pattern, RegExpSimpleClass.class),
                                     c -> c.getKind().equals(RegExpSimpleClass.Kind.ANY));
      }
    };
    public static final PhpRegExpModifier PCRE_EXTENDED = new PhpRegExpModifier('x');
    public static final PhpRegExpModifier PCRE_ANCHORED = new PhpRegExpModifier('A');
    public static final PhpRegExpModifier PCRE_DOLLAR_ENDONLY = new PhpRegExpModifier('D') {
      @Override
      protected boolean modifierIsRedundant(@NotNull RegExpPattern pattern,
                                            @NotNull List<Character> phpRegExpModifiers) {
        // Redundant when m is also given, or when the pattern has no LINE_END boundary ($) at all.
        return phpRegExpModifiers.contains(PCRE_MULTILINE.getCharacter())
               || !ContainerUtil.exists(PsiTreeUtil.findChildrenOfType(pattern, RegExpBoundary.class),
                                        b -> b.getType().equals(RegExpBoundary.Type.LINE_END));
      }
    };
    public static final PhpRegExpModifier PCRE_UNGREEDY = new PhpRegExpModifier('U');
    public static final PhpRegExpModifier PCRE_EXTRA = new PhpRegExpModifier('X');
    public static final PhpRegExpModifier PCRE_INFO_JCHANGED = new PhpRegExpModifier('J');
    public static final PhpRegExpModifier PCRE_UTF8 = new PhpRegExpModifier('U');
    public static final PhpRegExpModifier PCRE_S = new PhpRegExpModifier('S');
    public static final PhpRegExpModifier PCRE_E = new PhpRegExpModifier('e');

    private final char myCharacter;

    PhpRegExpModifier(char character) {
      myCharacter = character;
    }

    public char getCharacter() {
      return myCharacter;
    }

    protected boolean modifierIsRedundant(@NotNull RegExpPattern pattern,
                                          @NotNull List<Character> phpRegExpModifiers) {
      return false;
    }
  }

  /**
   * Removes one modifier letter by replacing the whole string literal with rebuilt text.
   */
  static class PhpRemoveRegExpModifierQuickFix implements LocalQuickFix {

    private final Character myModifierToDelete;

    PhpRemoveRegExpModifierQuickFix(Character modifierToDelete) {
      myModifierToDelete = modifierToDelete;
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("inspection.php.remove.modifier", myModifierToDelete);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Problems are registered on the string literal itself; any other element leaves the code
      // unchanged.
      StringLiteralExpression stringLiteralExpression = ObjectUtils.tryCast(descriptor.getPsiElement(), StringLiteralExpression.class);

      if (stringLiteralExpression == null) {
        return;
      }

      String newRegExp = constructRegExpWithModifiers(stringLiteralExpression);

      // A null result means no trailing delimiter was found, so nothing is replaced.
      if (newRegExp == null) {
        return;
      }

      // The new literal keeps the original single- or double-quote style.
      stringLiteralExpression.replace(PhpPsiElementFactory.createStringLiteralExpression(project, newRegExp, stringLiteralExpression.isSingleQuote()));
    }

    private @Nullable String constructRegExpWithModifiers(@NotNull StringLiteralExpression stringLiteralExpression) {
      String regExpText = stringLiteralExpression.getContents();
      // The last occurrence is used, so delimiter characters inside the pattern do not cut the
      // text short.
      int trailingDelimiterIndex = regExpText.lastIndexOf(PhpInjectionUtil.getTrailingDelimiter(regExpText));

      if (trailingDelimiterIndex == -1) {
        return null;
      }

      // Keeps everything up to and including the delimiter; e.g. "/a.b/si" removing 's' keeps
      // "/a.b/", then appends 'i' to give "/a.b/i".
      StringBuilder newRegExp = new StringBuilder(regExpText.substring(0, trailingDelimiterIndex + 1));

      getModifiersWithTextRanges(stringLiteralExpression).forEach(m -> {
        // Every occurrence of the letter is dropped, so duplicated modifiers all go.
        if (!m.first.equals(myModifierToDelete)) {
          newRegExp.append(m.first);
        }
      });

      return newRegExp.toString();
    }
  }
}
