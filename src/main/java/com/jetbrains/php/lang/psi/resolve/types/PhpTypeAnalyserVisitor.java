/*
 * Infers the PHP type of a PSI element by visiting it and collecting type signatures into one
 * PhpType, which getType returns. The entry point is getTypeFromAST. It first honours an unnamed
 * @var doc on a returned expression, and otherwise dispatches through accept to the visit method
 * for that element kind. For variables, fields and array accesses, addTypeFromExpression first
 * checks whether the surrounding catch, global, use list, destructuring or assignment already
 * fixes the type. If not, analyzer processors walk control-flow predecessors or successors.
 * Results from successive visits on one instance merge, apart from the few places that reassign
 * the accumulator.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpIndexImpl;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldInObjectContextInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpArrayAccessTypeAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpFieldReferenceArrayAccessTypeAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpFieldReferenceByVariableTypeAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpFieldReferenceInObjectContextTypeAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpTypeAnalyzerProcessor;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableArrayAccessTypeAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableDeclaredTypeAnalyzerProcessor;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableInferredTypeAnalyzerProcessor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocMethodTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocTypeImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.intentions.PhpReplaceIfWithTernaryIntention;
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
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Global;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpCallableFunction;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpMatchExpressionImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the accumulated type and two flags. Callers run getTypeFromAST or accept, then read
 * getType and filterOutMixed.
 */
public class PhpTypeAnalyserVisitor extends PhpElementVisitor implements PhpElementTypes {
  /**
   * Always true; visitPhpField reads it to decide whether assignments in the constructor take part
   * in field inference.
   */
  public static final boolean INFER_FROM_CONSTRUCTOR = true;
  /**
   * The accumulator every addType overload writes into. visitPhpTernaryExpression,
   * inferVariableType, visitPhpField and the call visitors replace it outright.
   */
  @NotNull
  private PhpType type = new PhpType();
  private boolean myFilterOutMixed;
  /**
   * Set by addTypeFromExpression when a compound math assignment has a right side of exactly int,
   * for example $i += 1. inferVariableType reads it to narrow the flow result to int or float.
   */
  private boolean mySelfAssignmentToInt;

  /**
   * The element goes straight to PhpType.add; the parameter is annotated nullable.
   */
  public void addType(@Nullable PsiElement element) {
    type.add(element);
  }

  public void addType(@Nullable String signature) {
    type.add(signature);
  }

  /**
   * An empty type is skipped, so an operand with no known type adds nothing.
   */
  public void addType(@NotNull PhpType phpType) {
    if (!phpType.isEmpty()) {
      type.add(phpType);
    }
  }

  /**
   * Each signature string is added on its own; an empty collection leaves the accumulator
   * unchanged.
   */
  public void addType(@NotNull Collection<String> types) {
    for (String s : types) {
      type.add(s);
    }
  }

  /** Adds the type taken from the surrounding expression; returns true when no further inference is needed. */
  public boolean addTypeFromExpression(@NotNull PhpExpression curAnchor) {
    // Some variable positions decide the type without any flow analysis: a catch parameter, a
    // global declaration, and a by-reference closure use of the variable being assigned.
    if (curAnchor instanceof Variable) {
      Variable variable = (Variable) curAnchor;
      PsiElement parent = variable.getParent();
      if (parent instanceof Catch) {
        // A catch variable gets the generic exception type plus every class named in the catch
        // clause.
        PhpType phpType = new PhpType().add(PhpType.EXCEPTION);
        ((Catch) parent).getExceptionTypes().forEach(phpType::add);
        addType(phpType);
        return true;
      }
      if (parent instanceof Global) {
        // A variable in a global statement contributes its own signature instead of a locally
        // inferred type.
        addType(new PhpType().add(variable.getSignature()));
        return true;
      }
      // This handles code like $f = function () use (&$f) {...}. The captured variable takes the
      // type of the same-named variable that the closure is assigned to.
      if (parent instanceof PhpUseList && PhpReplaceIfWithTernaryIntention.isPassedByReference(variable)) {
        Function function = ObjectUtils.tryCast(parent.getParent(), Function.class);
        if (function != null && function.isClosure()) {
          AssignmentExpression assignment = (AssignmentExpression) PhpPsiUtil.getParentByCondition(function, AssignmentExpression.INSTANCEOF);
          if (assignment != null) {
            Variable assignedVariable = ObjectUtils.tryCast(assignment.getVariable(), Variable.class);
            if (assignedVariable != null &&
                PhpLangUtil.equalsVariableNames(assignedVariable.getName(), variable.getName()) &&
                PsiTreeUtil.isAncestor(assignment.getValue(), function, false)) {
              addType(new PhpType().add(assignedVariable.getType()));
              return true;
            }
          }
        }
      }
    }
    // In [$a, $b] = ... the target sits in an ARRAY_VALUE node. The code climbs past that node and
    // the array literal so that parent becomes the multi-assignment.
    PsiElement parent = curAnchor.getParent();
    if (PhpPsiUtil.isOfType(parent, ARRAY_VALUE)) {
      PsiElement grandParent = parent.getParent();
      // When the grandparent is not an array literal, it becomes the parent itself.
      parent = grandParent instanceof ArrayCreationExpression ? grandParent.getParent() : grandParent;
    }
    if (parent instanceof MultiassignmentExpression) {
      PhpPsiElement valueExpression = ((MultiassignmentExpression)parent).getValue();
      if (PhpPsiUtil.isOfType(valueExpression, EXPRESSION)) {
        PhpPsiElement value = valueExpression.getFirstPsiChild();
        if (value instanceof ArrayCreationExpression) {
          // Each right-hand entry is reduced to its value: the value of a key => value pair,
          // otherwise the entry's first PSI child.
          List<PhpPsiElement> arrayValues = ArrayCreationExpressionImpl.children((ArrayCreationExpression) value).stream().
            map(e -> e instanceof ArrayHashElement ? ((ArrayHashElement)e).getValue() : e.getFirstPsiChild()).collect(Collectors.toList());
          // Position is the number of commas before the target's wrapper. For example, in [$a, $b]
          // = [1, 'x'], $b has one comma before it, so pos is 1 and the type comes from 'x'.
          int pos = findPos(curAnchor.getParent());
          // When there are more targets than right-hand values, the code falls through to the
          // element type of the whole value.
          if (!arrayValues.isEmpty() &&
              pos < arrayValues.size()) {
            addType(arrayValues.get(pos));
            return true;
          }
        }
        // The element type of the right side is used, so destructuring an array of int gives int.
        if (value instanceof PhpTypedElement) {
          addType(((PhpTypedElement)value).getType().elementType());
          return true;
        }
      }
    }
    else if (parent instanceof SelfAssignmentExpression) {
      SelfAssignmentExpression selfAssignmentExpression = (SelfAssignmentExpression) parent;
      PhpPsiElement variable = selfAssignmentExpression.getVariable();
      // Only the target of the compound assignment is typed here, not a variable that appears on
      // its right side.
      if (variable == curAnchor) {
        PsiElement operation = selfAssignmentExpression.getOperation();
        // Concatenation assignment always yields string, whatever the right side is.
        if (operation != null && PhpPsiUtil.isOfType(operation, PhpTokenTypes.opCONCAT_ASGN)) {
          addType(PhpType.STRING);
          return true;
        }
        PhpPsiElement value = selfAssignmentExpression.getValue();
        if (value instanceof PhpTypedElement) {
          PhpType type = ((PhpTypedElement)value).getType();
          // For every operator except ??=, false is filtered out of the right-hand type; ??= keeps
          // the type as it is.
          if (!PhpPsiUtil.isOfType(operation, PhpTokenTypes.opCOALESCE_ASGN)) {
            type = type.filterFalse();
          }
          addType(type);
          // For $i += 1 with an int right side, the flag is set and false is returned. Flow
          // analysis of the variable still runs, and inferVariableType narrows its result using
          // the flag.
          if (PhpPsiUtil.isOfType(operation, PhpTokenTypes.tsMATH_ASGN_OPS) && type.equals(PhpType.INT)) {
            mySelfAssignmentToInt = true;
            return false;
          }
          // The type counts as final unless the operator is a bitwise compound assignment or the
          // right type contains an array or plural type. In those cases flow analysis adds more.
          return !PhpPsiUtil.isOfType(operation, PhpTokenTypes.tsBIT_ASGN_OPS)
                 && type.getTypes().stream().noneMatch(t -> PhpType.isArray(t) || PhpType.isPluralType(t));
        }
      }
    }
    else if (parent instanceof AssignmentExpression) {
      AssignmentExpression assignmentExpression = (AssignmentExpression) parent;
      if (assignmentExpression.getVariable() == curAnchor) {
        PhpPsiElement value = assignmentExpression.getValue();
        if (value instanceof PhpTypedElement) {
          addType(((PhpTypedElement)value).getType());
          return true;
        }
      }
    }
    else if (parent instanceof ArrayAccessExpression && extractTypeFromArrayAccessExpression((ArrayAccessExpression)parent)) {
      return false;
    }
    return false;
  }

  /**
   * Empty brackets, as in $x[] = 1, mean the anchor is used as an array, so array is added.
   * Returns true only when it added something.
   */
  protected boolean extractTypeFromArrayAccessExpression(ArrayAccessExpression arrayAccessExpression) {
    ArrayIndex arrayIndex = arrayAccessExpression.getIndex();
    if (arrayIndex != null && arrayIndex.getFirstPsiChild() == null) {
      addType(PhpType.ARRAY);
      return true;
    }
    return false;
  }

  /**
   * The cast assumes the project's PhpIndex instance is a PhpIndexImpl, which supplies the
   * registered type providers.
   */
  public Collection<? extends PhpTypeProvider4> getTypeProviders(@NotNull PsiElement psi) {
    return ((PhpIndexImpl) PhpIndex.getInstance(psi.getProject())).getTypeProviders();
  }

  @NotNull
  private static PhpType getDocTypeFromAnonymousDoc(PhpReturn returnStatement) {
    PhpDocComment docComment = PhpPsiUtil.getDocCommentFor(returnStatement);
    PhpDocParamTag tag = docComment != null ? docComment.getVarTag() : null;
    PhpType type = tag != null && StringUtil.isEmpty(tag.getVarName()) ? tag.getType() : PhpType.EMPTY;
    return type;
  }

  /**
   * The doc type on a returned expression short-circuits the visit. It is returned as a copy and
   * never added to the accumulator, so getType does not include it afterwards.
   */
  @NotNull
  public PhpType getTypeFromAST(@NotNull PsiElement psi) {
    PhpType typeFromAnonymousDoc = tryGetTypeFromAnonymousReturnDoc(psi);
    if (typeFromAnonymousDoc != null) {
      return typeFromAnonymousDoc;
    }
    // accept double-dispatches into the matching visit method below. Each of those adds to the
    // accumulator returned on the next line.
    psi.accept(this);
    return getType();
  }

  /**
   * Applies only when psi is exactly the argument of its return statement. As a side effect it
   * sets myFilterOutMixed, so callers know the type is doc-based.
   */
  @Nullable
  private PhpType tryGetTypeFromAnonymousReturnDoc(PsiElement psi) {
    if (psi instanceof PhpExpression) {
      PsiElement parent = psi.getParent();
      if (parent instanceof PhpReturn && ((PhpReturn)parent).getArgument() == psi) {
        PhpType typeFromAnonymousDoc = getDocTypeFromAnonymousDoc((PhpReturn)parent);
        if (!typeFromAnonymousDoc.isEmpty()) {
          myFilterOutMixed = true;
          return PhpType.from(typeFromAnonymousDoc);
        }
      }
    }
    return null;
  }

  /**
   * Starting from the element, the code repeatedly steps back to the previous comma sibling and
   * counts each one. For example, the third entry of a list has two commas before it and gets 2.
   */
  private static int findPos(PsiElement element) {
    int i = 0;
    while ((element = PhpPsiUtil.getPrevSiblingByCondition(element, e -> PhpPsiUtil.isOfType(e, PhpTokenTypes.opCOMMA))) != null) {
      i++;
    }
    return i;
  }

  public boolean filterOutMixed() {
    return myFilterOutMixed;
  }

  @Nullable
  private static PhpType inferType(@NotNull PhpPsiElement curAnchor) {
    if (curAnchor instanceof Variable) {
      Variable variable = (Variable) curAnchor;
      PsiElement parent = variable.getParent();
      if (parent instanceof Catch) {
        PhpType phpType = new PhpType().add(PhpType.EXCEPTION);
        ((Catch) parent).getExceptionTypes().forEach(phpType::add);
        return phpType;
      }
      if (parent instanceof Global) {
        return new PhpType().add(variable.getSignature());
      }
      if (parent instanceof PhpUseList && PhpReplaceIfWithTernaryIntention.isPassedByReference(variable)) {
        Function function = ObjectUtils.tryCast(parent.getParent(), Function.class);
        if (function != null && function.isClosure()) {
          AssignmentExpression assignment = (AssignmentExpression) PhpPsiUtil.getParentByCondition(function, AssignmentExpression.INSTANCEOF);
          if (assignment != null) {
            Variable assignedVariable = ObjectUtils.tryCast(assignment.getVariable(), Variable.class);
            if (assignedVariable != null &&
                PhpLangUtil.equalsVariableNames(assignedVariable.getName(), variable.getName()) &&
                PsiTreeUtil.isAncestor(assignment.getValue(), function, false)) {
              return new PhpType().add(assignedVariable.getType());
            }
          }
        }
      }
    }
    PsiElement parent = curAnchor.getParent();
    if (PhpPsiUtil.isOfType(parent, ARRAY_VALUE)) {
      PsiElement grandParent = parent.getParent();
      if (grandParent instanceof ArrayCreationExpression) {
        parent = grandParent.getParent();
      }
    }
    if (parent instanceof MultiassignmentExpression) {
      PhpPsiElement valueExpression = ((MultiassignmentExpression)parent).getValue();
      if (PhpPsiUtil.isOfType(valueExpression, EXPRESSION)) {
        PhpPsiElement value = valueExpression.getFirstPsiChild();
        if (value instanceof PhpTypedElement) {
          return ((PhpTypedElement)value).getType().elementType();
        }
      }
    }
    else if (parent instanceof SelfAssignmentExpression) {
      SelfAssignmentExpression selfAssignmentExpression = (SelfAssignmentExpression) parent;
      PhpPsiElement variable = selfAssignmentExpression.getVariable();
      if (variable == curAnchor) {
        PsiElement operation = selfAssignmentExpression.getOperation();
        if (operation != null && PhpPsiUtil.isOfType(operation, PhpTokenTypes.opCONCAT_ASGN)) {
          return PhpType.STRING;
        }
        PhpPsiElement value = selfAssignmentExpression.getValue();
        if (value instanceof PhpTypedElement) {
          return ((PhpTypedElement)value).getType();
        }
      }
    }
    else if (parent instanceof AssignmentExpression) {
      AssignmentExpression assignmentExpression = (AssignmentExpression)parent;
      if (assignmentExpression.getVariable() == curAnchor) {
        PhpPsiElement value = assignmentExpression.getValue();
        if (value instanceof PhpTypedElement) {
          return ((PhpTypedElement)value).getType();
        }
      }
    }
    else if (parent instanceof ArrayAccessExpression) {
      ArrayAccessExpression arrayAccessExpression = (ArrayAccessExpression)parent;
      ArrayIndex arrayIndex = arrayAccessExpression.getIndex();
      if (arrayIndex != null && arrayIndex.getFirstPsiChild() == null) {
        return PhpType.ARRAY;
      }
    }
    return null;
  }

  /**
   * Returns the accumulator field itself, not a snapshot taken at call time.
   */
  @NotNull
  public PhpType getType() {
    return type;
  }

  /**
   * Local resolution comes first. Only when it finds nothing are the raw signature parts added, to
   * stand as unresolved signatures.
   */
  protected void visitPhpReference(PhpReference ref) {
    PhpType localType = ref.resolveLocalType();
    if (!localType.isEmpty()) {
      addType(localType);
    }
    else {
      for (String s : ref.getSignatureParts()) {
        addType(s);
      }
    }
  }

  /**
   * Under INFIX_EXPRESSION, unary + and - add nothing and ~ is typed from its operand; any other
   * operator there gives bool. Casts map to fixed types, ! gives bool, and the remaining operators
   * pass the operand's type through. The exception is INFIX_WRITE_EXPRESSION nodes, which add
   * nothing.
   */
  @Override
  public void visitPhpUnaryExpression(UnaryExpression expression) {
    IElementType operationType = expression.getOperation().getNode().getElementType();
    if (PhpPsiUtil.isOfType(expression, PhpElementTypes.INFIX_EXPRESSION)) {
      if (operationType != PhpTokenTypes.opPLUS && operationType != PhpTokenTypes.opMINUS) {
        if (operationType == PhpTokenTypes.opBIT_NOT) {
          PhpType type = new PhpType().add(expression.getValue());
          // Bitwise not on a string yields a string in PHP.
          if (type.equals(PhpType.STRING)) {
            addType(PhpType.STRING);
          }
          else if (isUnresolvedWithoutString(type)) {
            addType(PhpType.INT);
          }
          else {
            // When the operand is unresolved or may be a string, an encoded signature is added for
            // PhpArithmeticDeferredTypeProvider to finish later.
            addType(PhpArithmeticDeferredTypeProvider.encodeBitwiseOperandTypesType(type));
          }
        }
        else {
          addType(PhpType.BOOLEAN);
        }
      }
    }
    else if (PhpTokenTypes.tsCAST_OPS.contains(operationType)) {
      addType(getCastOperationType(operationType));
    }
    else if (operationType == PhpTokenTypes.opNOT) {
      addType(PhpType.BOOLEAN);
    }
    else if (!PhpPsiUtil.isOfType(expression, PhpElementTypes.INFIX_WRITE_EXPRESSION)) {
      addType(expression.getValue());
    }
  }

  /**
   * Maps each cast token to its result type. Any other token gives EMPTY, which addType then
   * ignores.
   */
  public static PhpType getCastOperationType(IElementType operationType) {
    if (operationType == PhpTokenTypes.opINTEGER_CAST) {
      return PhpType.INT;
    }
    else if (operationType == PhpTokenTypes.opFLOAT_CAST) {
      return PhpType.FLOAT;
    }
    else if (operationType == PhpTokenTypes.opBOOLEAN_CAST) {
      return PhpType.BOOLEAN;
    }
    else if (operationType == PhpTokenTypes.opSTRING_CAST) {
      return PhpType.STRING;
    }
    else if (operationType == PhpTokenTypes.opARRAY_CAST) {
      return PhpType.ARRAY;
    }
    else if (operationType == PhpTokenTypes.opOBJECT_CAST) {
      return PhpType.OBJECT;
    }
    else if (operationType == PhpTokenTypes.opUNSET_CAST) {
      return PhpType.UNSET;
    }
    return PhpType.EMPTY;
  }

  /**
   * Despite its name, this is true only when the type has no unresolved signatures and does not
   * intersect string.
   */
  private static boolean isUnresolvedWithoutString(@NotNull PhpType type) {
    return !type.hasUnresolved() && !PhpType.intersects(PhpType.STRING, type);
  }

  /**
   * A doc type on the variable wins outright and sets myFilterOutMixed. Only without one does the
   * declared-type processor and flow inference run.
   */
  @Override
  public void visitPhpVariable(Variable variable) {
    PhpType docType = variable.getDocType();
    addType(docType);
    if (!docType.isEmpty()) {
      myFilterOutMixed = true;
      return;
    }
    addInferredType(variable, new PhpVariableDeclaredTypeAnalyzerProcessor(variable));
  }

  /**
   * Runs these steps in order: $this binding, declared types from control flow, an early stop for
   * foreach targets, context from addTypeFromExpression, and finally a full flow inference when
   * the context did not settle the type.
   */
  public void addInferredType(Variable variable, PhpTypeAnalyzerProcessor variableDeclaredTypeAnalyzer) {
    // $this receives its bound class type, and inference then continues as for any other variable.
    if (PhpLangUtil.isThisReference(variable)) {
      addType(getBoundClassType(variable));
    }
    CharSequence variableName = variable.getNameCS();
    // With an empty name, only the $this step above can have contributed anything.
    if (StringUtil.isEmpty(variableName)) {
      return;
    }
    PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
    PhpType inferredDocType = inferDocType(variableDeclaredTypeAnalyzer, instruction);
    addType(inferredDocType);
    // When the flow-found declared type reports isNotExtendablePrimitiveType, flow inference is
    // not allowed to add to it.
    if (inferredDocType.isNotExtendablePrimitiveType()) {
      return;
    }

    PsiElement parent = variable.getParent();
    // A foreach key or value variable keeps only the declared types collected above.
    if (parent instanceof ForeachStatement && (((ForeachStatement)parent).getKey() == variable ||
                                               ((ForeachStatement)parent).getValue() == variable)) {
      return;
    }

    boolean finish = addTypeFromExpression(variable);
    if (!finish) {
      PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(variable);
      if (scopeHolder != null && instruction != null) {
        PhpType inferredType = inferVariableType(variable, variableName, instruction, scopeHolder);
        // When a declared type was found, mixed from flow inference is dropped so it does not
        // widen that type.
        addType(!inferredDocType.isEmpty() ? inferredType.filterMixed() : inferredType);
      }
    }
  }

  /**
   * Uses a rebound closure type when there is one. Otherwise it uses the containing class, except
   * a trait, which yields EMPTY.
   */
  @NotNull
  private static PhpType getBoundClassType(PhpPsiElement point) {
    PhpType boundType = getClosureReboundType(point);
    if (boundType != null) {
      return boundType;
    }
    PhpClass containingClass = PhpClassImpl.getContainingClass(point);
    if (containingClass != null && !containingClass.isTrait()) {
      return PhpType.from(containingClass);
    }
    else {
      return PhpType.EMPTY;
    }
  }

  /**
   * The search stops at the first enclosing Function or PhpClass, so a class between the point and
   * a closure ends it. Returns null when the function is not a closure or its bound type is empty.
   */
  @Nullable
  public static PhpType getClosureReboundType(@Nullable PhpPsiElement point) {
    Function containingFunction = (Function)PhpPsiUtil.getParentByCondition(point, true, Function.class::isInstance, PhpClass.class::isInstance);
    if (containingFunction != null && containingFunction.isClosure()) {
      PhpType boundType = PhpAnnotatorVisitor.getClosureBoundType(containingFunction, false);
      if (!boundType.isEmpty()) {
        return boundType;
      }
    }
    return null;
  }

  /**
   * Walks predecessors of the variable's access instruction while ignoring initial back edges,
   * letting the processor collect declared types. A null instruction yields EMPTY.
   */
  @NotNull
  private static PhpType inferDocType(PhpTypeAnalyzerProcessor variableDeclaredTypeAnalyzer, PhpAccessVariableInstruction instruction) {
    if (instruction == null) return PhpType.EMPTY;
    PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(instruction, true, variableDeclaredTypeAnalyzer);
    PhpType type = variableDeclaredTypeAnalyzer.getType();
    return type;
  }

  /**
   * The DFA-based result is narrowed in two cases. Under ??= null is removed, since that operator
   * handles null itself. When mySelfAssignmentToInt is set and the result is not ambiguous, the
   * result is narrowed to float.
   */
  @NotNull
  protected PhpType inferVariableType(Variable variable,
                                      CharSequence variableName,
                                      PhpInstruction instruction,
                                      PhpScopeHolder scopeHolder) {
    PhpVariableInferredTypeAnalyzerProcessor processor =
      new PhpVariableInferredTypeAnalyzerProcessor(variable, variableName, scopeHolder, instruction);
    PhpType type = PhpVariableInferredTypeAnalyzerProcessor.inferTypeDfaBasedTypeStateAware(variable, variableName, scopeHolder, instruction, processor);

    if (PhpVariableInferredTypeAnalyzerProcessor.isCoalesceSelfAssignmentVariable(variable)) {
      type = type.filterNull();
    }

    if (mySelfAssignmentToInt && !processor.isAmbiguous()) {
      // For $x = 1.5; $x += 1, flow gives exactly float. The int that addTypeFromExpression added
      // is then removed from the accumulator, and float is returned.
      if (type.equals(PhpType.FLOAT)) {
        this.type = this.type.filterOut(s -> "\\int".equalsIgnoreCase(s));
        return type;
      }
      // Everything except float is dropped. For $i = 0; $i += 1, flow gives int, which filters to
      // empty, so the final type is the int added earlier.
      return type.filterOut(t -> !"\\float".equalsIgnoreCase(t));
    }
    return type;
  }

  /**
   * An assignment has the type of its right-hand value.
   */
  @Override
  public void visitPhpAssignmentExpression(AssignmentExpression expr) {
    addType(expr.getValue());
  }

  /**
   * Concatenation assignment gives string; any other compound assignment is typed like a plain
   * assignment.
   */
  @Override
  public void visitPhpSelfAssignmentExpression(SelfAssignmentExpression expression) {
    PsiElement operation = expression.getOperation();
    if (PhpPsiUtil.isOfType(operation, PhpTokenTypes.opCONCAT_ASGN)) {
      addType(PhpType.STRING);
    }
    else {
      visitPhpAssignmentExpression(expression);
    }
  }

  @Override
  public void visitPhpMultiassignmentExpression(MultiassignmentExpression multiassignmentExpression) {
    visitPhpAssignmentExpression(multiassignmentExpression);
  }

  /**
   * A value that is a reference to a constant with this constant's own name, compared
   * case-insensitively, is skipped so the constant is not typed by itself.
   */
  @Override
  public void visitPhpConstant(Constant constant) {
    PsiElement value = constant.getValue();
    if (value != null && (!(value instanceof ConstantReference) ||
                          !StringUtil.equalsIgnoreCase(((ConstantReference)value).getName(), constant.getName()))) {
      addType(value);
    }
  }

  /**
   * Each entry's value type is collected as a set, both with and without parametrised parts. If
   * every entry shares one set, the result is that type pluralised; otherwise it is plain array.
   * [1, 2] gives int[], [1, 'a'] gives array, and an empty literal gives array.
   */
  @Override
  public void visitPhpArrayCreationExpression(ArrayCreationExpression expression) {
    Set<Collection<String>> typesWithParametrisedParts = new HashSet<>();
    Set<Collection<String>> types = new HashSet<>();
    for (PhpPsiElement child : ArrayCreationExpressionImpl.children(expression)) {
      PhpTypedElement element =
        ObjectUtils.tryCast(child instanceof ArrayHashElement ? ((ArrayHashElement)child).getValue() : child.getFirstPsiChild(),
                            PhpTypedElement.class);
      // An entry whose value is not a typed element makes the whole literal plain array at once.
      if (element == null) {
        addType(PhpType.ARRAY);
        return;
      }
      PhpType type = element.getType();
      typesWithParametrisedParts.add(type.getTypesWithParametrisedParts());
      types.add(type.getTypes());
    }
    if (!tryAddOnlyType(typesWithParametrisedParts) && !tryAddOnlyType(types)) {
      addType(PhpType.ARRAY);
    }
  }

  /**
   * getOnlyItem yields null unless there is exactly one distinct set. If that set is all unknown
   * types, nothing is added and false is returned.
   */
  private boolean tryAddOnlyType(Collection<Collection<String>> types) {
    Collection<String> onlyType = ContainerUtil.getOnlyItem(types);
    if (onlyType != null) {
      PhpType elementTypePluralised = PhpType.fromStrings(onlyType).filterUnknown().pluralise();
      if (!elementTypePluralised.isEmpty()) {
        addType(elementTypePluralised.createImmutableType());
        return true;
      }
    }
    return false;
  }

  /**
   * The surrounding context is tried first. Next a key-aware processor walks predecessors, and an
   * exact index match ends the visit. Otherwise the element type of the accessed value is added.
   */
  @Override
  public void visitPhpArrayAccessExpression(ArrayAccessExpression expression) {
    PsiElement reference = expression.getValue();
    ArrayIndex index = expression.getIndex();
    if (index != null) {
      PsiElement key = index.getValue();
      boolean finish = addTypeFromExpression(expression);
      if (finish) return;
      PhpArrayAccessInstruction instruction = PhpControlFlowUtil.getAccessInstruction(expression, PhpArrayAccessInstruction.class);
      if (instruction != null) {
        // createProcessor returns null for containers it cannot track, which skips the flow step.
        PhpArrayAccessTypeAnalyzer processor = createProcessor(reference, key);
        if (processor != null) {
          PhpControlFlowUtil.processPredecessorsIgnoreBackEdges(instruction, false, processor);
          PhpType phpType = processor.getType();
          if (!phpType.isEmpty()) {
            addType(phpType);
            if (processor.foundExactArrayIndexType()) {
              return;
            }
          }
          else {
            // nothing known about an element that is being written: treat it as mixed
            AssignmentExpression assignmentExpression = ObjectUtils.tryCast(expression.getParent(), AssignmentExpression.class);
            if (assignmentExpression != null && assignmentExpression.getVariable() == expression) {
              addType(PhpType.MIXED);
            }
          }
        }
      }
    }

    if (index != null) {
      PsiElement value = expression.getValue();
      if (value instanceof PhpTypedElement) {
        PhpType elementType = ((PhpTypedElement)value).getType().elementType();
        for (String s : elementType.getTypesWithParametrisedParts()) {
          // A $this or static element type on a member access is replaced by that member's class
          // reference. For example, an element of $obj->items typed static becomes the type of
          // $obj.
          if (("$this".equals(s) || "static".equals(s)) && reference instanceof MemberReference) {
            addType(((MemberReference)reference).getClassReference());
          }
          else {
            addType(s);
          }
        }
      }
    }
    else {
      addType(PhpType.ARRAY);
    }
  }

  /**
   * Only named variables, and fields accessed through a variable or a self reference, get a
   * processor; anything else yields null.
   */
  @Nullable
  public static PhpArrayAccessTypeAnalyzer createProcessor(PsiElement arrayValue, @Nullable PsiElement key) {
    if (arrayValue instanceof Variable && StringUtil.isNotEmpty(((Variable)arrayValue).getName())) {
      return new PhpVariableArrayAccessTypeAnalyzer(((Variable)arrayValue).getName(), key);
    }
    else if (arrayValue instanceof FieldReference) {
      PhpExpression classReference = ((FieldReference)arrayValue).getClassReference();
      String name = ((FieldReference)arrayValue).getName();
      if (classReference instanceof Variable ||
          (classReference instanceof ClassReference && PhpLangUtil.isSelfReference((ClassReference)classReference))) {
        return new PhpFieldReferenceArrayAccessTypeAnalyzer(classReference, name, key);
      }
    }
    return null;
  }

  /**
   * Generic expressions contribute nothing; more specific visit methods supply their types.
   */
  @Override
  public void visitPhpExpression(PhpExpression expression) {

  }

  /**
   * Parentheses are transparent: the inner expression's type is used.
   */
  @Override
  public void visitPhpParenthesizedExpression(ParenthesizedExpression expression) {
    addType(expression.extract());
  }

  /**
   * Fixed result types come first: concat gives string, shifts give int, and logical or comparison
   * gives bool (spaceship gives int). The remainder operator and the other bit operators give int.
   * Math operators give float when a side is float, and * or / add int and float. Only when the
   * accumulator is still empty are the operand types used.
   */
  @Override
  public void visitPhpBinaryExpression(BinaryExpression expression) {
    IElementType operationType = expression.getOperationType();
    if (operationType == PhpTokenTypes.opCONCAT) {
      addType(PhpType.STRING);
    }
    if (PhpTokenTypes.opSHIFT_RIGHT ==  operationType || PhpTokenTypes.opSHIFT_LEFT == operationType) {
      addType(PhpType.INT);
    } else if (PhpTokenTypes.tsBIT_BINARY_OPS.contains(operationType)) {
      PhpType left = new PhpType().add(expression.getLeftOperand());
      PhpType right = new PhpType().add(expression.getRightOperand());
      // Bitwise operators on two strings produce a string in PHP.
      if (left.equals(PhpType.STRING) && right.equals(PhpType.STRING)) {
        addType(PhpType.STRING);
      }
      else if (isUnresolvedWithoutString(left) || isUnresolvedWithoutString(right)) {
        addType(PhpType.INT);
      }
      else {
        addType(PhpArithmeticDeferredTypeProvider.encodeBitwiseOperandTypesType(left, right));
      }
    } else if (PhpTokenTypes.tsLOGICAL_OPS.contains(operationType) || PhpTokenTypes.tsCOMPARE_OPS.contains(operationType)) {
      if (operationType == PhpTokenTypes.opSPACESHIP) {
        addType(PhpType.INT);
      } else {
        addType(PhpType.BOOLEAN);
      }
    }
    else if (operationType == PhpTokenTypes.opREM || PhpTokenTypes.tsBIT_OPS.contains(operationType)) {
      addType(PhpType.INT);
    }
    else if (PhpTokenTypes.tsMATH_OPS.contains(operationType)) {
      PsiElement rightOperand = expression.getRightOperand();
      PsiElement leftOperand = expression.getLeftOperand();
      // The result is float when either side is a numeric literal that may be float, or when
      // either operand is typed exactly float. For example, $a + 1.5 gives float.
      if (PhpPsiUtil.isOfType(rightOperand, NUMBER) && PhpType.intersects(PhpType.FLOAT, ((PhpTypedElement)rightOperand).getType()) ||
          PhpPsiUtil.isOfType(leftOperand, NUMBER) && PhpType.intersects(PhpType.FLOAT, ((PhpTypedElement)leftOperand).getType()) ||
          rightOperand != null && PhpType.FLOAT.equals(((PhpTypedElement)rightOperand).getType()) ||
          leftOperand != null && PhpType.FLOAT.equals(((PhpTypedElement)leftOperand).getType())) {
        addType(PhpType.FLOAT);
        return;
      }
    }
    // For $a * 2 this adds int|float, so the operand fallback below is skipped.
    if (operationType == PhpTokenTypes.opDIV || operationType == PhpTokenTypes.opMUL) {
      addType(PhpType.INT);
      addType(PhpType.FLOAT);
    }
    // The check reads the accumulator, so it fires only when nothing has been added on this
    // instance yet. For $a + 1 with $a int, it yields int from the two operands.
    if (type.isEmpty()) {
      PhpTypedElement leftOperand = ObjectUtils.tryCast(expression.getLeftOperand(), PhpTypedElement.class);
      if (leftOperand != null) {
        PhpType leftOperandType = leftOperand.getType();
        // For ??, null is removed from the left side because the right side replaces it.
        if (operationType == PhpTokenTypes.opCOALESCE) {
          addType(leftOperandType.filterNull());
        }
        else {
          // For other operators, false is removed from the left side and unresolved signatures are
          // signed by PhpGeneraliseIntRangeTypeProvider.
          addType(leftOperandType.filterFalse().map(PhpGeneraliseIntRangeTypeProvider::signUnresolved).getTypes());
        }
      }
      PhpTypedElement rightOperand = ObjectUtils.tryCast(expression.getRightOperand(), PhpTypedElement.class);
      if (rightOperand != null) {
        PhpType rightOperandType = rightOperand.getType();
        if (operationType == PhpTokenTypes.opCOALESCE) {
          addType(rightOperandType);
          // as in a ternary, a side of unknown type beside a known one leaves the value mixed
          if (leftOperand != null && leftOperand.getType().isEmpty() != rightOperandType.isEmpty()) addType(PhpType.MIXED);
        }
        else {
          addType(rightOperandType.filterFalse().map(PhpGeneraliseIntRangeTypeProvider::signUnresolved).getTypes());
        }
      }
    }
  }

  /**
   * This visit replaces the accumulator, so anything collected earlier is dropped. The short form
   * filters null from the true branch, and a branch of unknown type next to a known one adds
   * mixed.
   */
  @Override
  public void visitPhpTernaryExpression(TernaryExpression expression) {
    type = new PhpType();
    PhpType trueType = new PhpType().add(expression.getTrueVariant());
    PhpType falseType = new PhpType().add(expression.getFalseVariant());
    type.add(expression.isShort() ? trueType.filterNull() : trueType);
    type.add(falseType);
    if (trueType.isEmpty() != falseType.isEmpty()) {
      type.add(PhpType.MIXED);
    }
  }

  /**
   * A parameter's type comes from its local type.
   */
  @Override
  public void visitPhpParameter(Parameter parameter) {
    addType(parameter.getLocalType());
  }

  /**
   * The resolved class type is added without scalar primitives. When every remaining type is
   * signed with PhpExcludeTypeTP.KEY, mixed is added too. That includes the empty case, such as
   * new $name when it is unresolved.
   */
  @Override
  public void visitPhpNewExpression(NewExpression value) {
    ClassReference reference = value.getClassReference();
    if (reference != null) {
      PhpType resolvedType = reference.resolveLocalType().filterScalarPrimitives();
      if (!resolvedType.isEmpty()) {
        addType(resolvedType);
      }
      if (ContainerUtil.all(resolvedType.getTypes(), PhpExcludeTypeTP.KEY::signed)) {
        addType(PhpType.MIXED);
      }
    }
    else {
      // Without a class reference, the first child is added when it is a PhpClass, as with a class
      // declared in place.
      PhpPsiElement child = value.getFirstPsiChild();
      if(child instanceof PhpClass) {
          addType(child);
      }
    }
  }

  @Override
  public void visitPhpFunction(Function function) {
    addType(function.getLocalType(false));
  }

  @Override
  public void visitPhpMethod(Method method) {
    addType(method.getLocalType(false));
  }

  /**
   * Field assignments in the constructor are inferred and their parametrised parts removed. If the
   * doc type is a parametrised int, the result is narrowed to int. When something was inferred and
   * every constructor path assigns the field, that result wins together with the doc type.
   * Otherwise the declared type, doc type and default value are merged.
   */
  @Override
  public void visitPhpField(Field field) {
    PhpType declaredType = field.isConstant() ? PhpType.EMPTY : field.getDeclaredType();
    PhpType docType = field.getDocType();
    PhpClass phpClass = field.getContainingClass();
    boolean parametrisedInt = isParametrisedInt(docType);
    if (phpClass != null) {
      if (INFER_FROM_CONSTRUCTOR) {
        // Maps each field name to the references in the constructor that assign it.
        MultiMap<String, FieldReference> accessMap = PhpClassImpl.getConstructorAssignmentsPerField(phpClass);
        for (FieldReference fieldReference : accessMap.get(field.getName())) {
          if (fieldReference != null) {
            addInferredType(fieldReference);
          }
        }
        addType(getType().removeParametrisedParts());
        if (parametrisedInt) {
          //noinspection ConstantConditions
          type = getType().filter(PhpType.INT);
        }
        //if we have field declared in constructor and this field init by constructor (not some of its branches) and we have some inferred type tin the constructor body
        if (!type.isEmpty() && fieldAssignmentAlwaysReachable(field, false)) {
          //add only inferred type in constructor because type from initializer can be marked ambiguous
          //shouldn't add docType to inferred type because it can be more broad as ambiguous
          addType(getTypeWithoutOverridingGenericArrays(type, declaredType));
          addType(docType);
          return;
        }
      }
    }
    PhpType typeFromDeclarations =
      new PhpType().add(declaredType).add(docType);
    // A field declared int with a parametrised-int doc uses only the doc type. Otherwise the
    // default value's type is adjusted by filterFalseFromDefaultValueTypeIfNeeded and merged with
    // the declared type.
    PhpType mergedType = parametrisedInt && declaredType.equals(PhpType.INT) ? docType
                         : filterFalseFromDefaultValueTypeIfNeeded(typeFromDeclarations, field.getDefaultValue())
                              .add(declaredType);
    // If the doc type has a plural type such as Foo[], plain array is removed from the merged type
    // so it does not override that generic array.
    addType(getTypeWithoutOverridingGenericArrays(docType, mergedType));
    addType(docType);
  }

  /**
   * An int default beside a parametrised-int declaration gives an empty type. If the declared type
   * excludes false, the default value type is generalised by
   * ParameterImpl.generaliseDefaultValueType; otherwise it is used as is.
   */
  @NotNull
  private static PhpType filterFalseFromDefaultValueTypeIfNeeded(PhpType declaredType, @Nullable PsiElement defaultValue) {
    PhpType defaultValueType = new PhpType().add(defaultValue);
    if (defaultValueType.equals(PhpType.INT) && isParametrisedInt(declaredType)) return new PhpType();
    return !PhpType.intersects(declaredType, PhpType.FALSE)
           ? ParameterImpl.generaliseDefaultValueType(defaultValueType)
           : defaultValueType;
  }

  /**
   * True when a parametrised form of int is present and plain int is not.
   */
  public static boolean isParametrisedInt(PhpType declaredType) {
    return getShortNameToParametrisedTypes(declaredType).containsKey("\\int");
  }

  /**
   * Maps a base type to its parametrised form only when the base is not also present on its own.
   * An ambiguous type yields an empty map.
   */
  public static Map<String, String> getShortNameToParametrisedTypes(PhpType type) {
    if (type.isAmbiguous()) return Collections.emptyMap();
    Set<@NlsSafe String> types = type.getTypesWithParametrisedParts();
    Map<String, String> res = new HashMap<>();
    for (String t : types) {
      if (PhpType.hasParameterizedPart(t)) {
        if (!types.contains(PhpType.removeParametrisedType(t))) {
          res.put(PhpType.removeParametrisedType(t), t);
        }
      }
    }
    return res;
  }

  /**
   * When the first type contains any plural type, array types are removed from the second;
   * otherwise the second is returned unchanged.
   */
  private static PhpType getTypeWithoutOverridingGenericArrays(PhpType toSearchPlurals, PhpType toAddWithoutOverridingArrays) {
    return toSearchPlurals.getTypes().stream().anyMatch(PhpType::isPluralType)
           ? toAddWithoutOverridingArrays.filterOut(PhpType::isArray)
           : toAddWithoutOverridingArrays;
  }

  /** checks that every execution path of the own constructor of a private field's class assigns the field before the exit point */
  public static boolean fieldAssignmentAlwaysReachable(@NotNull Field field, final boolean haltOnReadAccesses) {
    // Only private fields qualify; a non-private field, a field without a class, or a class
    // without its own constructor gives false.
    if (!field.getModifier().isPrivate()) {
      return false;
    }
    final PhpClass phpClass = field.getContainingClass();
    if (phpClass == null) {
      return false;
    }
    Method constructor = phpClass.getOwnConstructor();
    if (constructor == null) {
      return false;
    }
    // A Ref is used because the anonymous processor has to report back to this method.
    final Ref<Boolean> canBeUndefined = new Ref<>(Boolean.FALSE);
    // The walk goes forward from the constructor's entry. A write to the field returns false and
    // stops following successors from there. Reaching an exit point, or a read when
    // haltOnReadAccesses is set, marks the field as possibly undefined.
    PhpControlFlowUtil.processSuccessors(constructor.getControlFlow().getEntryPoint(), false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
        FieldReference anchor = instruction.getFieldReference();
        if (anchor != null && isReferenceTo(anchor, field)) {
          if (instruction.getAccess().isWrite()) {
            return false;
          }
          else if (haltOnReadAccesses) {
            canBeUndefined.set(Boolean.TRUE);
            return false;
          }
        }
        return super.processAccessFieldByVariableInstruction(instruction);
      }

      @Override
      public boolean processExitPointInstruction(PhpExitPointInstruction instruction) {
        canBeUndefined.set(Boolean.TRUE);
        return super.processExitPointInstruction(instruction);
      }
    });
    return canBeUndefined.get() == Boolean.FALSE;
  }

  /**
   * A reference matches when its local resolution contains the given field.
   */
  private static boolean isReferenceTo(FieldReference anchor, @NotNull Field field) {
    return anchor.resolveLocal().contains(field);
  }

  @Override
  public void visitPhpClassReference(ClassReference ref) {
    visitPhpReference(ref);
  }

  @Override
  public void visitPhpReturnType(PhpReturnType returnType) {
    addType(returnType.getType());
  }

  /**
   * A void result is reported as null, and a nullsafe call adds null.
   */
  @Override
  public void visitPhpMethodReference(MethodReference ref) {
    visitPhpReference(ref);
    type = replaceVoidWithNull(type);
    if (ref.hasNullSafeDereference()) {
      addType(PhpType.NULL);
    }
  }

  @Override
  public void visitPhpClassConstantReference(ClassConstantReference ref) {
    visitPhpReference(ref);
  }

  /**
   * A nullsafe access adds null. When flow inference settled the type, each resolved element's doc
   * type and declared type are added. If all of them are fake renamable elements, or none resolve,
   * the signatures are added signed with the optional-completion key. Otherwise the field is typed
   * as a plain reference.
   */
  @Override
  public void visitPhpFieldReference(FieldReference fieldReference) {
    if (fieldReference.hasNullSafeDereference()) {
      addType(PhpType.NULL);
    }
    if (addInferredType(fieldReference)) {
      Collection<? extends PhpNamedElement> elements = fieldReference.resolveLocal();
      if (ContainerUtil.all(elements, PhpClassImpl.MyASTRenamableFakePsiElement.class::isInstance)) {
        for (String s : fieldReference.getSignatureParts()) {
          addType(PhpOptionalCompletionTP.TYPE_KEY.sign(s));
        }
      }
      for (PhpNamedElement element : elements) {
        addType(element.getDocType());
        // Array is removed from the declared type when the accumulator already holds a plural
        // type.
        addType(getTypeWithoutOverridingGenericArrays(getType(), element.getDeclaredType()));
      }
      return;
    }
    visitPhpReference(fieldReference);
  }

  /**
   * Returns true only when the context fixed the type, or when flow through an object variable
   * gave a non-ambiguous result. The self-reference branch never returns true, and an empty name
   * gives false.
   */
  public boolean addInferredType(FieldReference fieldReference) {
    CharSequence fieldName = fieldReference.getNameCS();
    if (!StringUtil.isEmpty(fieldName)) {
      boolean finish = addTypeFromExpression(fieldReference);
      if (finish) {
        return true;
      }
      PhpExpression reference = fieldReference.getClassReference();
      if (reference instanceof ClassReference) {
        // Static access through a self reference is traced by walking predecessors of the
        // object-context access instruction.
        if (PhpLangUtil.isSelfReference((ClassReference)reference)) {
          PhpAccessFieldInObjectContextInstruction instruction = PhpControlFlowUtil
            .getAccessInstruction(fieldReference, PhpAccessFieldInObjectContextInstruction.class);
          if (instruction != null) {
            PhpTypeAnalyzerProcessor processor = new PhpFieldReferenceInObjectContextTypeAnalyzer(fieldName);
            PhpControlFlowUtil.processPredecessorsIgnoreBackEdges(instruction, false, processor);
            PhpType phpType = processor.getType();
            if (!phpType.isEmpty()) {
              addType(phpType);
            }
          }
        }
      }
      else if (reference != null) {
        // A non-variable object expression passes a null variable name to the processor.
        CharSequence variableName = reference instanceof Variable ? ((Variable)reference).getNameCS() : null;
        PhpAccessFieldByVariableInstruction instruction =
          PhpControlFlowUtil.getAccessInstruction(fieldReference, PhpAccessFieldByVariableInstruction.class);
        if (instruction != null) {
          PhpFieldReferenceByVariableTypeAnalyzer processor =
            new PhpFieldReferenceByVariableTypeAnalyzer(instruction, fieldName, variableName);
          PhpControlFlowUtil.processPredecessorsIgnoreBackEdges(instruction, false, processor);
          PhpType phpType = processor.getType();
          if (!phpType.isEmpty()) {
            boolean ambiguousResult = processor.isAmbiguousResult();
            // An ambiguous result has any int range generalised, and false is returned, so
            // visitPhpFieldReference falls back to reference resolution.
            if (ambiguousResult) {
              phpType = generaliseIntRange(phpType);
            }
            addType(phpType);
            return !ambiguousResult;
          }
        }
      }
    }
    return false;
  }

  /**
   * A type intersecting int is or'ed with plain int; any other type is returned unchanged.
   */
  public static PhpType generaliseIntRange(PhpType phpType) {
    return isIntWithPossibleRangeType(phpType) ? PhpType.or(PhpType.INT, phpType) : phpType;
  }

  private static boolean isIntWithPossibleRangeType(PhpType phpType) {
    return PhpType.intersects(phpType, PhpType.INT);
  }

  @Override
  public void visitPhpConstantReference(ConstantReference ref) {
    visitPhpReference(ref);
  }

  /**
   * A void result of a function call is reported as null.
   */
  @Override
  public void visitPhpFunctionCall(FunctionReference ref) {
    visitPhpReference(ref);
    type = replaceVoidWithNull(type);
  }

  @Override
  public void visitPhpCallableFunction(PhpCallableFunction ref) {
    visitPhpReference(ref);
  }

  /**
   * The doc type is parsed from the node's own text.
   */
  @Override
  public void visitPhpDocType(PhpDocType type) {
    addType(PhpDocTypeImpl.getType(type, type.getText()));
  }

  /**
   * The match has the union of its arm body types; an arm without a body expression is skipped.
   */
  @Override
  public void visitPhpMatchExpression(PhpMatchExpression matchExpression) {
    for (PhpMatchArm arm : ((PhpMatchExpressionImpl)matchExpression).getAllMatchArms()) {
      PhpExpression bodyExpression = arm.getBodyExpression();
      if (bodyExpression != null) {
        addType(bodyExpression.getType());
      }
    }
  }

  /**
   * An enum case is typed as its containing enum class.
   */
  @Override
  public void visitPhpEnumCase(PhpEnumCase enumCase) {
    addType(enumCase.getContainingClass());
  }

  @Override
  public void visitPhpDocTag(PhpDocTag tag) {
    if (tag instanceof PhpDocMethodTagImpl) {
      addType(((PhpDocMethodTagImpl)tag).getTypeFromAst());
    }
  }

  /**
   * Maps each signature exactly equal to "\void" to "\null", with a case-sensitive comparison;
   * other signatures pass through.
   */
  @NotNull
  public static PhpType replaceVoidWithNull(PhpType type) {
    return type.map((t) -> "\\void".equals(t) ? "\\null" : t);
  }
}
