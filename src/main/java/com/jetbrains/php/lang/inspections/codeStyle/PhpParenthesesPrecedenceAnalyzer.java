package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpPrintExpression;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * The precedence and associativity of PHP's operators, as the language reference orders them: a higher precedence
 * binds tighter. Operands that are not operator expressions (variables, literals, calls...) bind tightest of all.
 * The concatenation operator binds looser than "+", "-" and the shifts from PHP 8.0 on, and as tight as "+" and
 * "-" before.
 */
public final class PhpParenthesesPrecedenceAnalyzer {
  /**
   * A non-associative operator cannot be chained without parentheses, e.g. "$a < $b < $c".
   */
  public enum Associativity { LEFT, RIGHT, NON_ASSOCIATIVE }

  /** The precedence of an operand that is not an operator expression. */
  public static final int OPERAND_PRECEDENCE = 100;

  /**
   * Only the relative order of these numbers matters. From tightest down: "new" 95, "**" 90, unary
   * 85, "instanceof" 80, "!" 75, "*" 70, "+" 60, shifts 55, "." 50, then comparisons.
   */
  private static final int NEW_PRECEDENCE = 95;
  private static final int UNARY_PRECEDENCE = 85;
  private static final int NOT_PRECEDENCE = 75;
  private static final int ADDITIVE_PRECEDENCE = 60;
  private static final int CONCAT_PRECEDENCE = 50;
  /**
   * The ternary sits between "??" (28) and assignment (20).
   */
  private static final int TERNARY_PRECEDENCE = 27;
  private static final int ASSIGNMENT_PRECEDENCE = 20;
  /**
   * "print" sits above "and", "xor" and "or" (12 to 10).
   */
  private static final int PRINT_PRECEDENCE = 15;

  /**
   * Keyed by token type; "." is left out because its level depends on the project, see getBinary.
   */
  private static final Map<IElementType, Pair<Integer, Associativity>> BINARY = new HashMap<>();

  static {
    // "**" groups from the right: 2 ** 3 ** 2 is 2 ** 9 = 512.
    binary(90, Associativity.RIGHT, PhpTokenTypes.opEXP);
    binary(80, Associativity.LEFT, PhpTokenTypes.kwINSTANCEOF);
    binary(70, Associativity.LEFT, PhpTokenTypes.opMUL, PhpTokenTypes.opDIV, PhpTokenTypes.opREM);
    binary(ADDITIVE_PRECEDENCE, Associativity.LEFT, PhpTokenTypes.opPLUS, PhpTokenTypes.opMINUS);
    binary(55, Associativity.LEFT, PhpTokenTypes.opSHIFT_LEFT, PhpTokenTypes.opSHIFT_RIGHT);
    binary(45, Associativity.NON_ASSOCIATIVE, PhpTokenTypes.opLESS, PhpTokenTypes.opLESS_OR_EQUAL, PhpTokenTypes.opGREATER,
           PhpTokenTypes.opGREATER_OR_EQUAL);
    binary(40, Associativity.NON_ASSOCIATIVE, PhpTokenTypes.opEQUAL, PhpTokenTypes.opNOT_EQUAL, PhpTokenTypes.opIDENTICAL,
           PhpTokenTypes.opNOT_IDENTICAL, PhpTokenTypes.opSPACESHIP);
    binary(35, Associativity.LEFT, PhpTokenTypes.opBIT_AND);
    binary(34, Associativity.LEFT, PhpTokenTypes.opBIT_XOR);
    binary(33, Associativity.LEFT, PhpTokenTypes.opBIT_OR);
    binary(30, Associativity.LEFT, PhpTokenTypes.opAND);
    binary(29, Associativity.LEFT, PhpTokenTypes.opOR);
    // "??" groups from the right: "$a ?? $b ?? $c" is "$a ?? ($b ?? $c)".
    binary(28, Associativity.RIGHT, PhpTokenTypes.opCOALESCE);
    // The word operators bind looser than assignment: "$x = true and false" assigns true.
    binary(12, Associativity.LEFT, PhpTokenTypes.opLIT_AND);
    binary(11, Associativity.LEFT, PhpTokenTypes.opLIT_XOR);
    binary(10, Associativity.LEFT, PhpTokenTypes.opLIT_OR);
  }

  private PhpParenthesesPrecedenceAnalyzer() {
  }

  private static void binary(int precedence, @NotNull Associativity associativity, IElementType @NotNull ... operations) {
    for (IElementType operation : operations) {
      // A later call for the same token overwrites the earlier one, so each token belongs in one
      // call only.
      BINARY.put(operation, Pair.create(precedence, associativity));
    }
  }

  /** The concatenation's precedence and associativity at the project's language level. */
  public static @NotNull Pair<Integer, Associativity> getPrecedenceOfConcatOperation(@NotNull Project project) {
    // Example: "a" . 1 + 2 is "a" . 3, giving "a3", from PHP 8.0 on; before that, at the same
    // level as "+" and grouping from the left, it is ("a" . 1) + 2.
    boolean php8 = PhpLanguageLevel.current(project).isAtLeast(PhpLanguageLevel.PHP800);
    return Pair.create(php8 ? CONCAT_PRECEDENCE : ADDITIVE_PRECEDENCE, Associativity.LEFT);
  }

  /** The precedence of a unary operator: "!" binds looser than "instanceof", the others tighter. */
  public static int getUnaryOperationPrecedence(@Nullable IElementType operation) {
    // At 75, below "instanceof" at 80, "!$a instanceof B" means "!($a instanceof B)".
    if (operation == PhpTokenTypes.opNOT) return NOT_PRECEDENCE;
    if (operation == PhpTokenTypes.kwNEW || operation == PhpTokenTypes.kwCLONE) return NEW_PRECEDENCE;
    if (operation == PhpTokenTypes.kwPRINT) return PRINT_PRECEDENCE;
    // Any other unary operator shares one level.
    return UNARY_PRECEDENCE;
  }

  private static @Nullable Pair<Integer, Associativity> getBinary(@NotNull BinaryExpression expression) {
    IElementType operation = expression.getOperationType();
    // Resolved per call, not stored in the map, because it depends on the project's language
    // level.
    if (operation == PhpTokenTypes.opCONCAT) return getPrecedenceOfConcatOperation(expression.getProject());
    return BINARY.get(operation);
  }

  /** How tightly the element's operator binds; operands that are not operator expressions bind tightest. */
  public static int getPrecedence(@Nullable PsiElement element) {
    if (element instanceof AssignmentExpression) return ASSIGNMENT_PRECEDENCE;
    if (element instanceof BinaryExpression) {
      Pair<Integer, Associativity> binary = getBinary((BinaryExpression)element);
      // A binary operator missing from the table counts as an operand, binding tightest.
      return binary != null ? binary.first : OPERAND_PRECEDENCE;
    }
    if (element instanceof UnaryExpression) {
      return getUnaryOperationPrecedence(PsiUtilCore.getElementType(((UnaryExpression)element).getOperation()));
    }
    if (element instanceof TernaryExpression) return TERNARY_PRECEDENCE;
    // "yield" shares the level of "print".
    if (element instanceof PhpPrintExpression || element instanceof PhpYield) return PRINT_PRECEDENCE;
    if (element instanceof NewExpression) return NEW_PRECEDENCE;
    return OPERAND_PRECEDENCE;
  }

  /** How operators of the element's kind group when chained; operands that are not operator expressions do not. */
  public static @NotNull Associativity getAssociativity(@Nullable PsiElement element) {
    if (element instanceof AssignmentExpression) return Associativity.RIGHT;
    if (element instanceof BinaryExpression) {
      Pair<Integer, Associativity> binary = getBinary((BinaryExpression)element);
      // A binary operator missing from the table is treated as non-associative.
      return binary != null ? binary.second : Associativity.NON_ASSOCIATIVE;
    }
    if (element instanceof UnaryExpression) {
      // a prefix operator applies to what follows it; a postfix one ("$a++") does not chain
      PsiElement operation = ((UnaryExpression)element).getOperation();
      PsiElement value = ((UnaryExpression)element).getValue();
      // The operator counts as prefix when its text comes before the value; a missing value also
      // counts as prefix.
      boolean prefix = operation != null && (value == null || operation.getTextOffset() < value.getTextOffset());
      return prefix ? Associativity.RIGHT : Associativity.NON_ASSOCIATIVE;
    }
    return Associativity.NON_ASSOCIATIVE;
  }
}
