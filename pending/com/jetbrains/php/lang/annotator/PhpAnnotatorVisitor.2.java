package com.jetbrains.php.lang.annotator;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.completion.PhpCompletionContributor;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpCallableFunction;
import com.jetbrains.php.lang.psi.elements.PhpCallableMethod;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.MultiassignmentExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpBaseMemberReference;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import one.util.streamex.StreamEx;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {
  private final AnnotationHolder holder;
  private static final TokenSet UNSUPPORTED_OPERATORS_FOR_ARRAYS =
    TokenSet.create(PhpTokenTypes.opMINUS, PhpTokenTypes.opMUL, PhpTokenTypes.opDIV);

  /**
   * Every type in the union must resolve to at least one class, and all classes found for that
   * name must be enums. One unresolved or non-enum type makes the answer false. An ambiguous type
   * is never reported as an enum, even when all of its parts pass.
   */
  public static boolean isEnum(@NotNull Project project, PhpType type) {
    PhpIndex index = PhpIndex.getInstance(project);
    for (String t : type.getTypes()) {
      final Collection<PhpClass> classes = index.getAnyByFQN(t);
      if (!classes.isEmpty() && ContainerUtil.and(classes, item -> item.isEnum())) {
        continue;
      }
      return false;
    }
    return !type.isAmbiguous();
  }

  @Nullable
  public static TextRange getCastKeywordRange(@NotNull final PsiElement operation) {

    String text = operation.getText();

    // Offsets are relative to the operation text and skip its first and last characters, so the
    // range covers only the keyword inside the cast brackets. For "( int )" whitespace trimming
    // gives start 2 and end 5, which is the range of "int".
    int start = 1;
    int end = text.length() - 1;

    while (start < text.length() - 1 && Character.isWhitespace(text.charAt(start))) {
      start++;
    }

    while (end > 1 && Character.isWhitespace(text.charAt(end - 1))) {
      end--;
    }

    // A cast whose inside is empty or only whitespace leaves start at or past end, so there is no
    // keyword to highlight and null is returned.
    if (start >= end) {
      return null;  // nothing to highlight, empty cast??
    }

    return TextRange.create(start, end);
  }

  /**
   * Returns true as soon as any type in the union could allow clone: null, mixed or callable
   * types, unresolved classes, a missing or public __clone, or a private or protected __clone
   * reached from the declaring class (or, for protected, from a class related through findSuper).
   * Primitive and plural types are skipped unless they name object, so a union of only scalars
   * gives false.
   */
  private static boolean methodCloneCanBeCalled(UnaryExpression expr, PhpType phpType) {
    for (String type : phpType.getTypes()) {
      if (PhpType.isNull(type) || PhpType.isMixedType(type) || PhpType.isCallableType(type)) {
        return true;
      }
      else if ((PhpType.isPrimitiveType(type) || PhpType.isPluralType(type)) && !PhpType.isObject(StringUtil.toLowerCase(type))) {
        continue;
      }
      else {
        // class or interface exists
        Collection<PhpClass> classes = PhpIndex.getInstance(expr.getProject()).getClassesByFQN(type);
        if (classes.isEmpty()) {
          return true; // there are errors and / or unresolved classes than may declare __clone
        }

        for (PhpClass clazz : classes) {
          final Method clone = clazz.findMethodByName("__clone");
          final PhpModifier.Access access = clone == null ? null : clone.getAccess();
          if (clone == null || access == PhpModifier.Access.PUBLIC) {
            return true; // no __clone declared, or it is public
          }
          else {
            PsiElement callerClass = PhpPsiUtil.getParentByCondition(expr, false, PhpClass.INSTANCEOF);
            String caller = callerClass == null ? null : ((PhpClass) callerClass).getFQN();
            if (caller != null &&
                (PhpLangUtil.equalsClassNames(caller, type) ||
                 access == PhpModifier.Access.PROTECTED && PhpType.findSuper(type, caller, PhpIndex.getInstance(expr.getProject())))) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  @Override
  public void visitPhpBinaryExpression(BinaryExpression expression) {
    super.visitPhpBinaryExpression(expression);
    // Only the outermost concatenation of a chain is annotated, so a chain like a.b.c gets one
    // annotation instead of one for each nested node.
    if (expression instanceof ConcatenationExpression && !(expression.getParent() instanceof ConcatenationExpression)) {
      holder.newSilentAnnotation(HighlightSeverity.INFORMATION).textAttributes(PhpHighlightingData.PHP_CONCATENATION).create();
    }

    if (expression.getOperationType() == PhpTokenTypes.kwINSTANCEOF) {
      PsiElement rightOperand = expression.getRightOperand();
      if (rightOperand != null) {
        // A right operand of instanceof that has a parameter list child is treated as a call, and
        // calls are rejected there.
        if (isFunction(rightOperand)) {
          createErrorAnnotation(holder, rightOperand, PhpBundle.message("function.call.is.not.allowed.here"));
        }
        else if (PhpPsiUtil.isOfType(rightOperand, PhpElementTypes.CLASS_REFERENCE)) {
          highlightInfo(rightOperand.getNode(), PhpHighlightingData.CLASS);
        }
      }
    }

    checkOperatorsArraySupport(expression);
  }

  private void checkOperatorsArraySupport(@NotNull BinaryExpression expression) {
    Project project = expression.getProject();
    final PsiElement operation = expression.getOperation();
    // From PHP 8.0 on these operators are not checked here. Below 8.0 the error is reported when
    // either operand's global type contains array.
    boolean level800plus = PhpProjectConfigurationFacade.getInstance(project).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP800);
    if (!level800plus && PhpPsiUtil.isOfType(operation, UNSUPPORTED_OPERATORS_FOR_ARRAYS)
      && StreamEx.of(expression.getLeftOperand(), expression.getRightOperand())
      .map(PhpAnnotatorVisitor::getType)
      .anyMatch(PhpType::isArray)) {
      createErrorAnnotation(holder, expression, PhpBundle.message("arrays.are.not.supported.as.operands.for.0", operation.getText()));
    }
  }

  @Nullable
  private static PhpType getType(@Nullable PsiElement operand) {
    // Operands that are not typed elements give null, and PhpType::isArray is then applied to that
    // null value.
    return operand instanceof PhpTypedElement ? ((PhpTypedElement)operand).getGlobalType() : null;
  }

  private static boolean isFunction(@NotNull PsiElement operand) {
    final PsiElement[] children = operand.getChildren();

    for (PsiElement child : children) {
      if (PhpPsiUtil.isOfType(child, PhpElementTypes.PARAMETER_LIST)) {
        return true;
      }
    }

    return false;
  }

  @Override
  public void visitPhpSelfAssignmentExpression(final SelfAssignmentExpression expression) {
    visitPhpAssignmentExpression(expression);
  }

  @Override
  public void visitPhpMultiassignmentExpression(MultiassignmentExpression multiassignmentExpression) {
    super.visitPhpMultiassignmentExpression(multiassignmentExpression);
    PhpPsiElement child = multiassignmentExpression.getFirstPsiChild();
    // The full-syntax check runs on the first child before the list is inspected, so array()
    // destructuring is reported even when the list is empty. Only the first such array in text
    // order gets the error.
    checkFullSyntaxArrayDestructing(child);
    final List<PhpPsiElement> variables = multiassignmentExpression.getVariables();

    // An empty list is reported on the short array when there is one, otherwise on the first token
    // of the assignment, such as the list keyword.
    if (variables.isEmpty()) {
      createErrorAnnotation(holder, child instanceof ArrayCreationExpression
                                    ? child
                                    : multiassignmentExpression.getFirstChild(), PhpBundle.message("cannot.use.empty.list"));
    }

    for (PhpPsiElement expression : variables) {
      checkIsVariableAssignable(expression);
    }
    Collection<PhpPsiElement> keyedEntries = getKeyedEntries(variables);
    // Once any entry is keyed, every entry that is not keyed is marked. Empty slots are then
    // checked, and those are only reported in keyed form.
    if (!keyedEntries.isEmpty()) {
      for (PhpPsiElement variable : variables) {
        if (!keyedEntries.contains(variable)) {
          createErrorAnnotation(holder, variable, PhpBundle.message("cannot.mix.keyed.and.unkeyed.array.entries.in.assignments"));
        }
      }
      checkEmptyEntries(multiassignmentExpression, child);
    }

    // The style check starts from the short array when the left side uses one, otherwise from the
    // multiassignment itself, so that nested entries are compared with the outer style.
    checkSameArrayStyle(child instanceof ArrayCreationExpression ? child : multiassignmentExpression);
  }

  /**
   * Walks nested destructuring entries recursively. A list() inside [] is an error, and so is []
   * inside list(). A recursive call is made only when the style matches, so one mismatch is
   * reported once, at the outermost point where it happens.
   */
  private void checkSameArrayStyle(PhpPsiElement expression) {
    for (PhpPsiElement child : MultiassignmentExpressionImpl.getChildren(expression)) {
      PsiElement firstChild = child.getFirstChild();
      if (PhpPsiUtil.isOfType(firstChild, PhpTokenTypes.kwLIST)) {
        if (expression instanceof ArrayCreationExpression) {
          createErrorAnnotation(holder, child, PhpBundle.message("cannot.mix.and.list"), new PhpReplaceWithArrayQuickFix(child));
        }
        else {
          if (firstChild instanceof ArrayCreationExpression) {
            checkSameArrayStyle((PhpPsiElement)firstChild);
          }
        }
      } else if (firstChild instanceof ArrayCreationExpression) {
        if (!(expression instanceof ArrayCreationExpression)) {
          createErrorAnnotation(holder, firstChild, PhpBundle.message("cannot.mix.and.list"), new PhpReplaceWithListQuickFix(firstChild));
        }
        else {
          checkSameArrayStyle((PhpPsiElement)firstChild);
        }
      }
    }
  }

  private void checkFullSyntaxArrayDestructing(PhpPsiElement array) {
    PhpPsiUtil.findChildrenNonStrict(array, ArrayCreationExpression.class).stream()
      .sorted(Comparator.comparingInt(PsiElement::getTextOffset))
      .filter(Predicate.not(ArrayCreationExpression::isShortSyntax))
      .findFirst()
      .ifPresent(c -> createErrorAnnotation(holder, c, PhpBundle.message("array.can.t.be.used.for.array.destructuring.assignment")));
  }

  @NotNull
  public static Collection<PhpPsiElement> getKeyedEntries(List<PhpPsiElement> variables) {
    return ContainerUtil.filter(variables, v -> _lambda$getKeyedEntries$3(v));
  }

  private void checkEmptyEntries(MultiassignmentExpression multiassignmentExpression, PhpPsiElement child) {
    Collection<PsiElement> commas =
      Arrays.stream((child instanceof ArrayCreationExpression ? child : multiassignmentExpression)
                      .getNode().getChildren(TokenSet.create(PhpTokenTypes.opCOMMA)))
        .map(ASTNode::getPsi)
        .filter(Objects::nonNull)
        .collect(Collectors.toList());

    // A comma whose nearest previous non-whitespace sibling is not a PSI element, such as another
    // comma or the opening bracket, marks an empty entry. The error spans from that token through
    // the comma. A comma with no previous sibling is skipped.
    for (PsiElement comma : commas) {
      PsiElement prev = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(comma, true);
      if (prev == null || prev instanceof PhpPsiElement) {
        continue;
      }
      createErrorAnnotation(holder, TextRange.create(prev.getTextRange().getStartOffset(), comma.getTextRange().getEndOffset()),
                            PhpBundle.message("cannot.use.empty.array.entries.in.keyed.array.assignment"));
    }
  }

  @Override
  public void visitPhpVariable(Variable variable) {
    super.visitPhpVariable(variable);

    if (VariableImpl.isVariableVariable(variable)) {
      holder
        .newAnnotation(HighlightSeverity.INFORMATION, PhpBundle.message("annotation.variable.variable"))
        .textAttributes(PhpHighlightingData.VAR_VAR)
        .create();
    }
    else { // nested variables don't need to be checked
      // Only a plain variable whose name matches a parameter of the enclosing function gets
      // parameter highlighting. Variable-variables take the branch above instead.
      final Function fun = (Function)PhpPsiUtil.getParentByCondition(variable, Function.INSTANCEOF);

      if (fun != null) {
        for (Parameter parameter : fun.getParameters()) {
          if (PhpLangUtil.equalsVariableNames(parameter.getNameCS(), variable.getNameCS())) {
            highlightInfo(variable.getNameNode(), PhpHighlightingData.PARAMETER);
            break;
          }
        }
      }
    }

    if (PhpLangUtil.equalsVariableNames("this", variable.getName())) {
      highlightInfo(variable.getNode(), PhpHighlightingData.THIS_VAR);

      final Function f = (Function)PsiTreeUtil.getParentOfType(variable, Function.class);
      boolean level710plus = PhpProjectConfigurationFacade.getInstance(variable.getProject()).getLanguageLevel().isAtLeast(
        PhpLanguageLevel.PHP710);
      // $this is an error inside a static method. From 7.1 on it is also an error inside a named
      // function that is not a method. Closures are never flagged, and neither is code outside any
      // function.
      if (f instanceof Method && ((Method)f).isStatic() || !(f instanceof Method) && f != null && !f.isClosure() && level710plus) {
        createErrorAnnotation(holder, variable.getNameNode(), PhpBundle.message("using.this.when.not.in.object.context"));
      }
    } else if (PhpLangUtil.equalsVariableNames("GLOBALS", variable.getName())) {
      // From 8.1 on, $GLOBALS may only be written through an index. A bare $GLOBALS that is
      // written, taken by reference or assigned by reference is an error, unless its parent is an
      // array-access expression.
      if (PhpLanguageLevel.current(variable.getProject()).isAtLeast(PhpLanguageLevel.PHP810) &&
          !PhpPsiUtil.isOfType(variable.getParent(), PhpElementTypes.tsARRAY_EXPRESSIONS) &&
          (isReadByRef(variable) || variable.isWriteAccess(true))) {
        createErrorAnnotation(holder, variable.getNameNode(),
                              PhpBundle.message("globals.can.only.be.modified.using.the.globals.name.value.syntax"));
      }
    }
  }

  private static boolean isReadByRef(Variable variable) {
    PsiElement prevSibling = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(variable, true);
    // A reference read is either a preceding & token, or an assignment operator token whose own
    // text contains &, as in =&.
    return PhpPsiUtil.isOfType(prevSibling, PhpTokenTypes.opBIT_AND) ||
           (PhpPsiUtil.isOfType(prevSibling, PhpTokenTypes.opASGN) && prevSibling.textContains('&'));
  }

  @Override
  public void visitPhpCallableFunction(PhpCallableFunction reference) {
    super.visitPhpCallableFunction(reference);
    highlightFunctionCall(reference);
  }

  @Override
  public void visitPhpCallableMethod(PhpCallableMethod reference) {
    super.visitPhpCallableMethod(reference);
    reportNullSafeOperatorsInFirstClassCallableSyntax(reference);
    PsiElement resolvedElement = reference.resolve();
    highlightMethodReference(reference, resolvedElement);
    reportAbstractMethodCalls(reference, reference.getClassReference(), resolvedElement);
    checkAccessModifiers(reference);
  }

  private void reportNullSafeOperatorsInFirstClassCallableSyntax(@NotNull PhpCallableMethod reference) {
    // The nullsafe check is skipped entirely when the project level does not support nullsafe
    // dereferencing.
    if (!PhpLanguageFeature.NULLSAFE_DEREFERENCING.isSupported(reference.getProject())) {
      return;
    }
    PsiElement nullSafeOperator = getNullSafeOperator((PhpBaseMemberReference)reference);
    if (nullSafeOperator != null) {
      createErrorAnnotation(holder, nullSafeOperator, PhpBundle.message("cannot.combine.nullsafe.operator.with.closure.creation"),
                            new PhpReplaceNullSafeInFirstClassCallableQuickFix(nullSafeOperator),
                            new PhpReplaceFirstClassCallableWithArrowFunQuickFix(reference));
    }
  }

  @Nullable
  static PsiElement getNullSafeOperator(@NotNull PhpBaseMemberReference memberReference) {
    PhpBaseMemberReference nextReference = memberReference;
    while (nextReference != null) {
      PhpExpression classReference = nextReference.getClassReference();
      PsiElement sibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(classReference, true);
      if (PhpPsiUtil.isOfType(sibling, PhpTokenTypes.opQUEST)) {
        return sibling;
      }
      nextReference = ObjectUtils.tryCast(classReference, PhpBaseMemberReference.class);
    }
    return null;
  }

  @Override
  public void visitPhpFunctionCall(FunctionReference reference) {
    super.visitPhpFunctionCall(reference);
    // A call with no static name is a dynamic call. A variable callee must have a type that could
    // be callable. Unknown parts are filtered out first, so a type made only of unknowns is never
    // reported. A call that still resolves to a target is not reported either.
    if (StringUtil.isEmpty(reference.getName())) {
      PhpPsiElement name = reference.getFirstPsiChild();
      if (name instanceof Variable) {
        PhpType type = ((Variable)name).getGlobalType();
        Set<String> types = type.filterUnknown().getTypes();
        if (!types.isEmpty() &&
            !types.contains("\\mixed") &&
            !types.contains("\\string") &&
            !types.contains("\\callable") &&
            !types.contains("\\array") &&
            !types.stream().anyMatch(PhpType::isPluralType) &&
            reference.multiResolve(false).length == 0) {
          createErrorAnnotation(holder, name,
                                PhpBundle.message(
                                  "function.name.must.be.callable.a.string.closure.or.class.implementing.invoke.currently.0",
                                  type.toStringResolved()));
        }
      }
      else if (name instanceof ArrayCreationExpression) {
        long childrenCount = ArrayCreationExpressionImpl.children((ArrayCreationExpression)name).stream().count();
        // An array callback must have exactly two elements, the target and the method name. Any
        // other count is an error.
        if (childrenCount != 2) {
          createErrorAnnotation(holder, name, PhpBundle.message("array.callback.must.have.exactly.two.elements"));
        }
      }
    }
    else {
      // (namespace\)+name
      highlightFunctionCall(reference);
    }
    // The parameter list is checked for every call, whether or not its name is static.
    checkCallParamList(reference);
  }

  private void highlightFunctionCall(@NotNull PhpReference reference) {
    final ASTNode nameNode = reference.getNameNode();

    if (nameNode != null) {
      if (PhpCompletionContributor.PHP_PREDEFINED_FUNCTIONS.contains(nameNode.getText())) {
        highlightInfo(nameNode, PhpHighlightingData.PREDEFINED_SYMBOL);
      }
      else {
        highlightInfo(nameNode, PhpHighlightingData.FUNCTION_CALL);
      }
    }
  }

  @Override
  public void visitPhpParameterList(ParameterList list) {
    super.visitPhpParameterList(list);
    // Spread checks are skipped for attribute arguments. For new expressions they are skipped when
    // the list holds only the variadic operator.
    if (!(list.getParent() instanceof PhpAttribute)) {
      if (!(list.getParent() instanceof NewExpression) || !hasOnlyVariadicOperator(list)) {
        reportIncompleteSpreadOperators(list, holder);
      }
    }
    ParameterListOwner owner = ObjectUtils.tryCast(list.getParent(), ParameterListOwner.class);
    if (owner == null) {
      return;
    }

    // The named-argument highlighting and the ban on spread after a name run even when the
    // language level does not support named arguments. Only checkNamedArguments is gated by that
    // level.
    for (ParameterListImpl.PhpNamedArgumentPart range : ((ParameterListImpl)list).getNamedArgumentsParts()) {
      highlightInfo(range.getNameIdentifier().getNode(), PhpHighlightingData.NAMED_ARGUMENT);
      final PsiElement colon = range.getColon();
      highlightInfo(colon.getNode(), PhpHighlightingData.NAMED_ARGUMENT);
      PsiElement nextSibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(colon, true);
      if (PhpPsiUtil.isOfType(nextSibling, PhpTokenTypes.opVARIADIC)) {
        createErrorAnnotation(holder, nextSibling, PhpBundle.message("spread.operator.on.named.arguments.is.forbidden"));
      }
    }

    if (!PhpLanguageFeature.NAMED_ARGUMENTS.isSupported(list.getProject())) {
      return;
    }
    checkNamedArguments(list, owner);
  }

  private static void reportIncompleteSpreadOperators(@NotNull PsiElement element, @NotNull AnnotationHolder holder) {
    PsiElement child = element.getFirstChild();
    while (child != null) {
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.opVARIADIC)) {
        PsiElement next = PhpPsiUtil.getNextSiblingIgnoreWhitespace(child, true);
        // A spread operator must be followed by an expression. When the parser has already
        // produced an error element there, no second error is added.
        if (!(next instanceof PhpExpression) && !(next instanceof PsiErrorElement)) {
          createErrorAnnotation(holder, child, PhpBundle.message("expected.expression.after.spread.operator"));
        }
      }
      child = child.getNextSibling();
    }
  }
}
