package com.jetbrains.php.lang.inspections;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The PHP version that the code around an element guarantees: inside the branch of an "if" whose condition checks
 * the running version ("PHP_VERSION_ID >= 80000", "PHP_MAJOR_VERSION >= 8", "version_compare(PHP_VERSION, '8.1',
 * '>=')", also as part of an "&&"), the code runs on that version or a later one.
 */
public final class PhpLanguageLevelDfaProcessor {
  /**
   * A major version and an optional minor one: "8.1.3" matches as 8 and 1, "8" as 8 with no minor.
   */
  private static final Pattern VERSION = Pattern.compile("(\\d+)(?:\\.(\\d+))?");

  private PhpLanguageLevelDfaProcessor() {
  }

  /** The highest language level the version checks around the element guarantee, or null when there are none. */
  public static @Nullable PhpLanguageLevel getCurrentLanguageLevelFromDFAConditions(@NotNull PsiElement context) {
    PhpLanguageLevel result = null;
    PsiElement child = context;
    // "child" is always the ancestor just below "parent", so each control statement can tell
    // whether the element sits in its body.
    for (PsiElement parent = context.getParent(); parent != null; child = parent, parent = parent.getParent()) {
      // Only the body counts: an element inside the condition itself gains no guarantee from that
      // condition.
      if (parent instanceof ControlStatement && ((ControlStatement)parent).getStatement() == child) {
        PhpLanguageLevel level = fromCondition(((ControlStatement)parent).getCondition());
        // Nested checks add up to the strongest one: an outer ">= 7.4" around an inner ">= 8.0"
        // gives 8.0.
        if (level != null && (result == null || level.isAtLeast(result))) result = level;
      }
    }
    return result;
  }

  private static @Nullable PhpLanguageLevel fromCondition(@Nullable PsiElement condition) {
    if (condition instanceof ParenthesizedExpression) return fromCondition(((ParenthesizedExpression)condition).getArgument());
    if (condition instanceof FunctionReference) return fromVersionCompare((FunctionReference)condition);
    if (!(condition instanceof BinaryExpression)) return null;
    BinaryExpression binary = (BinaryExpression)condition;
    IElementType operation = binary.getOperationType();
    // Both sides of "&&" hold, so the stronger side wins; "||" falls through below and gives null,
    // since neither side is guaranteed there.
    if (operation == PhpTokenTypes.opAND || operation == PhpTokenTypes.opLIT_AND) {
      PhpLanguageLevel left = fromCondition(binary.getLeftOperand());
      PhpLanguageLevel right = fromCondition(binary.getRightOperand());
      if (left == null) return right;
      if (right == null) return left;
      return left.isAtLeast(right) ? left : right;
    }
    boolean greater = operation == PhpTokenTypes.opGREATER_OR_EQUAL || operation == PhpTokenTypes.opGREATER;
    // Only "CONSTANT > number" and "CONSTANT >= number" are read; the reversed "80000 <=
    // PHP_VERSION_ID" gives null.
    if (!greater || !(binary.getLeftOperand() instanceof ConstantReference) || binary.getRightOperand() == null) return null;
    String constant = ((ConstantReference)binary.getLeftOperand()).getName();
    String number = binary.getRightOperand().getText().trim();
    // Only plain decimal digits; any other right operand gives null.
    if (!number.matches("\\d+")) return null;
    // A strict ">" first passes at the next value: "PHP_VERSION_ID > 80099" means at least 80100.
    long value = Long.parseLong(number) + (operation == PhpTokenTypes.opGREATER ? 1 : 0);
    if ("PHP_VERSION_ID".equals(constant)) {
      // 80100 / 10000 = 8 and 80100 / 100 % 100 = 1, so the level parsed is "8.1"; 70400 gives
      // "7.4".
      return PhpLanguageLevel.parse(value / 10000 + "." + value / 100 % 100);
    }
    if ("PHP_MAJOR_VERSION".equals(constant)) {
      // Only the major version is known, so "PHP_MAJOR_VERSION > 7" becomes 8 and parses as "8.0".
      return PhpLanguageLevel.parse(value + ".0");
    }
    return null;
  }

  private static @Nullable PhpLanguageLevel fromVersionCompare(@NotNull FunctionReference call) {
    // PHP function names ignore case, so "Version_Compare" is read too.
    if (!"version_compare".equalsIgnoreCase(call.getName())) return null;
    PsiElement[] arguments = call.getParameters();
    if (arguments.length != 3 || !(arguments[0] instanceof ConstantReference) || !"PHP_VERSION".equals(((ConstantReference)arguments[0]).getName())) {
      return null;
    }
    if (!(arguments[1] instanceof StringLiteralExpression) || !(arguments[2] instanceof StringLiteralExpression)) return null;
    String operator = ((StringLiteralExpression)arguments[2]).getContents();
    // Only ">=" and "ge" mean "at least"; any other operator gives null.
    if (!operator.equals(">=") && !operator.equals("ge")) return null;
    Matcher matcher = VERSION.matcher(((StringLiteralExpression)arguments[1]).getContents());
    // lookingAt reads from the start and ignores the rest: "8.1RC1" gives 8.1, and a missing minor
    // becomes "0".
    if (!matcher.lookingAt()) return null;
    return PhpLanguageLevel.parse(matcher.group(1) + "." + (matcher.group(2) != null ? matcher.group(2) : "0"));
  }
}
