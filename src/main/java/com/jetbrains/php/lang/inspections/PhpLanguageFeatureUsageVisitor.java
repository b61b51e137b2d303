/*
 * Walks a PHP syntax tree and, for each construct tied to a PhpLanguageFeature, reports that
 * feature together with the element to mark and, in some cases, a text range inside that element.
 * Every visit method inspects the node it is given and calls one of the checkFeature overloads.
 * Each overload funnels into the abstract four-argument checkFeature, so a subclass decides what a
 * report means. The class keeps no fields: each lexer is created inside a single visit, and the
 * result depends only on the tree. Subclasses can also override the protected hooks
 * checkPhp7TypeHints, checkScalarTypeHint, isString and checkKeywordInFQN(PsiElement,
 * IElementType) to change how type names, string types and keyword segments are judged.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.lang.ASTNode;
import com.intellij.lang.FileASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.lexer.PhpLexer;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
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
import com.jetbrains.php.lang.psi.elements.Declare;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Finally;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpCallableFunction;
import com.jetbrains.php.lang.psi.elements.PhpCallableMethod;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpContinue;
import com.jetbrains.php.lang.psi.elements.PhpEmpty;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpFieldType;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpStaticStatement;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.DeclareImpl;
import com.jetbrains.php.lang.psi.elements.impl.FieldReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseListImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.util.containers.ContainerUtil.getFirstItem;
import static com.intellij.util.containers.ContainerUtil.getLastItem;
import static com.jetbrains.php.config.PhpLanguageFeature.*;
import static com.jetbrains.php.lang.PhpLangUtil.equalsVariableNames;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.IDENTIFIER;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chLBRACE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chLBRACKET;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chLPAREN;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chRBRACKET;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chRPAREN;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwCLASS;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwCONST;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwFINAL;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwFN;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwFUNCTION;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwINSTANCEOF;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwLIST;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opCOALESCE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opCOALESCE_ASGN;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opCOMMA;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opEXP;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opEXP_ASGN;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opHASH_ARRAY;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opQUEST;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opSEMICOLON;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opSPACESHIP;
import static com.jetbrains.php.lang.parser.PhpElementTypes.ARRAY_CREATION_EXPRESSION;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.getChildOfType;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.isOfType;
import static com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl.children;
import static com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl.isUnpackedArrayArgument;
import static com.jetbrains.php.lang.psi.resolve.types.PhpType.isPrimitiveType;

/**
 * Subclasses must implement only the four-argument checkFeature. The shorter overloads fill in the
 * feature's default not-supported message and a null range, so every report in this class ends up
 * in that one method.
 */
public abstract class PhpLanguageFeatureUsageVisitor extends PhpElementVisitor {
  @Override
  public void visitPhpFieldReference(FieldReference reference) {
    super.visitPhpFieldReference(reference);
    // Both helpers look at neighbours of this reference: its parent, for a static access made on
    // it, and the token after its object, for a nullsafe arrow.
    checkStaticReferenceAccess(reference);
    checkNullsafeDereferencing(reference);
    // A class-name read on an object expression is reported on the name node alone, so the mark
    // covers only that name. If the reference has no name node, nothing is reported.
    if (FieldReferenceImpl.isClassNameLiteral(reference)) {
      ASTNode nameNode = reference.getNameNode();
      if (nameNode != null) {
        checkFeature(CLASS_NAME_LITERAL_ON_OBJECT, nameNode.getPsi());
      }
    }
    super.visitPhpFieldReference(reference);
  }

  @Override
  public void visitPhpMethod(Method method) {
    super.visitPhpMethod(method);
    PhpClass containingClass = method.getContainingClass();
    // The check applies only to methods declared in a trait that are both abstract and private. A
    // trait method with only one of these modifiers produces no report.
    if (containingClass != null && containingClass.isTrait()) {
      PhpModifier modifier = method.getModifier();
      if (modifier.isAbstract() && modifier.isPrivate()) {
        // The report is placed on the modifier list. If no modifier list child is found, the
        // method is skipped silently.
        PsiElement modifierList = PhpPsiUtil.getChildByCondition(method, PhpModifierList.INSTANCEOF);
        if (modifierList != null) {
          checkFeature(ABSTRACT_PRIVATE_TRAIT_METHODS, modifierList);
        }
      }
    }
  }

  @Override
  public void visitPhpParameter(Parameter parameter) {
    super.visitPhpParameter(parameter);

    if (parameter.isVariadic()) {
      checkFeature(VARIADIC_FUNCTIONS, parameter);
    }
    // For a promoted constructor parameter, readonly takes precedence. `public readonly int $x`
    // reports READONLY_PROPERTIES only, while `public int $x` reports PROPERTY_PROMOTION.
    if (parameter.isPromotedField()) {
      PsiElement readonlyModifier = getReadonlyModifier(parameter);
      if (readonlyModifier != null) {
        checkFeature(READONLY_PROPERTIES, readonlyModifier);
      }
      else {
        checkFeature(PROPERTY_PROMOTION, parameter);
      }
    }

    // Parameters of a doc-comment method stop here. Only the variadic and promotion checks above
    // apply to them; their type hints, nullable marks and default values are not checked.
    if (PhpPsiUtil.getParentByCondition(parameter, Function.INSTANCEOF) instanceof PhpDocMethod) {
      return;
    }

    // The whole declared type is rendered as one string, so for a union type the string covers
    // every part. checkScalarTypeHint compares against that full string.
    String type = parameter.getDeclaredType().toString();
    checkScalarTypeHint(parameter, type);

    PhpTypeDeclaration typeDeclaration = (PhpTypeDeclaration)PhpPsiUtil.getChildByCondition(parameter, PhpTypeDeclaration.class::isInstance);
    Collection<ClassReference> classReferences = typeDeclaration != null ? typeDeclaration.getClassReferences() : Collections.emptyList();
    // Each class reference is passed the full declared type string, not its own name. So `object`
    // counts only when it is the entire declared type, and `object|int` does not report
    // OBJECT_TYPE_HINT.
    for (ClassReference classReference : classReferences) {
      if ("object".equalsIgnoreCase(type)) {
        checkFeature(OBJECT_TYPE_HINT, classReference);
      }
      checkPhp7TypeHints(type, classReference);
    }
    if (typeDeclaration != null) {
      PsiElement quest = typeDeclaration.getFirstChild();
      // A leading `?` marks a nullable type. The range runs from the `?` to the end of the class
      // reference after it, counted inside the type declaration. For `?Foo`, with `?` at 0 and Foo
      // at 1 with length 3, the range is 0..4.
      if (PhpPsiUtil.isOfType(quest, PhpTokenTypes.opQUEST)) {
        PsiElement ref = PhpPsiUtil.getNextSiblingByCondition(quest, ClassReference.INSTANCEOF);
        if (ref != null) {
          TextRange range = TextRange.create(quest.getStartOffsetInParent(),
                                             ref.getStartOffsetInParent() +
                                             ref.getTextLength());
          checkFeature(NULLABLES, typeDeclaration, range);
        }
        else {
          // If no class reference follows the `?`, only the `?` token itself is marked.
          checkFeature(NULLABLES, quest);
        }
      }
    }

    PsiElement defaultValue = parameter.getDefaultValue();
    // Only a `new` expression used directly as the default value counts, as in `$x = new Foo()`.
    // Other defaults are not checked here.
    if (defaultValue instanceof NewExpression) {
      checkFeature(NEW_IN_INIT, defaultValue);
    }
  }

  /**
   * array, callable and null are excluded even when isPrimitiveType accepts them. Only the
   * remaining names it accepts report SCALAR_TYPE_HINTS, placed on the parameter's first child.
   */
  protected void checkScalarTypeHint(Parameter parameter, String type) {
    if (!type.equalsIgnoreCase("array") && !type.equalsIgnoreCase("callable") && !type.equalsIgnoreCase("null") && isPrimitiveType(type)) {
      checkFeature(SCALAR_TYPE_HINTS, parameter.getFirstChild());
    }
  }

  @Override
  public void visitPhpReturnType(PhpReturnType returnType) {
    super.visitPhpReturnType(returnType);

    // A nullable return type reports NULLABLES and nothing else. The else branch is skipped
    // entirely, so `?Foo` never reaches checkPhp7TypeHints or the static return check.
    if (returnType.isNullable()) {
      checkFeature(NULLABLES, returnType);
    }
    else {
      // getOnlyItem yields null unless there is exactly one class reference. A return type naming
      // several types therefore never reports RETURN_VOID, RETURN_NEVER or RETURN_TYPES here.
      ClassReference reference = ContainerUtil.getOnlyItem(returnType.getClassReferences());
      if (reference != null) {
        if ("void".equalsIgnoreCase(returnType.getDeclaredType().toString())) {
          checkFeature(RETURN_VOID, returnType);
        }
        else if ("never".equalsIgnoreCase(returnType.getDeclaredType().toString())) {
          checkFeature(RETURN_NEVER, returnType);
        }
        else {
          checkFeature(RETURN_TYPES, returnType);
        }
      }

      // A `static` return type is reported only when some enclosing element is a class. Outside a
      // class, the loop still passes each name to checkPhp7TypeHints.
      boolean classContext = PhpPsiUtil.getParentByCondition(returnType, PhpClass.INSTANCEOF) != null;
      for (ClassReference r : returnType.getClassReferences()) {
        checkPhp7TypeHints(r.getNameCS(), r);

        if (classContext && PhpAnnotatorVisitor.isStaticKeywordClassReference(r)) {
          checkFeature(PhpLanguageFeature.STATIC_RETURN_TYPE_HINT, r);
        }
      }
    }
  }

  /**
   * Matches an index read inside an interpolated string, such as `"$s[-1]"`: the access sits under
   * a Variable, and that Variable sits under the string literal.
   */
  private static boolean isInsideStringLiteral(ArrayAccessExpression expression) {
    return expression.getParent() instanceof Variable && expression.getParent().getParent() instanceof StringLiteralExpression;
  }

  /**
   * Uses exact type equality, so a type that also allows other values, such as string plus null,
   * is not treated as a string. Subclasses may override this.
   */
  protected boolean isString(final PhpType type) {
    return type.equals(PhpType.STRING);
  }

  /**
   * Empty hook, so by default type names produce no PHP 7 type-hint report. Parameters pass the
   * full declared type string and return types pass each reference's case-sensitive name.
   */
  protected void checkPhp7TypeHints(CharSequence name, @NotNull PsiElement psi) {
  }

  @Override
  public void visitPhpField(Field field) {
    super.visitPhpField(field);
    ASTNode node = field.getNameNode();

    // A constant whose name token is lexed as a keyword reports KEYWORD_NAMES on that name token.
    if (field.isConstant() && node != null && PhpTokenTypes.tsKEYWORDS.contains(node.getElementType())) {
      checkFeature(KEYWORD_NAMES, node.getPsi());
    }

    // The modifier list is looked up as a previous sibling of the field rather than as a child. If
    // none is found, readonly, final and visibility are all skipped.
    PhpModifierList modifierList = (PhpModifierList)PhpPsiUtil.getPrevSiblingByCondition(field, PhpModifierList.INSTANCEOF);
    if (modifierList != null) {
      PsiElement readonlyModifier = getReadonlyModifier(modifierList);
      if (readonlyModifier != null) {
        checkFeature(READONLY_PROPERTIES, readonlyModifier);
      }
      // A constant with `final` reports only FINAL_CLASS_CONSTANTS, even when it also has a
      // visibility. Otherwise the presence of the modifier list reports CLASS_CONSTANT_VISIBILITY.
      if (field.isConstant()) {
        ASTNode finalModifier = modifierList.getNode().findChildByType(kwFINAL);
        if (finalModifier != null) {
          checkFeature(FINAL_CLASS_CONSTANTS, finalModifier.getPsi());
        }
        else {
          checkFeature(CLASS_CONSTANT_VISIBILITY, modifierList);
        }
      }
    }
  }

  @Nullable
  private static PsiElement getReadonlyModifier(@NotNull PsiElement element) {
    ASTNode readonlyKw = element.getNode().findChildByType(IDENTIFIER);
    return readonlyKw != null && "readonly".equalsIgnoreCase(readonlyKw.getText()) ? readonlyKw.getPsi() : null;
  }

  @Override
  public void visitPhpFunction(Function function) {
    super.visitPhpFunction(function);
    ASTNode node = function.getNameNode();
    // A function or method whose name token is a keyword reports KEYWORD_NAMES on the name token.
    if (node != null && PhpTokenTypes.tsKEYWORDS.contains(node.getElementType())) {
      checkFeature(KEYWORD_NAMES, node.getPsi());
    }
    // Arrow functions are closures that contain an `fn` keyword child. Both arrow functions and
    // classic closures go through the use-list trailing-comma check.
    if (function.isClosure()) {
      ASTNode fnKeyword = function.getNode().findChildByType(kwFN);
      if (fnKeyword != null) {
        checkFeature(ARROW_FUNCTION_SYNTAX, fnKeyword.getPsi());
      }
      checkTrailingCommaInClosureUseList(function);
    }
  }

  private void checkTrailingCommaInClosureUseList(Function function) {
    // A closure without a `use (...)` clause returns here with nothing to report.
    PhpUseList useList = PsiTreeUtil.getChildOfType(function, PhpUseList.class);
    if (useList == null) {
      return;
    }
    PsiElement trailingComma = PhpUseListImpl.getTrailingComma(useList);
    if (trailingComma != null) {
      checkFeature(TRAILING_COMMA_IN_CLOSURE_USE_LIST, trailingComma);
    }
  }

  @Override
  public void visitPhpArrayCreationExpression(ArrayCreationExpression expression) {
    super.visitPhpArrayCreationExpression(expression);
    if (expression.isShortSyntax()) {
      checkFeature(SHORT_ARRAY_SYNTAX, expression);
    }

    // For key => value entries, the parents of key and value are passed to
    // isUnpackedArrayArgument, not the hash element itself. A plain entry such as `...$a` is
    // passed directly.
    for (PhpPsiElement child : children(expression)) {
      if (child instanceof ArrayHashElement) {
        PhpPsiElement key = ((ArrayHashElement)child).getKey();
        if (key != null) {
          checkSpreadOperatorInArrayAllowance(key.getParent());
        }
        PhpPsiElement value = ((ArrayHashElement)child).getValue();
        if (value != null) {
          checkSpreadOperatorInArrayAllowance(value.getParent());
        }
      }
      else {
        checkSpreadOperatorInArrayAllowance(child);
      }
    }
  }

  private void checkSpreadOperatorInArrayAllowance(PsiElement value) {
    if (isUnpackedArrayArgument(value)) {
      checkFeature(SPREAD_OPERATOR_IN_ARRAY, value);
    }
  }

  @Override
  public void visitPhpArrayAccessExpression(ArrayAccessExpression expression) {
    super.visitPhpArrayAccessExpression(expression);
    PhpPsiElement value = expression.getValue();

    // A call result that is indexed, as in `foo()[0]`, reports ARRAY_DEREFERENCING on the first
    // `{` or `[` after the call. If neither token is found, the whole access is marked.
    if (value instanceof FunctionReference) {
      PsiElement target = PhpPsiUtil.findNextSiblingOfAnyType(value, chLBRACE, chLBRACKET);
      checkFeature(ARRAY_DEREFERENCING, target != null ? target : expression);
    }

    ArrayIndex index = expression.getIndex();
    PhpPsiElement indexValue = index != null ? index.getValue() : null;
    // A negative index reports only when it is a unary minus whose last child is an integer token
    // inside string interpolation, as in `"$s[-1]"`, or a minus on a number when the base's type
    // is exactly string, as in `$s[-1]` with `$s` typed string.
    if (indexValue instanceof UnaryExpression &&
        PhpPsiUtil.isOfType(((UnaryExpression)indexValue).getOperation(), PhpTokenTypes.opMINUS) &&
        (PhpPsiUtil.isOfType(indexValue.getLastChild(), PhpTokenTypes.tsINTEGERS) && isInsideStringLiteral(expression) ||
         PhpPsiUtil.isOfType(((UnaryExpression)indexValue).getValue(), PhpElementTypes.NUMBER) &&
         isString(new PhpType().add(value)))) {
      checkFeature(NEGATIVE_NUMERIC_INDICES, index);
    }
  }

  @Override
  public void visitPhpBreak(PhpBreak breakStatement) {
    super.visitPhpBreak(breakStatement);
    // `break` and `continue` share one helper and differ only in the pair of features they pass.
    checkBreakContinueArgument(breakStatement.getArgument(), VAR_BREAK_ARGUMENT, VAR_BREAK_ZERO_ARGUMENT);
  }

  @Override
  public void visitPhpFinally(Finally element) {
    super.visitPhpFinally(element);
    checkFeature(FINALLY, element);
  }

  @Override
  public void visitPhpClassConstantReference(ClassConstantReference expression) {
    super.visitPhpClassConstantReference(expression);
    PsiElement child = expression.getLastChild();
    // `Foo::class` ends with the class keyword. That keyword alone is marked, not the whole
    // reference.
    if (isOfType(child, kwCLASS)) {
      checkFeature(CLASS_NAME_CONST, child);
    }
  }

  @Override
  public void visitPhpEmpty(PhpEmpty expression) {
    super.visitPhpEmpty(expression);
    // Only the first PSI child inside `empty(...)` is checked. Plain variables, field reads and
    // array accesses are exempt, so `empty(foo())` reports and `empty($a)` does not. Without a
    // child, nothing is reported.
    PhpPsiElement child = expression.getFirstPsiChild();
    if (
      child != null && !(child instanceof Variable) && !(child instanceof FieldReference) && !(child instanceof ArrayAccessExpression)) {
      checkFeature(EMPTY_ANY_EXPRESSION, child);
    }
  }

  @Override
  public void visitPhpArrayIndex(ArrayIndex expression) {
    super.visitPhpArrayIndex(expression);
    PhpPsiElement prev = expression.getPrevPsiSibling();
    // An index applied directly to an array literal or a string literal, as in `[1, 2][0]` or
    // `"abc"[0]`, reports on the whole access, which is this index's parent.
    if (prev instanceof ArrayCreationExpression || prev instanceof StringLiteralExpression) {
      checkFeature(IMMEDIATE_DEREFERENCING, expression.getParent());
    }
  }

  @Override
  public void visitPhpYield(PhpYield element) {
    super.visitPhpYield(element);
    checkFeature(GENERATORS, element);
  }

  @Override
  public void visitPhpContinue(PhpContinue continueStatement) {
    super.visitPhpContinue(continueStatement);
    checkBreakContinueArgument(continueStatement.getArgument(), VAR_CONTINUE_ARGUMENT, VAR_CONTINUE_ZERO_ARGUMENT);
  }

  private void checkBreakContinueArgument(@Nullable PsiElement argument,
                                          @NotNull PhpLanguageFeature argumentFeature,
                                          @NotNull PhpLanguageFeature zeroArgumentFeature) {
    // With no argument, nothing is reported. Parentheses are removed only for the number test, and
    // the report always marks the argument as written.
    if (argument != null) {
      PsiElement element = argument instanceof ParenthesizedExpression ? ((ParenthesizedExpression)argument).unparenthesize() : argument;
      // Any argument that is not a number literal, such as `break $n`, reports the argument
      // feature.
      if (!isOfType(element, PhpElementTypes.NUMBER)) {
        checkFeature(argumentFeature, argument);
      }
      else {
        // A number that toInt cannot convert, or one at or below zero, reports the zero-argument
        // feature. `break 0` reports, while `break 2` reports nothing.
        Integer depth = PhpCodeInsightUtil.toInt(element);
        if (depth == null || depth <= 0) {
          checkFeature(zeroArgumentFeature, argument);
        }
      }
    }
  }

  @Override
  public void visitPhpClass(PhpClass clazz) {
    super.visitPhpClass(clazz);
    // Trait and enum are exclusive branches. Being anonymous is checked on its own, and all three
    // marks go on the class's first child.
    if (clazz.isTrait()) {
      checkFeature(TRAITS, clazz.getFirstChild());
    }
    else if (clazz.isEnum()) {
      checkFeature(ENUM_CLASSES, clazz.getFirstChild());
    }
    if (clazz.isAnonymous()) {
      checkFeature(ANONYMOUS_CLASSES, clazz.getFirstChild());
    }
  }

  @Override
  public void visitPhpVariable(Variable variable) {
    super.visitPhpVariable(variable);
    // Only reads of `$this`, not declarations, are checked. The report is made when the enclosing
    // function found by getParentByCondition is a closure.
    if (!variable.isDeclaration() && equalsVariableNames("this", variable.getName())) {
      Function f = (Function)PhpPsiUtil.getParentByCondition(variable, Function.INSTANCEOF);
      if (f != null && f.isClosure()) {
        checkFeature(THIS_IN_CLOSURE, variable);
      }
    }
  }

  @Override
  public void visitPhpNamespace(PhpNamespace namespace) {
    super.visitPhpNamespace(namespace);
    ASTNode node = namespace.getNameNode();
    if (node != null) {
      // A fresh lexer is created per name, and checkKeywordInFQN restarts it on each identifier,
      // so no lexer state leaks between calls.
      PhpLexer lexer = new PhpLexer(false);
      checkKeywordInFQN(lexer, node.getPsi());
    }
  }

  @Override
  public void visitPhpNamespaceReference(PhpNamespaceReference reference) {
    super.visitPhpNamespaceReference(reference);
    PhpLexer lexer = new PhpLexer(false);
    checkKeywordsInNamespaceReference(reference, lexer);
  }

  @Override
  public void visitPhpClassReference(ClassReference classReference) {
    super.visitPhpClassReference(classReference);
    // A qualified class name is checked segment by segment through its namespace part, and then
    // through its final name. The same lexer is reused for both steps.
    PhpNamespaceReference namespaceReference =
      (PhpNamespaceReference)PhpPsiUtil.getChildByCondition(classReference, PhpNamespaceReference.class::isInstance);
    PhpLexer lexer = new PhpLexer(false);
    if (namespaceReference != null) {
      checkKeywordsInNamespaceReference(namespaceReference, lexer);
    }

    ASTNode node = classReference.getNameNode();
    if (node != null) {
      checkKeywordInFQN(lexer, node.getPsi());
    }

    // self, static and parent are compared case-sensitively and reported only when the enclosing
    // function is a closure. A reference with no name is skipped.
    Function f = (Function)PhpPsiUtil.getParentByCondition(classReference, Function.INSTANCEOF);
    if (f != null && f.isClosure()) {
      String name = classReference.getName();
      if (name != null) {
        if (name.equals("self")) {
          checkFeature(SELF_IN_CLOSURE, classReference);
        }
        if (name.equals("static")) {
          checkFeature(STATIC_IN_CLOSURE, classReference);
        }
        if (name.equals("parent")) {
          checkFeature(PARENT_IN_CLOSURE, classReference);
        }
      }
    }
  }

  private void checkKeywordsInNamespaceReference(PhpNamespaceReference namespaceReference, PhpLexer lexer) {
    // Every child is passed in, including separators. checkKeywordInFQN ignores any child that is
    // not an IDENTIFIER token.
    for (PsiElement child = namespaceReference.getFirstChild(); child != null; child = child.getNextSibling()) {
      checkKeywordInFQN(lexer, child);
    }
  }

  private void checkKeywordInFQN(PhpLexer lexer, @Nullable PsiElement child) {
    // The identifier's text is lexed again on its own. If the first token the lexer produces is
    // not IDENTIFIER, that segment reads as something else, such as a keyword, and the overridable
    // hook is called with that token type.
    if (isOfType(child, IDENTIFIER)) {
      String text = child.getText();
      // lexer initial state 2
      lexer.start(text, 0, text.length(), 2);
      IElementType type = lexer.getTokenType();
      if (type != IDENTIFIER) {
        checkKeywordInFQN(child, type);
      }
    }
  }

  @Override
  public void visitPhpNewExpression(NewExpression expression) {
    super.visitPhpNewExpression(expression);

    // Constructor arguments get the same by-reference, unpacking and trailing-comma checks as
    // function and method calls.
    checkCallParameterList(expression);

    PsiElement parent = expression.getParent();
    // Member access on a parenthesized instantiation, as in `(new Foo)->bar()`, reports on the
    // parenthesized expression, which is the new expression's direct parent.
    if (parent instanceof ParenthesizedExpression) {
      parent = parent.getParent();
      if (parent instanceof FieldReference || parent instanceof MethodReference) {
        checkFeature(CLASS_MEMBER_ACCESS_ON_INSTANTIATION, expression.getParent());
      }
    }
  }

  @Override
  public void visitPhpMethodReference(MethodReference reference) {
    super.visitPhpMethodReference(reference);
    checkStaticReferenceAccess(reference);
    checkCallParameterList(reference);
    checkNullsafeDereferencing(reference);
    // For a static call, the second PSI child is inspected. A non-empty string literal in that
    // position reports LITERAL_IN_STATIC_CALL on the literal.
    if (reference.isStatic()) {
      PhpPsiElement child = reference.getFirstPsiChild();
      if (child != null) {
        PhpPsiElement ref = child.getNextPsiSibling();
        if (ref instanceof StringLiteralExpression && ref.getTextLength() > 0) {
          checkFeature(LITERAL_IN_STATIC_CALL, ref);
        }
      }
    }
  }

  @Override
  public void visitPhpFunctionCall(FunctionReference reference) {
    super.visitPhpFunctionCall(reference);
    PhpPsiElement child = reference.getFirstPsiChild();
    // Calling a parenthesized expression directly, as in `($f)()`, reports UNIFORM_VARIABLE_SYNTAX
    // on the parentheses.
    if (child instanceof ParenthesizedExpression) {
      checkFeature(UNIFORM_VARIABLE_SYNTAX, child);
    }
    checkCallParameterList(reference);
  }

  @Override
  public void visitPhpCallableFunction(PhpCallableFunction reference) {
    // A first-class callable such as `strlen(...)` is recognised by its `...` token child, which
    // is where the mark goes. This method does not call the superclass visitor, and the method
    // form reuses it unchanged.
    PsiElement variadicElement = PhpPsiUtil.getChildOfType(reference, PhpTokenTypes.opVARIADIC);
    if (variadicElement != null) {
      checkFeature(FIRST_CLASS_CALLABLE, variadicElement);
    }
  }

  @Override
  public void visitPhpCallableMethod(PhpCallableMethod reference) {
    visitPhpCallableFunction(reference);
  }

  private void checkCallParameterList(@NotNull ParameterListOwner parameterListOwner) {
    ParameterList parameterList = parameterListOwner.getParameterList();
    if (parameterList != null) {
      // getChildOfType returns a single match, so at most one `&` and one `...` are reported per
      // argument list, even when several arguments use them.
      PsiElement bitOperator = PhpPsiUtil.getChildOfType(parameterList, PhpTokenTypes.opBIT_AND);
      if (bitOperator != null) {
        checkFeature(CALL_TIME_PASS_BY_REFERENCE, bitOperator);
      }
      PsiElement unpacking = PhpPsiUtil.getChildOfType(parameterList, PhpTokenTypes.opVARIADIC);
      if (unpacking != null) {
        checkFeature(ARGUMENT_UNPACKING, unpacking);
      }
      // A trailing comma in a call, as in `foo(1, 2,)`, is detected when the list's last child is
      // a comma.
      if (isOfType(parameterList.getLastChild(), opCOMMA)) {
        checkFeature(TRAILING_COMMA_IN_FUNCTION_CALL, parameterList.getLastChild());
      }
    }
  }

  private static boolean isFirstClassCallableApplicableTo(@NotNull PsiElement element) {
    return !(element instanceof NewExpression) && !(element instanceof PhpAttribute);
  }

  @Override
  public void visitPhpParameterList(ParameterList list) {
    super.visitPhpParameterList(list);
    PsiElement parent = list.getParent();

    // Parameter lists of doc-comment methods are skipped entirely.
    if (parent instanceof PhpDocMethod) {
      return;
    }

    // A trailing comma counts as a declaration trailing comma only when the list belongs to a
    // function. Call argument lists are handled by checkCallParameterList.
    if (parent instanceof Function && isOfType(list.getLastChild(), opCOMMA)) {
      checkFeature(TRAILING_COMMA_IN_PARAMETER_LIST, list.getLastChild());
    }
    if (parent instanceof ParameterListOwner) {
      // Each named argument is reported separately, with its own range in the list. `foo(a: 1, b:
      // 2)` gives two NAMED_ARGUMENTS reports.
      for (ParameterListImpl.PhpNamedArgumentPart part : ((ParameterListImpl)list).getNamedArgumentsParts()) {
        checkFeature(NAMED_ARGUMENTS, list, part.getRangeInParent());
      }
    }
  }

  @Override
  public void visitPhpIsset(PhpIsset issetExpression) {
    super.visitPhpIsset(issetExpression);
    ASTNode lastChildNode = issetExpression.getNode().getLastChildNode();
    // In `isset($a, $b,)`, the last node is `)` and the previous sibling that is not whitespace is
    // the comma. That comma is what gets reported.
    if (isOfType(lastChildNode, chRPAREN)) {
      PsiElement prevSibling = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(lastChildNode.getPsi(), true);
      if (isOfType(prevSibling, opCOMMA)) {
        checkFeature(TRAILING_COMMA_IN_FUNCTION_CALL, prevSibling);
      }
    }
    for (PsiElement param : issetExpression.getChildren()) {
      if (param instanceof ArrayAccessExpression) {
        PsiElement[] children = param.getChildren();
        if (children.length > 0) {
          PsiElement child = children[0];
          // Indexing a constant or a class constant inside isset, such as `isset(FOO[0])`, reports
          // UNIFORM_VARIABLE_SYNTAX on that access.
          if (child instanceof ConstantReference || child instanceof ClassConstantReference) {
            checkFeature(UNIFORM_VARIABLE_SYNTAX, param);
          }
        }
      }
    }
  }

  @Override
  public void visitPhpUnset(PhpUnset unsetStatement) {
    super.visitPhpUnset(unsetStatement);
    ASTNode lastChildNode = unsetStatement.getNode().getLastChildNode();
    // The trailing comma in `unset($a, $b,);` is found by stepping back from `;` to `)` and then
    // to the sibling just before it. getPrevSibling does not skip whitespace, so the comma must
    // touch the `)`.
    if (isOfType(lastChildNode, opSEMICOLON)) {
      PsiElement prevSibling = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(lastChildNode.getPsi(), true);
      if (isOfType(prevSibling, chRPAREN)) {
        PsiElement prevPrevSibling = prevSibling.getPrevSibling();
        if (isOfType(prevPrevSibling, opCOMMA)) {
          checkFeature(TRAILING_COMMA_IN_FUNCTION_CALL, prevPrevSibling);
        }
      }
    }
  }

  @Override
  public void visitPhpBinaryExpression(BinaryExpression expression) {
    super.visitPhpBinaryExpression(expression);
    PsiElement operation = expression.getOperation();
    if (isOfType(operation, opEXP)) {
      checkFeature(EXPONENTIATION, operation);
    }
    if (isOfType(operation, opSPACESHIP)) {
      checkFeature(SPACESHIP_OPERATOR, operation);
    }
    if (isOfType(operation, opCOALESCE)) {
      checkFeature(COALESCE_OPERATOR, operation);
    }

    // instanceof with a scalar on the left, as in `1 instanceof Foo`, reports on that operand.
    if (isOfType(operation, kwINSTANCEOF)) {
      PsiElement operand = expression.getLeftOperand();
      if (PhpLangUtil.isScalar(operand)) {
        checkFeature(LITERAL_IN_INSTANCEOF, operand);
      }
    }
  }

  @Override
  public void visitPhpSelfAssignmentExpression(SelfAssignmentExpression expression) {
    super.visitPhpSelfAssignmentExpression(expression);
    PsiElement operation = expression.getOperation();
    // The compound forms `**=` and `??=` are checked separately from the binary-expression
    // visitor. `**=` reports the same EXPONENTIATION feature as `**`.
    if (isOfType(operation, opEXP_ASGN)) {
      checkFeature(EXPONENTIATION, operation);
    }
    if (isOfType(operation, opCOALESCE_ASGN)) {
      checkFeature(COALESCE_ASSIGN, operation);
    }
  }

  @Override
  public void visitPhpForeach(ForeachStatement expression) {
    super.visitPhpForeach(expression);

    // Destructuring with the `list` keyword reports FOREACH_LIST on that keyword.
    PsiElement list = PhpPsiUtil.getChildOfType(expression, kwLIST);
    if (list != null) {
      checkFeature(FOREACH_LIST, list);
    }

    List<Variable> variables = expression.getVariables();
    //крайне важно что брать именно сиблинги без пробельного текста
    PsiElement openBracket = findFirstOpenBracket(variables);
    PsiElement closeBracket = findLastClosetBracket(variables);
    // Short destructuring such as `foreach ($rows as [$a, $b])` reports LIST_ASSIGN. The range
    // runs from the opening `[` to the end of the closing `]`, measured inside the foreach
    // statement.
    if (isOfType(openBracket, chLBRACKET) && isOfType(closeBracket, chRBRACKET)) {
      checkFeature(LIST_ASSIGN, expression, TextRange.create(openBracket.getTextRangeInParent().getStartOffset(),
                                                             closeBracket.getTextRangeInParent().getEndOffset()));
    }
  }

  @Nullable
  private static PsiElement findFirstOpenBracket(List<Variable> variables) {
    PsiElement open;
    // When the token before the first variable is `=>`, as in `['k' => $a]`, two more steps back
    // skip the arrow and the key. The loop then walks back over consecutive `[` tokens to reach
    // the outermost one, as in `[[$a]]`.
    PsiElement openBracket = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(getFirstItem(variables), true);
    if (isOfType(openBracket, opHASH_ARRAY)) {
      openBracket = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(openBracket, true);
      openBracket = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(openBracket, true);
    }
    while (isOfType(open = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(openBracket, true), chLBRACKET)) {
      openBracket = open;
    }
    return openBracket;
  }

  @Nullable
  private static PsiElement findLastClosetBracket(List<Variable> variables) {
    PsiElement closeBracket;
    PsiElement close;
    // The token right after the last variable is taken as the closing candidate. The loop moves
    // further right only while the next sibling is an open bracket, and visitPhpForeach reports
    // only if the result is `]`.
    closeBracket = PhpPsiUtil.getNextSiblingIgnoreWhitespace(getLastItem(variables), true);
    while (isOfType(close = PhpPsiUtil.getNextSiblingIgnoreWhitespace(closeBracket, true), chLBRACKET)) {
      closeBracket = close;
    }
    return closeBracket;
  }

  @Override
  public void visitPhpExpression(PhpExpression expression) {
    super.visitPhpExpression(expression);
    if (isOfType(expression, PhpElementTypes.NUMBER)) {
      String text = expression.getText();
      // The binary prefix test is case-sensitive, so `0b101` matches and `0B101` does not. The
      // octal prefix accepts both `0o17` and `0O17`. Any underscore, as in `1_000`, reports
      // separators.
      if (text.startsWith("0b")) {
        checkFeature(BINARY_LITERAL, expression);
      }
      if (StringUtil.startsWithIgnoreCase(text, "0o")) {
        checkFeature(EXPLICIT_OCTAL_LITERAL, expression);
      }
      if (text.contains("_")) {
        checkFeature(NUMERIC_LITERALS_SEPARATORS, expression);
      }
    }
  }

  @Override
  public void visitPhpUseList(PhpUseList expression) {
    super.visitPhpUseList(expression);
    // `use function` or `use const` is detected by the first such keyword child.
    ASTNode node = expression.getNode().findChildByType(TokenSet.create(kwCONST, kwFUNCTION));
    if (node != null) {
      checkFeature(USE_FUNCTION_AND_CONST, node.getPsi());
    }
    // A braced group, as in `use A\{B, C};`, reports GROUPED_USE on the whole use list.
    if (PhpPsiUtil.getChildByCondition(expression, PhpUseImpl.USE_BRACES_CONDITION) != null) {
      checkFeature(GROUPED_USE, expression);
    }
  }

  @Override
  public void visitPhpMultiassignmentExpression(MultiassignmentExpression expr) {
    super.visitPhpMultiassignmentExpression(expr);
    PhpPsiElement child = expr.getFirstPsiChild();
    // `[$a, $b] = $pair` is short list assignment: the target on the left is an array creation
    // expression.
    if (isOfType(child, ARRAY_CREATION_EXPRESSION)) {
      checkFeature(LIST_ASSIGN, child);
    }
  }

  @Override
  public void visitPhpUse(PhpUse expression) {
    super.visitPhpUse(expression);
    // A `use` inside a class imports a trait, so TRAITS is reported on the first child of the
    // enclosing use list.
    if (PhpPsiUtil.getParentByCondition(expression, PhpClass.INSTANCEOF) != null) {
      checkFeature(TRAITS, expression.getParent().getFirstChild());
    }
  }

  @Override
  public void visitPhpStringLiteralExpression(StringLiteralExpression expression) {
    super.visitPhpStringLiteralExpression(expression);
    if (expression.isHeredoc() && isOfType(expression.getLastChild(), PhpTokenTypes.HEREDOC_END)) {
      // A heredoc whose closing marker starts with a newline followed by a space or a tab is
      // indented, which is flexible syntax.
      if (expression.getLastChild().getText().startsWith("\n ") || expression.getLastChild().getText().startsWith("\n\t")) {
        checkFeature(FLEXIBLE_HEREDOCS, expression.getLastChild());
      }
      // Also reports when neither of the two characters right after the heredoc starts a newline
      // leaf. This happens when code follows the closing marker on the same line, as in `EOT);`.
      int offset = expression.getTextOffset() + expression.getTextLength();
      FileASTNode node = expression.getContainingFile().getNode();
      ASTNode at0 = node.findLeafElementAt(offset);
      if (at0 == null || at0.getChars().charAt(0) != '\n') {
        ASTNode at1 = node.findLeafElementAt(offset + 1);
        if (at1 == null || at1.getChars().charAt(0) != '\n') {
          checkFeature(FLEXIBLE_HEREDOCS, expression.getLastChild());
        }
      }
    }
  }

  @Override
  public void visitPhpTypeDeclaration(PhpTypeDeclaration typeDeclaration) {
    super.visitPhpTypeDeclaration(typeDeclaration);

    Collection<ClassReference> classReferences = typeDeclaration.getClassReferences();
    // A type naming two or more classes reports UNION_TYPES. If it is also an intersection,
    // INTERSECTION_TYPES is reported as well, so `A&B` yields both.
    if (classReferences.size() > 1) {
      checkFeature(UNION_TYPES, typeDeclaration);
      if (typeDeclaration.isIntersection()){
        checkFeature(INTERSECTION_TYPES, typeDeclaration);
      }
    }
    else if (typeDeclaration instanceof PhpFieldType && classReferences.size() == 1) {
      checkFeature(TYPED_PROPERTIES, typeDeclaration);
    }
  }

  @Override
  public void visitPhpStatement(Statement statement) {
    super.visitPhpStatement(statement);
    if (statement instanceof Declare) {
      // `declare(strict_types=1)` is reported under SCALAR_TYPE_HINTS, but with its own message
      // from PhpBundle instead of the feature's default.
      PsiElement strictTypesDirective = DeclareImpl.getStrictTypesDirective((Declare)statement);
      if (strictTypesDirective != null) {
        checkFeature(SCALAR_TYPE_HINTS, PhpBundle.message("strict.type.declaration.is.available.in.php.7.only"), strictTypesDirective);
      }
    }
  }

  @Override
  public void visitPhpCatch(Catch phpCatch) {
    super.visitPhpCatch(phpCatch);
    Collection<ClassReference> types = phpCatch.getExceptionTypes();
    // `catch (A | B $e)` is marked from the start of the first type to the end of the last type,
    // inside the catch. The cast assumes getExceptionTypes returns a List.
    if (types.size() > 1) {
      ClassReference first = getFirstItem(types);
      ClassReference last = getLastItem((List<ClassReference>)types);
      TextRange range = TextRange.create(first.getStartOffsetInParent(),
                                         last.getStartOffsetInParent() + last.getTextLength());
      checkFeature(CATCH_MULTIPLE, phpCatch, range);
    }
    checkNonCapturingCatches(phpCatch);
  }

  @Override
  public void visitPhpThrowExpression(PhpThrowExpression throwExpression) {
    super.visitPhpThrowExpression(throwExpression);
    // A throw whose parent is not a statement is used as an expression, as in `$x ?? throw new
    // E()`.
    if (!(throwExpression.getParent() instanceof Statement)) {
      checkFeature(THROW_EXPRESSION, throwExpression);
    }
  }

  private void checkNonCapturingCatches(Catch phpCatch) {
    // Applies only to a catch that names types but binds no variable, as in `catch (E)`.
    if (phpCatch.getExceptionTypes().isEmpty() || phpCatch.getException() != null) return;
    PsiElement lParen = getChildOfType(phpCatch, chLPAREN);
    PsiElement rParen = getChildOfType(phpCatch, chRPAREN);
    if (lParen != null && rParen != null) {
      // The range covers `(` through `)`. Adding 1 to the start of the one-character `)` makes the
      // end fall just past it.
      TextRange range = TextRange.create(lParen.getStartOffsetInParent(), rParen.getStartOffsetInParent() + 1);
      checkFeature(NON_CAPTURING_CATCHES, phpCatch, range);
    }
  }

  @Override
  public void visitPhpMatchExpression(PhpMatchExpression matchExpression) {
    super.visitPhpMatchExpression(matchExpression);
    // The mark goes on the first child, so the highlight covers the leading keyword rather than
    // the whole match body.
    checkFeature(MATCH_EXPRESSION, matchExpression.getFirstChild());
  }

  @Override
  public void visitPhpAttributesList(PhpAttributesList attributesList) {
    super.visitPhpAttributesList(attributesList);
    checkFeature(ATTRIBUTES, attributesList);
  }

  @Override
  public void visitPhpAttribute(PhpAttribute attribute) {
    // Only `new` expressions passed directly as attribute arguments report NEW_IN_INIT. This
    // method does not call the superclass visitor.
    for (PsiElement parameter : attribute.getParameters()) {
      if (parameter instanceof NewExpression) {
        checkFeature(NEW_IN_INIT, parameter);
      }
    }
  }

  @Override
  public void visitPhpConstant(Constant constant) {
    // A constant's value is reported when it is directly a `new` expression. No superclass visit
    // is made here.
    PsiElement value = constant.getValue();
    if (value instanceof NewExpression) {
      checkFeature(NEW_IN_INIT, value);
    }
  }

  @Override
  public void visitPhpStaticStatement(PhpStaticStatement staticStatement) {
    // Each `static $x = new Foo;` declaration with a `new` value reports NEW_IN_INIT separately.
    for (AssignmentExpression declaration : staticStatement.getDeclarations()) {
      PhpPsiElement value = declaration.getValue();
      if (value instanceof NewExpression) {
        checkFeature(NEW_IN_INIT, value);
      }
    }
  }


  /**
   * By default the token type is ignored and every keyword-like segment reports
   * NAMESPACED_NAME_AS_SINGLE_TOKEN. Subclasses can override this to use the type.
   */
  protected void checkKeywordInFQN(PsiElement child, IElementType type) {
    checkFeature(NAMESPACED_NAME_AS_SINGLE_TOKEN, child);
  }

  private void checkNullsafeDereferencing(MemberReference reference) {
    // The nullsafe `?` is the first sibling after the object expression that is not whitespace, as
    // in `$a?->b`. Only that `?` is marked.
    PsiElement sibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(reference.getClassReference(), true);
    if (isOfType(sibling, opQUEST)) {
      checkFeature(NULLSAFE_DEREFERENCING, sibling);
    }
  }

  private void checkStaticReferenceAccess(MemberReference reference) {
    PsiElement parent = reference.getParent();
    // When this reference is the direct qualifier of a static member access, as in `$a->b::c()`,
    // the outer static access is reported.
    if (parent instanceof MemberReference) {
      if (((MemberReference)parent).getReferenceType().isStatic()) {
        checkFeature(UNIFORM_VARIABLE_SYNTAX, parent);
      }
    }
  }

  /**
   * Uses the feature's own not-supported message and no range, so the whole element is marked.
   */
  protected void checkFeature(@NotNull final PhpLanguageFeature languageFeature, @NotNull final PsiElement psiElement) {
    checkFeature(languageFeature, languageFeature.getNotSupportedErrorMessage(), psiElement);
  }

  private void checkFeature(@NotNull final PhpLanguageFeature languageFeature, @NotNull @Nls final String errorMessage, @NotNull final PsiElement psiElement) {
    checkFeature(languageFeature, errorMessage, psiElement, null);
  }

  /**
   * Uses the feature's default message but keeps the caller's range, so only part of the element
   * is marked.
   */
  private void checkFeature(@NotNull final PhpLanguageFeature languageFeature,
                            @NotNull final PsiElement psiElement,
                            @Nullable final TextRange rangeInElement) {
    checkFeature(languageFeature, languageFeature.getNotSupportedErrorMessage(), psiElement, rangeInElement);
  }

  protected abstract void checkFeature(@NotNull PhpLanguageFeature languageFeature,
                                       @NotNull String errorMessage,
                                       @NotNull PsiElement psiElement,
                                       @Nullable TextRange rangeInElement);
}
