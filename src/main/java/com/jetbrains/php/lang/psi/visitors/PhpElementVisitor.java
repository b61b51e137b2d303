package com.jetbrains.php.lang.psi.visitors;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Finally;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Global;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.Include;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpCallableFunction;
import com.jetbrains.php.lang.psi.elements.PhpCallableMethod;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpContinue;
import com.jetbrains.php.lang.psi.elements.PhpEchoStatement;
import com.jetbrains.php.lang.psi.elements.PhpEmpty;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.PhpEval;
import com.jetbrains.php.lang.psi.elements.PhpExit;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpFieldType;
import com.jetbrains.php.lang.psi.elements.PhpGoto;
import com.jetbrains.php.lang.psi.elements.PhpGotoLabel;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpParameterType;
import com.jetbrains.php.lang.psi.elements.PhpPrintExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpStaticStatement;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.PhpThrow;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.While;

/**
 * Visitor over the PHP PSI. Every visit method falls back to visitPhpElement, which falls back to
 * the platform's visitElement, so a visitor overrides only the kinds it cares about.
 */
public abstract class PhpElementVisitor extends PsiElementVisitor {
  /**
   * This is the single point every specific visit reaches. Overriding it sees every PHP element
   * that uses this visitor, unless a specific method is also overridden without calling super.
   */
  public void visitPhpElement(PhpPsiElement element) {
    // PHP elements go to visitElement, not to visitFile or any other platform method.
    visitElement(element);
  }

  public void visitPhpArrayAccessExpression(ArrayAccessExpression element) {
    visitPhpElement(element);
  }

  public void visitPhpArrayCreationExpression(ArrayCreationExpression element) {
    visitPhpElement(element);
  }

  public void visitPhpArrayHashElement(ArrayHashElement element) {
    visitPhpElement(element);
  }

  public void visitPhpArrayIndex(ArrayIndex element) {
    visitPhpElement(element);
  }

  public void visitPhpAssignmentExpression(AssignmentExpression element) {
    visitPhpElement(element);
  }

  public void visitPhpAttribute(PhpAttribute element) {
    visitPhpElement(element);
  }

  public void visitPhpAttributesList(PhpAttributesList element) {
    visitPhpElement(element);
  }

  public void visitPhpBinaryExpression(BinaryExpression element) {
    visitPhpElement(element);
  }

  public void visitPhpBreak(PhpBreak element) {
    visitPhpElement(element);
  }

  public void visitPhpCallableFunction(PhpCallableFunction element) {
    visitPhpElement(element);
  }

  public void visitPhpCallableMethod(PhpCallableMethod element) {
    visitPhpElement(element);
  }

  public void visitPhpCase(PhpCase element) {
    visitPhpElement(element);
  }

  public void visitPhpCatch(Catch element) {
    visitPhpElement(element);
  }

  public void visitPhpClass(PhpClass element) {
    visitPhpElement(element);
  }

  public void visitPhpClassConstantReference(ClassConstantReference element) {
    visitPhpElement(element);
  }

  public void visitPhpClassFieldsList(PhpClassFieldsList element) {
    visitPhpElement(element);
  }

  public void visitPhpClassReference(ClassReference element) {
    visitPhpElement(element);
  }

  public void visitPhpConstant(Constant element) {
    visitPhpElement(element);
  }

  public void visitPhpConstantReference(ConstantReference element) {
    visitPhpElement(element);
  }

  public void visitPhpContinue(PhpContinue element) {
    visitPhpElement(element);
  }

  public void visitPhpDoWhile(DoWhile element) {
    visitPhpElement(element);
  }

  /**
   * This does not fall back to visitPhpDocTag. A visitor of all doc tags overrides both.
   */
  public void visitPhpDocParamTag(PhpDocParamTag element) {
    visitPhpElement(element);
  }

  public void visitPhpDocTag(PhpDocTag element) {
    visitPhpElement(element);
  }

  public void visitPhpDocType(PhpDocType element) {
    visitPhpElement(element);
  }

  public void visitPhpDocVariable(PhpDocVariable element) {
    visitPhpElement(element);
  }

  public void visitPhpEchoStatement(PhpEchoStatement element) {
    visitPhpElement(element);
  }

  public void visitPhpElse(Else element) {
    visitPhpElement(element);
  }

  /**
   * An elseif branch does not reach visitPhpIf or visitPhpElse.
   */
  public void visitPhpElseIf(ElseIf element) {
    visitPhpElement(element);
  }

  public void visitPhpEmpty(PhpEmpty element) {
    visitPhpElement(element);
  }

  public void visitPhpEnumCase(PhpEnumCase element) {
    visitPhpElement(element);
  }

  public void visitPhpEval(PhpEval element) {
    visitPhpElement(element);
  }

  public void visitPhpExit(PhpExit element) {
    visitPhpElement(element);
  }

  /**
   * Specific expression kinds such as array access, binary or ternary go straight to
   * visitPhpElement, never through here. Overriding this catches only elements dispatched as a
   * plain PhpExpression.
   */
  public void visitPhpExpression(PhpExpression element) {
    visitPhpElement(element);
  }

  public void visitPhpField(Field element) {
    visitPhpElement(element);
  }

  public void visitPhpFieldReference(FieldReference element) {
    visitPhpElement(element);
  }

  /**
   * Field, parameter and return type declarations do not fall back to visitPhpTypeDeclaration.
   * Each needs its own override.
   */
  public void visitPhpFieldTypeDeclaration(PhpFieldType element) {
    visitPhpElement(element);
  }

  /**
   * This does not pass through the platform's visitFile, so a visitor that overrides only
   * visitFile never sees PHP files.
   */
  public void visitPhpFile(PhpFile element) {
    visitPhpElement(element);
  }

  public void visitPhpFinally(Finally element) {
    visitPhpElement(element);
  }

  public void visitPhpFor(For element) {
    visitPhpElement(element);
  }

  public void visitPhpForeach(ForeachStatement element) {
    visitPhpElement(element);
  }

  /**
   * Methods are dispatched to visitPhpMethod, which does not call this. A visitor that handles all
   * functions must override both.
   */
  public void visitPhpFunction(com.jetbrains.php.lang.psi.elements.Function element) {
    visitPhpElement(element);
  }

  /**
   * Method calls go to visitPhpMethodReference, which does not fall back here.
   */
  public void visitPhpFunctionCall(FunctionReference element) {
    visitPhpElement(element);
  }

  public void visitPhpGlobal(Global element) {
    visitPhpElement(element);
  }

  public void visitPhpGoto(PhpGoto element) {
    visitPhpElement(element);
  }

  public void visitPhpGotoLabel(PhpGotoLabel element) {
    visitPhpElement(element);
  }

  public void visitPhpGroupStatement(GroupStatement element) {
    visitPhpElement(element);
  }

  public void visitPhpIf(If element) {
    visitPhpElement(element);
  }

  public void visitPhpInclude(Include element) {
    visitPhpElement(element);
  }

  public void visitPhpIsset(PhpIsset element) {
    visitPhpElement(element);
  }

  /**
   * This is separate from visitPhpSwitch; neither falls back to the other.
   */
  public void visitPhpMatchExpression(PhpMatchExpression element) {
    visitPhpElement(element);
  }

  /**
   * This goes straight to visitPhpElement, not to visitPhpFunction.
   */
  public void visitPhpMethod(Method element) {
    visitPhpElement(element);
  }

  /**
   * This does not fall back to visitPhpFunctionCall. Handle both for every kind of call.
   */
  public void visitPhpMethodReference(MethodReference element) {
    visitPhpElement(element);
  }

  public void visitPhpModifierList(PhpModifierList element) {
    visitPhpElement(element);
  }

  /**
   * This does not fall back to visitPhpAssignmentExpression.
   */
  public void visitPhpMultiassignmentExpression(MultiassignmentExpression element) {
    visitPhpElement(element);
  }

  public void visitPhpNamespace(PhpNamespace element) {
    visitPhpElement(element);
  }

  public void visitPhpNamespaceReference(PhpNamespaceReference element) {
    visitPhpElement(element);
  }

  /**
   * Instantiations reach neither visitPhpFunctionCall nor visitPhpMethodReference.
   */
  public void visitPhpNewExpression(NewExpression element) {
    visitPhpElement(element);
  }

  public void visitPhpParameter(Parameter element) {
    visitPhpElement(element);
  }

  public void visitPhpParameterList(ParameterList element) {
    visitPhpElement(element);
  }

  public void visitPhpParameterTypeDeclaration(PhpParameterType element) {
    visitPhpElement(element);
  }

  public void visitPhpParenthesizedExpression(ParenthesizedExpression element) {
    visitPhpElement(element);
  }

  public void visitPhpPrint(PhpPrintExpression element) {
    visitPhpElement(element);
  }

  public void visitPhpReturn(PhpReturn element) {
    visitPhpElement(element);
  }

  public void visitPhpReturnType(PhpReturnType element) {
    visitPhpElement(element);
  }

  /**
   * Compound assignments such as += do not reach visitPhpAssignmentExpression.
   */
  public void visitPhpSelfAssignmentExpression(SelfAssignmentExpression element) {
    visitPhpElement(element);
  }

  /**
   * Statement kinds such as if, return or echo bypass this method. Override each kind needed.
   */
  public void visitPhpStatement(Statement element) {
    visitPhpElement(element);
  }

  public void visitPhpStaticStatement(PhpStaticStatement element) {
    visitPhpElement(element);
  }

  public void visitPhpStringLiteralExpression(StringLiteralExpression element) {
    visitPhpElement(element);
  }

  /**
   * Cases are visited separately through visitPhpCase. A switch override does not see them unless
   * it recurses.
   */
  public void visitPhpSwitch(PhpSwitch element) {
    visitPhpElement(element);
  }

  public void visitPhpTernaryExpression(TernaryExpression element) {
    visitPhpElement(element);
  }

  public void visitPhpThrow(PhpThrow element) {
    visitPhpElement(element);
  }

  /**
   * Throw used as an expression is separate from the throw statement. Neither falls back to the
   * other.
   */
  public void visitPhpThrowExpression(PhpThrowExpression element) {
    visitPhpElement(element);
  }

  public void visitPhpTraitUseRule(PhpTraitUseRule element) {
    visitPhpElement(element);
  }

  public void visitPhpTry(Try element) {
    visitPhpElement(element);
  }

  public void visitPhpTypeDeclaration(PhpTypeDeclaration element) {
    visitPhpElement(element);
  }

  public void visitPhpUnaryExpression(UnaryExpression element) {
    visitPhpElement(element);
  }

  public void visitPhpUnset(PhpUnset element) {
    visitPhpElement(element);
  }

  public void visitPhpUse(PhpUse element) {
    visitPhpElement(element);
  }

  public void visitPhpUseList(PhpUseList element) {
    visitPhpElement(element);
  }

  /**
   * This is also reached for variables that only appear in doc comments, unless they are
   * dispatched to visitPhpDocVariable, which does not fall back here.
   */
  public void visitPhpVariable(Variable element) {
    visitPhpElement(element);
  }

  public void visitPhpWhile(While element) {
    visitPhpElement(element);
  }

  public void visitPhpYield(PhpYield element) {
    visitPhpElement(element);
  }

}
