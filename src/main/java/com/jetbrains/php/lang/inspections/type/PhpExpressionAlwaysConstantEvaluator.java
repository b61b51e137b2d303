package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLanguage;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Works out whether a PHP expression always has the same boolean value: the literals true/false,
 * negations and logical combinations of them, comparisons (always a boolean, value not known) and,
 * through resolution, constants whose value is such an expression.
 */
public final class PhpExpressionAlwaysConstantEvaluator {
  /**
   * Only static helpers and the nested types are used; the class is never instantiated.
   */
  private PhpExpressionAlwaysConstantEvaluator() {
  }

  public enum ConstantValue {
    /** Always true. */
    TRUE,
    /** Always false. */
    FALSE,
    /** Always a boolean, but which one is not known statically. */
    UNKNOWN_BOOLEAN_VALUE,
    /** Not known to be a boolean at all. */
    UNKNOWN;

    /**
     * Only TRUE and FALSE have a literal, so the quick fix checks this before it asks for one.
     */
    public boolean isConstant() {
      return this == TRUE || this == FALSE;
    }

    public @NotNull ConstantValue negate() {
      return switch (this) {
        case TRUE -> FALSE;
        case FALSE -> TRUE;
        // "!x" is a boolean whatever x is
        case UNKNOWN_BOOLEAN_VALUE, UNKNOWN -> UNKNOWN_BOOLEAN_VALUE;
      };
    }

    /**
     * The value of the expression; {@code global} allows resolving constants through the project's
     * index, otherwise only within the expression's own file (as indexers must).
     */
    public static @NotNull ConstantValue fromValue(@Nullable PsiElement element, boolean global) {
      // Each call starts with an empty visited set, so separate top-level evaluations do not
      // affect each other.
      return evaluate(element, global, new HashSet<>());
    }

    /** The PHP text of the value: "true" or "false"; the unknown values have none. */
    public @NotNull String getPresentableName() {
      return switch (this) {
        case TRUE -> "true";
        case FALSE -> "false";
        // Callers must check isConstant first, as the quick fix does.
        case UNKNOWN_BOOLEAN_VALUE, UNKNOWN -> throw new IllegalStateException("no literal for " + this);
      };
    }

    /** The literal of the value ("true" or "false") as PHP code of the project. */
    public @NotNull PsiElement createPsi(@NotNull Project project) {
      // The literal is obtained by parsing a throwaway file; in "<?php true;" the first
      // ConstantReference is the literal itself.
      PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("dummy.php", PhpLanguage.INSTANCE, "<?php " + getPresentableName() + ";");
      ConstantReference literal = PsiTreeUtil.findChildOfType(file, ConstantReference.class);
      if (literal == null) throw new IllegalStateException("cannot parse " + getPresentableName());
      return literal;
    }
  }

  /** Replaces an expression whose value is always the same by that value ("true" or "false"). */
  public static final class PhpIntroduceConstantQuickFix implements LocalQuickFix {
    private final ConstantValue myValue;

    public PhpIntroduceConstantQuickFix(@NotNull ConstantValue value) {
      myValue = value;
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("php.replace.with", myValue.getPresentableName());
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      // The element may have become invalid between reporting and applying. An unknown value would
      // throw in createPsi.
      if (element != null && element.isValid() && myValue.isConstant()) {
        element.replace(myValue.createPsi(project));
      }
    }
  }

  private static @NotNull ConstantValue evaluate(@Nullable PsiElement element, boolean global, @NotNull Set<PsiElement> visited) {
    // visited holds the elements being evaluated, so cyclic constant definitions end as UNKNOWN
    if (element == null || !visited.add(element)) return ConstantValue.UNKNOWN;
    // Removing the element in finally keeps visited to the current path only. In "A && A" the
    // constant is evaluated both times; only a definition that reaches itself stops.
    try {
      return evaluateElement(element, global, visited);
    }
    finally {
      visited.remove(element);
    }
  }

  private static @NotNull ConstantValue evaluateElement(@NotNull PsiElement element, boolean global, @NotNull Set<PsiElement> visited) {
    if (element instanceof ParenthesizedExpression) {
      return evaluate(((ParenthesizedExpression)element).getArgument(), global, visited);
    }
    if (element instanceof ConstantReference) {
      String name = ((ConstantReference)element).getName();
      if (name != null) {
        // PHP's true, false and null are case-insensitive, so "TRUE" and "False" match too.
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.equals("true")) return ConstantValue.TRUE;
        if (lower.equals("false")) return ConstantValue.FALSE;
        // null is not a boolean, and it is not looked up as a user constant.
        if (lower.equals("null")) return ConstantValue.UNKNOWN;
      }
      return evaluateResolved((PhpReference)element, global, visited);
    }
    if (element instanceof ClassConstantReference) {
      return evaluateResolved((PhpReference)element, global, visited);
    }
    if (element instanceof UnaryExpression) {
      PsiElement operation = ((UnaryExpression)element).getOperation();
      // Only logical not is followed. "-x", "~x" and casts give UNKNOWN.
      if (operation != null && operation.getNode() != null && operation.getNode().getElementType() == PhpTokenTypes.opNOT) {
        return evaluate(((UnaryExpression)element).getValue(), global, visited).negate();
      }
      return ConstantValue.UNKNOWN;
    }
    if (element instanceof BinaryExpression) {
      return evaluateBinary((BinaryExpression)element, global, visited);
    }
    return ConstantValue.UNKNOWN;
  }

  private static @NotNull ConstantValue evaluateBinary(@NotNull BinaryExpression expression, boolean global, @NotNull Set<PsiElement> visited) {
    IElementType type = expression.getOperationType();
    if (type == null) return ConstantValue.UNKNOWN;
    // Comparisons and instanceof always give a boolean. "<=>" gives -1, 0 or 1, so it is excluded.
    // Java's && binds tighter than ||, so instanceof is tested on its own.
    if (PhpTokenTypes.tsCOMPARE_OPS.contains(type) && type != PhpTokenTypes.opSPACESHIP || type == PhpTokenTypes.kwINSTANCEOF) {
      return ConstantValue.UNKNOWN_BOOLEAN_VALUE;
    }
    // Arithmetic, bitwise, concatenation and the other operators are not known to give a boolean.
    if (!PhpTokenTypes.tsLOGICAL_OPS.contains(type)) return ConstantValue.UNKNOWN;
    // Both sides are evaluated, so a FALSE on either side decides an "and". Example: "x && false"
    // is FALSE even though x comes first.
    ConstantValue left = evaluate(expression.getLeftOperand(), global, visited);
    ConstantValue right = evaluate(expression.getRightOperand(), global, visited);
    if (PhpTokenTypes.tsAND_OPS.contains(type)) {
      if (left == ConstantValue.FALSE || right == ConstantValue.FALSE) return ConstantValue.FALSE;
      if (left == ConstantValue.TRUE && right == ConstantValue.TRUE) return ConstantValue.TRUE;
    }
    else if (PhpTokenTypes.tsOR_OPS.contains(type)) {
      if (left == ConstantValue.TRUE || right == ConstantValue.TRUE) return ConstantValue.TRUE;
      if (left == ConstantValue.FALSE && right == ConstantValue.FALSE) return ConstantValue.FALSE;
    }
    else if (left.isConstant() && right.isConstant()) { // xor
      return left != right ? ConstantValue.TRUE : ConstantValue.FALSE;
    }
    // a logical operator yields a boolean whatever its operands are
    return ConstantValue.UNKNOWN_BOOLEAN_VALUE;
  }

  private static @NotNull ConstantValue evaluateResolved(@NotNull PhpReference reference, boolean global, @NotNull Set<PsiElement> visited) {
    // resolveGlobal searches the project's index; resolveLocal stays within the reference's own
    // file.
    Collection<? extends PhpNamedElement> targets = global ? reference.resolveGlobal(false) : reference.resolveLocal();
    ConstantValue result = null;
    for (PhpNamedElement target : targets) {
      // Only global constants and class constants have a value. Other targets give null, which
      // evaluates to UNKNOWN.
      PsiElement value = target instanceof Constant ? ((Constant)target).getValue()
                       : target instanceof Field && ((Field)target).isConstant() ? ((Field)target).getDefaultValue()
                       : null;
      ConstantValue current = evaluate(value, global, visited);
      // A single definition not known to be a boolean makes the whole reference UNKNOWN.
      if (current == ConstantValue.UNKNOWN) return ConstantValue.UNKNOWN;
      // several definitions that disagree still give a boolean
      result = result == null || result == current ? current : ConstantValue.UNKNOWN_BOOLEAN_VALUE;
    }
    // result stays null only when the reference resolved to nothing.
    return result == null ? ConstantValue.UNKNOWN : result;
  }
}
