/*
 * Walks PHP statement trees and passes each expression it reaches, as a whole, to a consumer
 * supplied by the caller. Statement-level nodes, such as if, loops, switch, try, blocks and
 * namespaces, are opened, and their parts are dispatched back through accept, so each child lands
 * in its matching visit method. Expression nodes end the descent and go to the consumer without
 * their own children being walked. The consumer, set at construction, is the only field. The order
 * in which each method dispatches parts is the order in which the consumer sees expressions.
 */
package com.jetbrains.php.lang.inspections.reference.visitors;

import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Finally;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Global;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.Include;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpEchoStatement;
import com.jetbrains.php.lang.psi.elements.PhpEmpty;
import com.jetbrains.php.lang.psi.elements.PhpEval;
import com.jetbrains.php.lang.psi.elements.PhpExit;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPrintExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpStaticStatement;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExpressionVisitor extends PhpElementVisitor {
  /**
   * The only receiver of output. Expressions arrive as whole units, so looking inside them, at
   * operands, arguments and nested calls, is the consumer's job.
   */
  @NotNull
  final Consumer<? super PhpPsiElement> myExpressionProcessor;

  public PhpExpressionVisitor(@NotNull final Consumer<? super PhpPsiElement> expressionProcessor) {
    myExpressionProcessor = expressionProcessor;
  }

  @Override
  public void visitPhpElement(final PhpPsiElement element) {
    // An element that is both a Statement and a PhpExpression takes both branches. Its children
    // are walked first, and then the element itself is consumed.
    if (element instanceof Statement) {
      visitPhpStatement((Statement) element);
    }
    if (element instanceof PhpExpression) {
      visitPhpExpression((PhpExpression) element);
    }
  }

  @Override
  public void visitPhpIf(final If ifStatement) {
    // The condition and then-body come first, then each elseif through visitPhpElseIf, then the
    // else. getElseBranch gives a single element, which the varargs overload wraps, so a null else
    // is skipped by apply.
    visitControlFlow(ifStatement);
    visitElements(ifStatement.getElseIfBranches());
    visitElements(ifStatement.getElseBranch());
  }

  @Override
  public void visitPhpElseIf(final ElseIf elseIfStatement) {
    visitControlFlow(elseIfStatement);
  }

  @Override
  public void visitPhpElse(final Else elseStatement) {
    // Only the else body is dispatched, because an else has no condition of its own.
    visitElements(elseStatement.getStatement());
  }

  @Override
  public void visitPhpWhile(final While whileStatement) {
    visitControlFlow(whileStatement);
  }

  @Override
  public void visitPhpDoWhile(final DoWhile doWhileStatement) {
    // The condition is dispatched before the body here, even though PHP runs a do-while body
    // first, so consumers see the test expression first.
    visitControlFlow(doWhileStatement);
  }

  @Override
  public void visitPhpForeach(final ForeachStatement foreach) {
    // The key and value targets are dispatched before the iterated array, and the body comes last.
    // Null parts, such as an absent key, are skipped.
    visitElements(
      foreach.getKey(),
      foreach.getValue(),
      foreach.getArray(),
      foreach.getStatement()
    );
  }

  @Override
  public void visitPhpFor(final For forStatement) {
    // The three arrays go through the array-of-arrays overload in this order: all initial
    // expressions, all conditions, then all step expressions, before the body.
    visitElements(
      forStatement.getInitialExpressions(),
      forStatement.getConditionalExpressions(),
      forStatement.getRepeatedExpressions()
    );
    visitElements(forStatement.getStatement());
  }

  @Override
  public void visitPhpSwitch(final PhpSwitch switchStatement) {
    // The switch subject comes first. Each case then reaches visitPhpCase and gives its own
    // condition and then its body.
    visitElements(switchStatement.getArgument());
    visitElements(switchStatement.getAllCases());
  }

  @Override
  public void visitPhpCase(final PhpCase phpCase) {
    visitControlFlow(phpCase);
  }

  @Override
  public void visitPhpTry(final Try tryStatement) {
    // Catch clauses are dispatched before the try body and the finally block, so the consumer sees
    // these expressions out of source order.
    visitElements(tryStatement.getCatchClauses());
    visitElements(tryStatement.getStatement(), tryStatement.getFinallyBlock());
  }

  @Override
  public void visitPhpCatch(final Catch phpCatch) {
    // The caught exception part is dispatched before the catch body.
    visitElements(phpCatch.getException(), phpCatch.getStatement());
  }

  @Override
  public void visitPhpFinally(final Finally element) {
    visitElements(element.getStatement());
  }

  @Override
  public void visitPhpReturn(final PhpReturn returnStatement) {
    visitElements(returnStatement.getArgument());
  }

  @Override
  public void visitPhpYield(final PhpYield element) {
    visitElements(element.getArgument());
  }

  @Override
  public void visitPhpGroupStatement(final GroupStatement groupStatement) {
    visitElements(groupStatement.getStatements());
  }

  @Override
  public void visitPhpGlobal(final Global globalStatement) {
    visitElements(globalStatement.getVariables());
  }

  @Override
  public void visitPhpNamespace(final PhpNamespace namespace) {
    visitElements(namespace.getStatements());
  }

  @Override
  public void visitPhpExpression(final PhpExpression expression) {
    // The terminal step. Nothing is visited from here, and every expression override below ends up
    // here.
    myExpressionProcessor.consume(expression);
  }

  @Override
  public void visitPhpUse(final PhpUse expression) {
    // Only the target reference of a use is consumed, and only when it is not null. The PhpUse
    // node itself never reaches the consumer.
    final PhpReference targetReference = expression.getTargetReference();
    if (targetReference != null) {
      visitPhpExpression(targetReference);
    }
  }

  @Override
  public void visitPhpNewExpression(final NewExpression expression) {
    // This override and the ones down to visitPhpEval each send their node to the consumer as one
    // unit. The visitor therefore never descends into the operands, arguments or sub-expressions
    // of these kinds.
    visitPhpExpression(expression);
  }

  @Override
  public void visitPhpAssignmentExpression(final AssignmentExpression assignmentExpression) {
    visitPhpExpression(assignmentExpression);
  }

  @Override
  public void visitPhpSelfAssignmentExpression(final SelfAssignmentExpression expression) {
    visitPhpExpression(expression);
  }

  @Override
  public void visitPhpMultiassignmentExpression(final MultiassignmentExpression multiassignmentExpression) {
    visitPhpExpression(multiassignmentExpression);
  }

  @Override
  public void visitPhpUnaryExpression(final UnaryExpression expr) {
    visitPhpExpression(expr);
  }

  @Override
  public void visitPhpVariable(final Variable variable) {
    visitPhpExpression(variable);
  }

  @Override
  public void visitPhpClassReference(final ClassReference classReference) {
    visitPhpExpression(classReference);
  }

  @Override
  public void visitPhpMethodReference(final MethodReference reference) {
    visitPhpExpression(reference);
  }

  @Override
  public void visitPhpClassConstantReference(final ClassConstantReference constantReference) {
    visitPhpExpression(constantReference);
  }

  @Override
  public void visitPhpFieldReference(final FieldReference fieldReference) {
    visitPhpExpression(fieldReference);
  }

  @Override
  public void visitPhpFunctionCall(final FunctionReference reference) {
    visitPhpExpression(reference);
  }

  @Override
  public void visitPhpInclude(final Include include) {
    visitPhpExpression(include);
  }

  @Override
  public void visitPhpConstantReference(final ConstantReference reference) {
    visitPhpExpression(reference);
  }

  @Override
  public void visitPhpArrayAccessExpression(final ArrayAccessExpression expression) {
    visitPhpExpression(expression);
  }

  @Override
  public void visitPhpBinaryExpression(final BinaryExpression expression) {
    visitPhpExpression(expression);
  }

  @Override
  public void visitPhpTernaryExpression(final TernaryExpression expression) {
    visitPhpExpression(expression);
  }

  @Override
  public void visitPhpStringLiteralExpression(final StringLiteralExpression expression) {
    visitPhpExpression(expression);
  }

  @Override
  public void visitPhpParenthesizedExpression(final ParenthesizedExpression expression) {
    visitPhpExpression(expression);
  }

  @Override
  public void visitPhpIsset(final PhpIsset issetExpression) {
    visitPhpExpression(issetExpression);
  }

  @Override
  public void visitPhpEmpty(final PhpEmpty emptyExpression) {
    visitPhpExpression(emptyExpression);
  }

  @Override
  public void visitPhpUnset(final PhpUnset unsetStatement) {
    // Unlike the expression kinds above, unset is not consumed itself. Each of its arguments is
    // dispatched on its own.
    visitElements(unsetStatement.getArguments());
  }

  @Override
  public void visitPhpExit(final PhpExit exitExpression) {
    visitPhpExpression(exitExpression);
  }

  @Override
  public void visitPhpPrint(final PhpPrintExpression printExpression) {
    visitPhpExpression(printExpression);
  }

  @Override
  public void visitPhpEval(PhpEval element) {
    visitPhpExpression(element);
  }

  @Override
  public void visitPhpThrowExpression(final PhpThrowExpression throwExpression) {
    // The throw node is not consumed. Only its argument is dispatched, and it reaches the consumer
    // if it is one of the expression kinds.
    apply(throwExpression.getArgument());
  }

  @Override
  public void visitPhpStaticStatement(final PhpStaticStatement staticStatement) {
    // Each declaration is dispatched through apply, so null entries are skipped. Where a
    // declaration ends up depends on its own accept.
    staticStatement.getDeclarations().forEach(this::apply);
  }

  @Override
  public void visitPhpEchoStatement(final PhpEchoStatement echoStatement) {
    visitElements(echoStatement.getArguments());
  }

  @Override
  public void visitPhpTraitUseRule(final PhpTraitUseRule type) {
    // The dispatch order is the original reference, then each override class reference, then the
    // original element. Null parts are skipped.
    apply(type.getOriginalReference());
    for (ClassReference override : type.getOverrides()) {
      apply(override);
    }
    apply(type.getOriginal());
  }

  @Override
  public void visitPhpConstant(Constant constant) {
    // The constant is walked through its children rather than consumed as a whole.
    visitElements(constant.getChildren());
  }

  @Override
  public void visitPhpStatement(Statement statement) {
    // The generic fallback. Children are dispatched in PSI order, so statements without a
    // dedicated override still have their expressions found.
    visitElements(statement.getChildren());
  }

  /**
   * A dispatch that tolerates null: accept calls back into whichever visit method matches the
   * element's runtime type.
   */
  private void apply(@Nullable final PsiElement element) {
    if (element != null) {
      element.accept(this);
    }
  }

  /**
   * Takes either one array or loose elements. Null entries are skipped one by one by apply.
   */
  private void visitElements(final @NotNull PsiElement... elements) {
    for (final PsiElement element : elements) {
      apply(element);
    }
  }

  /**
   * Flattens several arrays in the order given. It is used where a node gives its parts as
   * separate arrays.
   */
  private void visitElements(final PsiElement @NotNull []... elementArrays) {
    for (final PsiElement[] elements : elementArrays) {
      visitElements(elements);
    }
  }

  private void visitControlFlow(final @NotNull ControlStatement controlStmt) {
    // Shared by if, elseif, while, do-while and case. The condition is dispatched first, then the
    // body.
    visitElements(controlStmt.getCondition(), controlStmt.getStatement());
  }

}
