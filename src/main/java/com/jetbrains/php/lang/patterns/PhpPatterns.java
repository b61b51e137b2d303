/*
 * Builds IntelliJ element patterns over the PHP PSI tree, mostly for recognising string literals
 * and call arguments: the first argument of a named call, literals inside eval, values inside
 * array literals, and literals matching a brics regular expression. Each factory returns a Capture
 * whose accepts walks up from the candidate element through parents, skipping parenthesized and
 * concatenation wrappers, or flattens a concatenation into its operands with unwrapConcatenation.
 * Several factories compose others; pcreFunctionFirstArgument is phpFirstArgument applied to
 * pcreFunction. The static automaton cache is shared by every caller of phpLiteralMatchesBrics,
 * which is synchronized around its lookup and compile.
 */
package com.jetbrains.php.lang.patterns;

import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.InitialPatternCondition;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.injection.PhpElementPattern;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpEval;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import dk.brics.automaton.DatatypesAutomatonProvider;
import dk.brics.automaton.RegExp;
import dk.brics.automaton.RunAutomaton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPatterns extends PlatformPatterns {

  /**
   * Literals whose text length is 10,000 characters or more are rejected by phpLiteralMatchesBrics
   * without running the automaton.
   */
  private static final int STRING_LITERAL_LIMIT = 10_000;

  /**
   * matches everything that extends {@link PhpPsiElement}
   */
  public static PhpElementPattern phpElement() {
    return new PhpElementPattern.Capture<>(PhpPsiElement.class);
  }

  /**
   * matches everything that extends {@link FunctionReference}
   */
  public static PhpElementPattern phpFunctionReference() {
    return new PhpElementPattern.Capture<>(FunctionReference.class);
  }

  /**
   * matches unnamed string literals
   */
  public static PhpElementPattern.Capture<StringLiteralExpression> phpLiteralExpression() {
    // A null name means only literals whose getName() is null match.
    return phpLiteralExpression(null);
  }

  private static PsiElementPattern.Capture<BinaryExpression> phpConcatenationExpression() {
    // The class check and the CONCATENATION_EXPRESSION element type check must both hold.
    return psiElement(BinaryExpression.class).and(psiElement(PhpElementTypes.CONCATENATION_EXPRESSION));
  }

  public static PhpElementPattern.Capture<StringLiteralExpression> phpStringLiteralInsideEval() {
    // The ancestor search is strict and ends at the first ancestor that is neither an eval nor a
    // concatenation. A literal therefore matches only when it sits in an eval directly or through
    // concatenations alone, and phpLiteralExpression adds that it be unnamed and, under a
    // concatenation, the leftmost operand.
    return phpLiteralExpression()
      .inside(true, phpEval(),
           not(or((ElementPattern)phpEval(), (ElementPattern)phpConcatenationExpression())))
      ;
  }

  private static PhpElementPattern.Capture<PhpEval> phpEval() {
    return new PhpElementPattern.Capture<>(PhpEval.class);
  }

  /**
   * Maps a brics pattern string to its compiled automaton. Weak keys and values let the collector
   * drop unused entries.
   */
  static final Map<String, RunAutomaton> map = ContainerUtil.createWeakKeyWeakValueMap();

  /**
   * Accepts an expression that is the first argument of the nearest enclosing parameter list, or
   * any operand of it once concatenations and parentheses are flattened. For foo('a' . $x), both
   * 'a' and $x match. For foo(bar('x')), 'x' is tested against bar's list, not foo's.
   */
  public static PhpElementPattern.Capture<PhpExpression> phpFirstArgument(@Nullable PhpElementPattern.Capture<FunctionReference> functionReferenceCapture) {
    return new PhpElementPattern.Capture<PhpExpression>(PhpExpression.class) {
      @Override
      public boolean accepts(@Nullable Object o, ProcessingContext context) {
        if (!(o instanceof PhpExpression)) return false;
        // The upward search is strict and stops at a Statement, so expressions outside any call in
        // the current statement yield null.
        ParameterList parameterList = PhpPsiUtil.getParentByCondition((PsiElement)o, true,
                                                                      ParameterList.INSTANCEOF, Statement.INSTANCEOF);
        PsiElement firstArgument = parameterList != null ? parameterList.getParameter(0) : null;
        // The candidate is unparenthesized too, because the flattened operands are already
        // unwrapped. The comparison uses equals via contains.
        if (firstArgument != null && unwrapConcatenation(firstArgument).contains(PhpPsiUtil.unparenthesize((PsiElement)o))) {
          if (functionReferenceCapture == null) return true;
          // If the list's parent is not a FunctionReference, tryCast gives null and the capture is
          // asked about null.
          FunctionReference functionReference = ObjectUtils.tryCast(parameterList.getParent(), FunctionReference.class);
          return functionReferenceCapture.accepts(functionReference);
        }
        return false;
      }
    };
  }

  /**
   * Recursively flattens parentheses and `.` operators into operands in left-to-right order. For
   * ('a' . $b) . "c" it yields 'a', $b, "c". Null gives an empty list and any other element a
   * singleton. The singleton and empty results may be immutable, so callers should not add to the
   * returned collection.
   */
  @SuppressWarnings({"ConstantConditions", "unchecked"})
  @NotNull
  public static Collection<PsiElement> unwrapConcatenation(@Nullable PsiElement argument) {
    if (argument instanceof ParenthesizedExpression) {
      return unwrapConcatenation(((ParenthesizedExpression)argument).unparenthesize());
    }
    else if (argument instanceof BinaryExpression && ((BinaryExpression)argument).getOperationType() == PhpTokenTypes.opCONCAT) {
      Collection<PsiElement> res = new ArrayList<>();
      res.addAll(unwrapConcatenation(((BinaryExpression)argument).getLeftOperand()));
      res.addAll(unwrapConcatenation(((BinaryExpression)argument).getRightOperand()));
      return res;
    }
    return argument != null ? Collections.singleton(argument) : Collections.emptyList();
  }

  /**
   * It just checks the first argument of a function matched by {@link #pcreFunction()}
   */
  public static PhpElementPattern.Capture<? extends PsiElement> pcreFunctionFirstArgument() {
    return phpFirstArgument(pcreFunction());
  }

  /**
   * Like phpFirstArgument but compares by identity. An operand inside a concatenation or
   * parentheses is not accepted, only the argument node itself.
   */
  public static PhpElementPattern.Capture<PhpExpression> phpDirectFirstArgument(@Nullable PhpElementPattern.Capture<FunctionReference> functionReferenceCapture) {
    return new PhpElementPattern.Capture<PhpExpression>(PhpExpression.class) {
      @Override
      public boolean accepts(@Nullable Object o, ProcessingContext context) {
        if (!(o instanceof PhpExpression)) return false;
        ParameterList parameterList = PhpPsiUtil.getParentByCondition((PsiElement)o, true,
                                                                      ParameterList.INSTANCEOF, Statement.INSTANCEOF);
        PsiElement firstArgument = parameterList != null ? parameterList.getParameter(0) : null;
        if (firstArgument != o) return false;
        if (functionReferenceCapture == null) return true;
        FunctionReference functionReference = ObjectUtils.tryCast(parameterList.getParent(), FunctionReference.class);
        return functionReferenceCapture.accepts(functionReference);
      }
    };
  }

  /**
   * It matches preg_filter, preg_grep, preg_match_all, preg_match, preg_replace_callback, preg_replace, preg_split,
   * preg_replace_callback_array
   */
  @NotNull
  public static PhpElementPattern.Capture<FunctionReference> pcreFunction() {
    // Delegates to phpWithName, so the check is on the element's getName() against this fixed set.
    return phpWithName(string().oneOf(
      "preg_filter", "preg_grep", "preg_match_all", "preg_match", "preg_replace_callback", "preg_replace", "preg_split",
      "preg_replace_callback_array"
    ));
  }

  /**
   * It matches an array value even if it is composed.
   */
  public static ElementPattern<? extends PsiElement> phpArrayValueSkippingConcatenation(
    final PhpElementPattern.Capture<? extends PsiElement> arrayPattern
  ) {
    // Adapts the given capture into a PatternCondition so it can be attached with with().
    PatternCondition<ArrayCreationExpression> pattern = new PatternCondition<ArrayCreationExpression>("php array pattern condition") {
      @Override
      public boolean accepts(@NotNull ArrayCreationExpression expression, ProcessingContext context) {
        return arrayPattern.accepts(expression);
      }
    };
    // Covers both a plain array value and a key => value entry, whose array value sits under an
    // ArrayHashElement.
    return phpArrayValueSkippingConcatenation(
      or(
        psiElement(ArrayCreationExpression.class).with(pattern),
        psiElement(ArrayHashElement.class).withParent(psiElement(ArrayCreationExpression.class).with(pattern))
      )
    );
  }

  @NotNull
  private static PhpElementPattern.Capture<PhpExpression> phpArrayValueSkippingConcatenation(final ElementPattern<PsiElement> parentValue) {
    // Accepts an expression whose nearest non-concatenation, non-parenthesized ancestor is an
    // ARRAY_VALUE node whose parent satisfies parentValue. For ['k' => 'x' . $y], 'x' climbs
    // through the concatenation to the ARRAY_VALUE, whose parent is the hash element.
    return new PhpElementPattern.Capture<PhpExpression>(PhpExpression.class) {
      @Override
      public boolean accepts(@Nullable Object o, ProcessingContext context) {
        if (!(o instanceof PhpExpression)) return false;
        PsiElement parent = ((PhpExpression)o).getParent();
        // The counter bounds the climb. A wrapper met when i is 101 returns false, so at most 101
        // nested wrappers are skipped.
        for (int i = 0;; parent = parent.getParent(), i++) {
          if (!(parent instanceof ConcatenationExpression || parent instanceof ParenthesizedExpression)) {
            return PhpPsiUtil.isOfType(parent, PhpElementTypes.ARRAY_VALUE) && parentValue.accepts(parent.getParent());
          }
          else if (i > 100) return false;
        }
      }
    };
  }

  /**
   * The test is against any PhpPsiElement and its getName(), not against FunctionReference
   * specifically.
   */
  public static PhpElementPattern.Capture<FunctionReference> phpWithName(@NotNull final ElementPattern<String> namePattern) {
    return new PhpElementPattern.Capture<>(new InitialPatternCondition<FunctionReference>(FunctionReference.class) {
      @Override
      public boolean accepts(@Nullable Object o, ProcessingContext context) {
        return o instanceof PhpPsiElement && namePattern.accepts(((PhpPsiElement)o).getName());
      }
    });
  }

  /**
   * Turns the pattern into brics syntax before compiling: each space becomes the named
   * <whitespacechar> automaton supplied by DatatypesAutomatonProvider, and each upper-case letter
   * not next to '-' becomes a two-letter class. For example, "Foo bar" becomes
   * "[Ff]oo<whitespacechar>bar", while "A-Z" is left intact. Lower-case letters stay
   * case-sensitive. Each distinct pattern string is compiled once while it stays cached.
   */
  public static synchronized PhpElementPattern.Capture<StringLiteralExpression> phpLiteralMatchesBrics(@NotNull final String pattern) {
    final RunAutomaton runAutomaton = map.computeIfAbsent(pattern, (s) -> {
      StringBuilder sb = new StringBuilder(s.length() * 5);
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        if (c == ' ') {
          sb.append("<whitespacechar>");
        }
        else if (Character.isUpperCase(c) && !notInSymbolRange(s, i)) {
          // upper case letters outside of ranges match case-insensitively
          sb.append('[')
            .append(Character.toUpperCase(c))
            .append(Character.toLowerCase(c))
            .append(']');
        }
        else {
          sb.append(c);
        }
      }
      RegExp regExp = new RegExp(sb.toString());
      return new RunAutomaton(regExp.toAutomaton(new DatatypesAutomatonProvider()), true);
    });
    return new PhpElementPattern.Capture<>(new InitialPatternCondition<StringLiteralExpression>(StringLiteralExpression.class) {
      @Override
      public boolean accepts(@Nullable Object o, ProcessingContext context) {
        if (o instanceof StringLiteralExpression) {
          StringLiteralExpression expr = (StringLiteralExpression)o;
          // Size guard: oversized literals fail the match rather than being scanned.
          if (expr.getTextLength() < STRING_LITERAL_LIMIT) {
            final String value = expr.getContents();
            // The automaton must accept the whole contents, not a substring.
            boolean run = runAutomaton.run(value);
            return run;
          }
        }
        return false;
      }
    });
  }

  /**
   * Returns true when the character at i has a '-' directly after or before it. In "A-Z" this
   * holds for both index 0 and index 2. Any neighbouring hyphen counts, whether or not it is
   * inside brackets.
   */
  private static boolean notInSymbolRange(String s, int i) {
    return (i + 1 < s.length() && s.charAt(i + 1) == '-') || (i - 1 >= 0 && s.charAt(i - 1) == '-');
  }

  public static PhpElementPattern.Capture<StringLiteralExpression> phpLiteralExpressionWithValue(final ElementPattern<String> valuePattern) {
    return new PhpElementPattern.Capture<>(new InitialPatternCondition<StringLiteralExpression>(StringLiteralExpression.class) {
      @Override
      public boolean accepts(@Nullable Object o, ProcessingContext context) {
        // The value pattern is applied to getContents(), not to the literal's full text.
        return o instanceof StringLiteralExpression && valuePattern.accepts(((StringLiteralExpression)o).getContents());
      }
    });
  }

  /**
   * matches string literals that have the specified name
   */
  public static PhpElementPattern.Capture<StringLiteralExpression> phpLiteralExpression(final String name) {
    // Two conditions must hold. First, the literal is either not directly under a concatenation or
    // has no previous PSI sibling, meaning it is the leftmost operand. Second, the names agree: a
    // null name matches only unnamed literals, and otherwise the names are compared
    // case-insensitively.
    return new PhpElementPattern.Capture<>(new InitialPatternCondition<StringLiteralExpression>(StringLiteralExpression.class) {
      @Override
      public boolean accepts(@Nullable Object o, ProcessingContext context) {
        if (o instanceof StringLiteralExpression) {
          StringLiteralExpression s = (StringLiteralExpression)o;
          return (!PhpPsiUtil.isOfType(s.getParent(), PhpElementTypes.CONCATENATION_EXPRESSION) || s.getPrevPsiSibling() == null) &&
                 (name == null && s.getName() == null || name != null &&
                                                         name.equalsIgnoreCase(s.getName()));
        }

        return false;
      }
    });
  }

  /**
   * Accepts a literal that the capture accepts itself. Failing that, it climbs to the outermost
   * ConcatenationExpression in a chain of concatenation parents and tests that expression's left
   * operand. For 'x' . 'y', the literal 'y' matches when the capture accepts 'x'.
   */
  public static PhpElementPattern.Capture<StringLiteralExpression> withTopmostConcatenationOperand(final PhpElementPattern.Capture<StringLiteralExpression> capture) {
    return new PhpElementPattern.Capture<StringLiteralExpression>(new InitialPatternCondition<StringLiteralExpression>(StringLiteralExpression.class) {
      @Override
      public boolean accepts(@Nullable Object o, ProcessingContext context) {
        if (o instanceof StringLiteralExpression) {
          if (capture.accepts(o)) return true;
          ConcatenationExpression parent = ObjectUtils.tryCast(((StringLiteralExpression)o).getParent(), ConcatenationExpression.class);
          while (parent != null) {
            PsiElement grandParent = parent.getParent();
            if (!(grandParent instanceof ConcatenationExpression)) break;
            parent = (ConcatenationExpression)grandParent;
          }
          if (parent != null) {
            PsiElement leftOperand = parent.getLeftOperand();
            // A concatenation with no left operand never matches.
            return leftOperand != null && capture.accepts(leftOperand);
          }
          return false;
        }

        return false;
      }
    });
  }

}
