/*
 * Reports casts such as (int) "5" or (bool) 0 whose operand is a scalar literal, so that the
 * result can be worked out from the source text. It offers a quick fix that puts that computed
 * literal in place of the whole cast expression. The visitor finds the cast type from the operator
 * token and the literal type from type inference. The Util tables then pick a converter from the
 * source type and target type, and that converter builds the replacement text. A null anywhere
 * along this path means no problem is reported.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeAnalyserVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.util.ObjectUtils.doIfCast;
import static com.intellij.util.ObjectUtils.doIfNotNull;
import static com.intellij.util.ObjectUtils.tryCast;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.DECIMAL_INTEGER;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opMINUS;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opPLUS;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.getLiteralText;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.isOfType;

public class PhpCastIsEvaluableInspection extends PhpInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpUnaryExpression(UnaryExpression expr) {
        PhpPsiElement value = expr.getValue();
        PsiElement operation = expr.getOperation();
        if (value == null || operation == null) return;

        // The cast type comes from the operator's token type, so unary operators that are not
        // casts are expected to produce a type that no Util table handles.
        PhpType castType = PhpTypeAnalyserVisitor.getCastOperationType(PsiUtilCore.getElementType(operation));
        String replacementText = getReplacementText(value, castType);
        if (replacementText == null) return;

        // The problem is anchored on the operator's parent, the whole cast expression, which is
        // the element the quick fix later replaces.
        holder.registerProblem(operation.getParent(),
                               PhpBundle.message("inspection.message.cast.evaluable", replacementText),
                               new PhpEvaluateCastQuickFix(replacementText));
      }

      @Nullable
      private String getReplacementText(PsiElement value, PhpType castType) {
        // Parentheses are stripped first, so (int) ("5") is treated like (int) "5".
        value = PhpPsiUtil.unparenthesize(value);

        // A signed number like -5 is a unary expression itself, so the scalar check looks at its
        // operand while the type check still uses the whole signed expression.
        UnaryExpression maybeCompositeNumber = tryCast(value, UnaryExpression.class);
        PsiElement actualValue = maybeCompositeNumber == null ? value : maybeCompositeNumber.getValue();

        if (!PhpLangUtil.isScalar(actualValue)) return null;
        PhpType valueType = new PhpType().add(value).global(value.getProject());
        // A cast to the type the literal already has is not reported.
        if (valueType.equals(castType)) return null;
        if (maybeCompositeNumber != null) {
          // Only + or - in front of an int or float literal is accepted. Other unary forms such as
          // !true stop here.
          boolean literalIsNumber = Set.of(PhpType.INT, PhpType.FLOAT).contains(valueType);
          boolean operationIsSupported = isOfType(maybeCompositeNumber.getOperation(), opMINUS, opPLUS);
          if (!literalIsNumber || !operationIsSupported) return null;
        }
        return doIfCast(
          value,
          PhpExpression.class,
          expression -> Util.getCastResultText(expression, valueType, castType)
        );
      }
    };
  }

  /**
   * Holds the precomputed replacement text, so applying the fix does no type analysis again.
   */
  private static class PhpEvaluateCastQuickFix implements LocalQuickFix {
    private final String myReplacementText;

    PhpEvaluateCastQuickFix(String replacementText) {
      myReplacementText = replacementText;
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.evaluate.cast", myReplacementText);
    }

    @Override
    public @NotNull String getName() {
      return PhpBundle.message("intention.name.evaluate.cast");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The start element is the cast expression registered by the visitor, so this cast holds for
      // problems from this inspection.
      UnaryExpression replaceable = (UnaryExpression)descriptor.getStartElement();
      PsiElement replacement = PhpPsiElementFactory.createFirstFromText(project, PhpExpression.class, myReplacementText);
      // If the text cannot be parsed into a PHP expression, the fix does nothing.
      if (replacement != null) {
        replaceable.replace(replacement);
      }
    }
  }

  /**
   * This class contains utility methods for transforming different types of literals with casts.
   */
  private static class Util {
    /**
     * Each table maps a target cast type to a converter for one source literal type. A pair with
     * no entry makes getCastResultText return null.
     */
    private static final Map<PhpType, Function<PhpExpression, @Nullable String>> INT_TRANSITIONS = Map.of(
      PhpType.BOOLEAN, Util::getBooleanTextFromNumber,
      PhpType.STRING, Util::getStringTextFromInt,
      PhpType.FLOAT, Util::getFloatTextFromInt
    );

    private static final Map<PhpType, Function<PhpExpression, @Nullable String>> FLOAT_TRANSITIONS = Map.of(
      PhpType.INT, Util::getIntTextFromFloat,
      PhpType.BOOLEAN, Util::getBooleanTextFromNumber
    );

    private static final Map<PhpType, Function<ConstantReference, @Nullable String>> BOOLEAN_TRANSITIONS = Map.of(
      PhpType.INT, Util::getIntTextFromBoolean,
      PhpType.STRING, Util::getStringTextFromBoolean,
      PhpType.FLOAT, Util::getFloatTextFromBoolean
    );

    private static final Map<PhpType, Function<StringLiteralExpression, @Nullable String>> STRING_TRANSITIONS = Map.of(
      PhpType.INT, Util::getIntTextFromString,
      PhpType.BOOLEAN, Util::getBooleanTextFromString
      // TODO: support float from string cast
    );

    @Nullable
    public static String getCastResultText(PhpExpression literal, PhpType valueType, PhpType castType) {
      if (valueType.equals(PhpType.INT)) {
        if (!intLiteralIsSupported(literal)) return null;
        return doIfNotNull(INT_TRANSITIONS.get(castType), transition -> transition.apply(literal));
      }
      if (valueType.equals(PhpType.FLOAT)) {
        return doIfNotNull(FLOAT_TRANSITIONS.get(castType), transition -> transition.apply(literal));
      }
      if (valueType.equals(PhpType.STRING)) {
        return doIfNotNull(STRING_TRANSITIONS.get(castType), transition -> transition.apply((StringLiteralExpression)literal));
      }
      if (PhpLangUtil.isTrue(literal) || PhpLangUtil.isFalse(literal)) {
        return doIfNotNull(BOOLEAN_TRANSITIONS.get(castType), transition -> transition.apply((ConstantReference)literal));
      }
      return null;
    }

    private static boolean intLiteralIsSupported(PhpExpression literal) {
      // For a signed literal, the inner literal is inspected. Only a decimal integer token
      // qualifies, so other integer notations are not evaluated.
      PsiElement value = doIfCast(literal, UnaryExpression.class, UnaryExpression::getValue);
      literal = value == null ? literal : (PhpExpression)value;
      return DECIMAL_INTEGER.equals(PsiUtilCore.getElementType(literal.getFirstChild()));
    }

    @NotNull
    private static String getBooleanTextFromNumber(PhpExpression literal) {
      // Any digit other than 0, or any other character, makes the number truthy. For example
      // "-0.0" gives false and "0.5" gives true.
      String text = getLiteralText(literal);
      for (char c : text.toCharArray()) {
        if (c != '+' && c != '-' && c != '0' && c != '.') {
          return "true";
        }
      }
      return "false";
    }

    @NotNull
    private static String getIntTextFromBoolean(ConstantReference literal) {
      return PhpLangUtil.isTrue(literal) ? "1" : "0";
    }

    @NotNull
    private static String getStringTextFromBoolean(ConstantReference literal) {
      return PhpLangUtil.isTrue(literal) ? "\"1\"" : "\"\"";
    }

    @Nullable
    private static String getIntTextFromString(StringLiteralExpression literal) {
      // Surrounding whitespace is trimmed before parsing, and an empty string gives 0. For example
      // " 42 " gives 42 and "+7" gives 7. Text that Long cannot parse, including values out of
      // range, gives null, so nothing is reported.
      String text = literal.getContents().trim();
      if (text.isEmpty()) return "0";
      try {
        return String.valueOf(Long.parseLong(text));
      }
      catch (NumberFormatException e) {
        return null;
      }
    }

    @NotNull
    private static String getBooleanTextFromString(StringLiteralExpression literal) {
      String text = literal.getContents();
      // Only the empty string and exactly "0" give false. For example "0.0" and " " both give
      // true.
      return !text.isEmpty() && !text.equals("0") ? "true" : "false";
    }

    @NotNull
    private static String getFloatTextFromInt(PhpExpression literal) {
      // The full text is used, so a signed literal keeps its sign: -5 becomes -5.0.
      return literal.getText() + ".0";
    }

    @NotNull
    private static String getFloatTextFromBoolean(ConstantReference literal) {
      return PhpLangUtil.isTrue(literal) ? "1.0" : "0.0";
    }

    @Nullable
    private static String getIntTextFromFloat(PhpExpression literal) {
      String result = getLiteralText(literal);
      // exponent notation cannot be truncated textually
      if (result.indexOf('.') < 0 || result.indexOf('e') >= 0 || result.indexOf('E') >= 0) return null;
      result = result.substring(0, result.indexOf('.'));
      // Truncation can leave a bare minus sign, as in -0.5 becoming "-0", which is turned into 0.
      return result.equals("-0") ? "0" : result;
    }

    private static String getStringTextFromInt(PhpExpression element) {
      // Wraps the literal text in double quotes, so 42 becomes "42".
      return String.format("\"%s\"", getLiteralText(element));
    }
  }
}
