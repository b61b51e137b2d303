package com.jetbrains.php.lang.annotator;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpYieldInstruction;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.PhpCodeValidationUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.inspections.type.PhpIncompatibleReturnTypeInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpPromotedFieldParameterImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {

  private final AnnotationHolder holder;

  private static final String GENERATOR_INTERFACE_NAME = "\\Generator";
  private static final PhpType GENERATOR_TYPE = new PhpType().add(GENERATOR_INTERFACE_NAME);
  private static final PhpType PROBABLY_GENERATOR_TYPE = new PhpType()
    .add("\\Iterator").add("\\Traversable").add("\\iterable");

  private void checkReturnStatementNullability(@NotNull com.jetbrains.php.lang.psi.elements.Function function,
                                               @NotNull PhpReturn returnStatement,
                                               @Nullable PhpReturnType returnTypeElement) {
    if (returnTypeElement == null) {
      return;
    }

    PhpType returnType = returnTypeElement.getGlobalType();

    if (PhpType.intersects(returnType, PhpType.VOID) || returnType.isNullable() || returnType.equals(PhpType.MIXED)) {
      return;
    }

    if (PhpType.intersects(returnType, GENERATOR_TYPE)) {
      return;
    }

    if (PhpType.intersects(returnType, PROBABLY_GENERATOR_TYPE)) {
      return;
    }

    boolean nullablesSupported = PhpLanguageFeature.NULLABLES.isSupported(function.getProject());
    boolean hasNonNullableSuperMethods = hasNonNullableSuperMethods(function);

    for (PsiElement argument : PhpIncompatibleReturnTypeInspection.collectArgumentsContributingToReturnType(returnStatement.getArgument())) {
      boolean isNull = PhpLangUtil.isNull(argument);
      if (isNull && nullablesSupported && !hasNonNullableSuperMethods) {
        createErrorAnnotation(holder, argument, PhpBundle.message("php.annotator.return.type.non.nullable.null.returned"),
                              new PhpMakeReturnTypeNullableFix(argument));
      }
      else if (isNull) {
        createErrorAnnotation(holder, argument, PhpBundle.message("php.annotator.return.type.non.nullable.null.returned"));
      }
    }
  }

  private static boolean hasNonNullableSuperMethods(@NotNull com.jetbrains.php.lang.psi.elements.Function function) {
    Method method = ObjectUtils.tryCast(function, Method.class);
    if (method == null) {
      return false;
    }
    return !PhpClassHierarchyUtils.processSuperMethods(method,
                                                       (superMethod, subClass, baseClass) -> baseClass.isTrait() ||
                                                                                             superMethod.getDeclaredType().isEmpty() ||
                                                                                             superMethod.getDeclaredType()
                                                                                               .isNullable());
  }

  @Override
  public void visitPhpFunction(com.jetbrains.php.lang.psi.elements.Function function) {
    super.visitPhpFunction(function);

    if (hasYield(function)) {
      checkCorrectReturnGeneratorType(function);
    }

    checkControlFlow(function);

    ASTNode nameNode = function.getNameNode();
    if (!function.isClosure()) {
      final PsiElement staticKeyword = PhpPsiUtil.getChildOfType(function, PhpTokenTypes.kwSTATIC);

      if (staticKeyword != null) {
        createErrorAnnotation(holder, staticKeyword, PhpBundle.message("anonymous.function.expected"));
      }
      highlightInfo(nameNode, PhpHighlightingData.FUNCTION);

      PsiElement parent = function.getParent();
      if (parent instanceof PhpExpression && PhpPsiUtil.isOfType(parent, PhpElementTypes.CLOSURE)) {
        if (nameNode != null) {
          createErrorAnnotation(holder, nameNode, PhpBundle.message("anonymous.function.expected"));
        }
      }
    }
    checkParametersRedefinition(function);

    PhpReturnType returnTypeElement = function.getTypeDeclaration();
    if (returnTypeElement != null) {
      if (FunctionImpl.isShortArrowFunction(function)) {
        checkArrowFunctionReturnType(function, returnTypeElement);
      }

      for (ClassReference classReference : returnTypeElement.getClassReferences()) {
        checkInvalidClassName(classReference);
      }
    }

    checkVoidFunctionReturnByRef(function, returnTypeElement);
  }

  private void checkVoidFunctionReturnByRef(com.jetbrains.php.lang.psi.elements.Function function, PhpReturnType returnTypeElement) {
    if (function instanceof FunctionImpl &&
        returnTypeElement != null &&
        PhpLanguageLevel.current(returnTypeElement.getProject()).isAtLeast(PhpLanguageLevel.PHP810)) {
      PsiElement returnByRef = ((FunctionImpl)function).getReturnByReferenceTokenFromAST();
      if (returnTypeElement.getType().equals(PhpType.VOID) && returnByRef != null) {
        holder.newAnnotation(HighlightSeverity.WARNING,
                             PhpBundle.message("inspection.message.returning.by.reference.from.void.function.deprecated"))
          .range(returnByRef)
          .withFix(new PhpDeleteElementQuickFix(returnByRef))
          .create();
      }
    }
  }


  private void checkArrowFunctionReturnType(@NotNull com.jetbrains.php.lang.psi.elements.Function function, @NotNull PhpReturnType returnTypeElement) {
    if (returnTypeElement.getType().global(function.getProject()).equals(PhpType.VOID)) {
      PhpExpression argument = ObjectUtils.tryCast(FunctionImpl.getShortArrowFunctionArgument(function), PhpExpression.class);
      List<IntentionAction> fixes = new ArrayList<>();
      ContainerUtil.addIfNotNull(fixes, getChangeReturnTypeFix(function, argument));
      fixes.add(new PhpDeleteElementQuickFix(returnTypeElement, PhpBundle.message("delete.void.return.type"), PhpTokenTypes.opCOLON));
      createErrorAnnotation(holder, returnTypeElement, PhpBundle.message("short.arrow.function.cannot.return.void"), fixes.toArray(IntentionAction.EMPTY_ARRAY));
    }
  }

  private static boolean hasYield(com.jetbrains.php.lang.psi.elements.Function function) {
    final Ref<Boolean> hasYield = Ref.create(false);

    PhpControlFlowUtil.processFlow(function.getControlFlow(), new PhpInstructionProcessor() {
      @Override
      public boolean processYieldInstruction(PhpYieldInstruction instruction) {
        hasYield.set(true);
        return false;
      }
    });

    return hasYield.get();
  }

  @Override
  public void visitPhpMethod(Method method) {
    super.visitPhpMethod(method);

    checkControlFlow(method);
    if (!(method instanceof PhpDocMethod) && hasYield(method)) {
      checkCorrectReturnGeneratorType(method);
    }

    final boolean hasBody = PsiTreeUtil.getChildOfType(method, GroupStatement.class) != null;
    final boolean isAbstract = method.isAbstract();

    ASTNode nameNode = method.getNameNode();
    highlightInfo(nameNode, PhpHighlightingData.FUNCTION);

    final PhpClass clazz = method.getContainingClass();
    if ((!isAbstract && !hasBody) || (isAbstract && hasBody)) {
      if (nameNode != null) {
        if (clazz != null && clazz.isInterface() && hasBody) {
          createErrorAnnotation(holder, nameNode, PhpBundle.message("interface.method.can.t.have.body"));
        }
        else {
          createErrorAnnotation(holder, nameNode, PhpBundle.message("method.should.either.have.body.or.be.abstract"));
        }
      }
    }

    PsiElement last = method.getLastChild();
    if (!method.isAbstract()) {
      if (last instanceof LeafPsiElement && Objects.equals(last.getText(), ";")) {
        createErrorAnnotation(holder, last, PhpBundle.message("method.should.not.be.finished.with"));
      }
    }

    CharSequence name = method.getNameCS();
    if (isForbiddenEnumMethodName(name) && clazz != null && clazz.isEnum() && nameNode != null) {
      createErrorAnnotation(holder, nameNode.getTextRange(), PhpBundle.message("enum.may.not.include.0", (Object)name),
                            new PhpDeleteElementQuickFix(method, PhpBundle.message("quick.fix.delete", name)));
    }

    PhpReturnType returnType = method.getTypeDeclaration();
    if (nameNode != null && returnType != null) {
      boolean isConstructorOrDestructor = PhpLangUtil.equalsMethodNames("__construct", name)
                                          || PhpLangUtil.equalsMethodNames("__destruct", name);
      if (isConstructorOrDestructor
          || PhpLangUtil.equalsMethodNames("__clone", name) &&
             !PhpLanguageLevel.current(method.getProject()).isAtLeast(PhpLanguageLevel.PHP800)) {
        createErrorAnnotation(holder, returnType, PhpBundle.message("return.type.declaration.is.not.allowed"));
      }
    }

    if (method instanceof MethodImpl &&
        PhpLanguageLevel.current(method.getProject()).isAtLeast(PhpLanguageLevel.PHP800) &&
        method.getAccess().isPrivate()) {
      ASTNode node = ((MethodImpl)method).getModifierList().getNode().findChildByType(PhpTokenTypes.kwFINAL);
      PsiElement finalKeyword = node != null ? node.getPsi() : null;
      if (finalKeyword != null && method.getMethodType(false) != Method.MethodType.CONSTRUCTOR) {
        createErrorAnnotation(holder, finalKeyword, PhpBundle.message("private.methods.cannot.be.final"),
                              new PhpDeleteElementQuickFix(finalKeyword));
      }
    }


    if (returnType != null) {
      for (ClassReference classReference : returnType.getClassReferences()) {
        checkInvalidClassName(classReference);
      }
    }

    if (nameNode != null) {
      if (PhpLangUtil.equalsMethodNames("__clone", method.getNameCS()) && method.getParameters().length != 0) {
        ParameterList parameters = (ParameterList)PhpPsiUtil.getChildByCondition(method, ParameterList.INSTANCEOF);
        assert parameters != null;
        String className = clazz != null ? clazz.getName() : "";
        createErrorAnnotation(holder, parameters, PhpBundle.message("method.0.clone.cannot.accept.any.arguments", className));
      }
    }
    checkParametersRedefinition(method);

    checkVoidFunctionReturnByRef(method, returnType);
  }

  private static boolean isForbiddenEnumMethodName(CharSequence name) {
    return PhpLangUtil.equalsMethodNames("__construct", name) ||
           PhpLangUtil.equalsMethodNames("__destruct", name) ||
           isForbiddenMagicMethodNameForEnum(name);
  }

  public static boolean isForbiddenMagicMethodNameForEnum(CharSequence name) {
    return PhpLangUtil.isMagicMethod(name) &&
           !"__callStatic".contentEquals(name) &&
           !"__call".contentEquals(name) &&
           !"__invoke".contentEquals(name);
  }

  private void checkParametersRedefinition(@NotNull com.jetbrains.php.lang.psi.elements.Function function) {
    if (PhpProjectConfigurationFacade.getInstance(function.getProject()).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP700)) {
      Parameter[] parameters = function.getParameters();
      if (parameters.length > 1) {
        if (parameters.length == 2 && parameters[0].getName().equals(parameters[1].getName())) {
          createErrorAnnotation(holder, parameters[1], PhpBundle.message("redefinition.of.parameters.is.not.allowed"));
        }
        else {
          Set<String> duplicates = new HashSet<>();
          Arrays.stream(parameters)
            .filter(parameter -> !duplicates.add(parameter.getName()))
            .forEach(parameter -> createErrorAnnotation(holder, parameter, PhpBundle.message("redefinition.of.parameters.is.not.allowed")));
        }
      }
    }
  }

  @Override
  public void visitPhpField(Field field) {
    super.visitPhpField(field);

    PhpClass aClass = field.getContainingClass();
    assert aClass != null;

    ASTNode nameNode = field.getNameNode();
    highlightFieldNameNode(field, nameNode);

    PsiElement defaultValue;
    if (field.isConstant()) {
      if (aClass.isTrait()) {
        createErrorAnnotation(holder, field, PhpBundle.message("traits.cannot.have.constants"));
      }
      checkClassConstantNamedClass(nameNode);
      defaultValue = field.getDefaultValue();
      if (defaultValue != null && expressionHasReferenceToConstant(field, defaultValue)) {
        boolean hasOverridingConst = !PhpClassHierarchyUtils.processOverridingMembers(field, (superMember, subClass, baseClass) -> false);
        if (!hasOverridingConst) {
          createErrorAnnotation(holder, defaultValue, PhpBundle.message("cannot.declare.self.referencing.constant"));
        }
      }
    }
    defaultValue = field.getDefaultValue();

    if (field.isReadonly() && field.getTypeDeclaration() == null) {
      createErrorAnnotation(holder, nameNode, PhpBundle.message("readonly.property.must.have.type"));
    }

    if (defaultValue != null) {
      if (field.isConstant()) {
        if (!PhpCodeValidationUtil.isAllowedAsConstantValue(defaultValue) ||
            !PhpCodeValidationUtil.isAllowedAsFieldDefaultValue(defaultValue)) {
          createErrorAnnotation(holder, defaultValue, PhpBundle.message("annotation.expression.is.not.allowed.as.class.constant.value"));
        }
      }
      else if (field.isReadonly()) {
        IntentionAction[] quickFixes = PhpClassImpl.getConstructorAssignmentsPerField(aClass).containsKey(field.getName()) ?
                                       IntentionAction.EMPTY_ARRAY : new IntentionAction[]{
          new PhpInitializePropertyInConstructorQuickFix(defaultValue)
        };
        createErrorAnnotation(holder, defaultValue, PhpBundle.message("readonly.property.cannot.have.default.value"), quickFixes);
      }
      else if (!PhpCodeValidationUtil.isAllowedAsFieldDefaultValue(defaultValue)) {
        if (!(field instanceof PhpPromotedFieldParameterImpl) || isAllowedAsParameterDefaultValue(defaultValue)) {
          createErrorAnnotation(holder, defaultValue, PhpBundle.message("expression.is.not.allowed.as.field.default.value"));
        }
      }
      else if (PhpLanguageFeature.TYPED_PROPERTIES.isSupported(field.getProject()) &&
               !(field instanceof PhpPromotedFieldParameterImpl)) {
        checkTypedPropertyDefaultValue(field, defaultValue);
      }
    }
  }

  private void checkClassConstantNamedClass(@Nullable ASTNode nameNode) {
    if (nameNode != null && "class".equals(nameNode.getText())) {
      createErrorAnnotation(holder, nameNode, PhpBundle.message("a.class.constant.must.not.be.called.class.it.is.reserved.for.class.name.fetching"));
    }
  }

  private void highlightFieldNameNode(@NotNull Field field, @Nullable ASTNode nameNode) {
    if (nameNode == null) return;

    if (field.isConstant()) {
      highlightInfo(nameNode, PhpHighlightingData.CONSTANT);
    }
    else {
      highlightInfo(nameNode, field.getModifier().isStatic() ? PhpHighlightingData.STATIC_FIELD : getInstanceFieldHighlightingData(field));
    }
  }

  private static boolean expressionHasReferenceToConstant(@NotNull Field constant, @NotNull PsiElement expression) {
    return SyntaxTraverser.psiTraverser(expression)
      .filter(ClassConstantReference.class)
      .filter(e -> _lambda$expressionHasReferenceToConstant$45(constant, (ClassConstantReference)e))
      .filter(e -> _lambda$expressionHasReferenceToConstant$46(constant, (ClassConstantReference)e))
      .isNotEmpty();
  }

  private void checkTypedPropertyDefaultValue(@NotNull Field field, @NotNull PsiElement defaultValue) {
    if (!(defaultValue instanceof PhpTypedElement)) {
      return;
    }

    PhpType declaredType = field.getDeclaredType();
    if (declaredType.isEmpty() || declaredType.equals(PhpType.MIXED)) {
      return;
    }

    PhpType defaultValueType = ((PhpTypedElement)defaultValue).getGlobalType();
    if (isPropertyDefaultValueTypeCompatible(field, declaredType, defaultValue)) {
      return;
    }

    PhpType type = getCompatibleType(declaredType, defaultValueType);
    createIncompatibleDefaultValueAnnotation(holder, declaredType, defaultValue, getChangeFieldTypeFixes(field, defaultValue, declaredType, type));
  }

  private static IntentionAction[] getChangeFieldTypeFixes(@NotNull Field field, @NotNull PsiElement defaultValue, @NotNull PhpType declaredType, @Nullable PhpType type) {
    if (type == null || isInsideHierarchy(field) || declaredType.hasIntersectionType()) {
      return IntentionAction.EMPTY_ARRAY;
    }
    Function<PhpType, PhpChangeTypeToMatchDefaultValueFix> quickFixFactory = newType -> new PhpChangeFieldTypeToMatchDefaultValueFix(defaultValue, declaredType, newType);
    return getChangeTypeFixes(defaultValue, declaredType, type, quickFixFactory);
  }

  private static IntentionAction[] getChangeParameterTypeFixes(@NotNull Parameter parameter, @NotNull PsiElement defaultValue, @NotNull PhpType declaredType, @Nullable PhpType type) {
    if (type == null) {
      return IntentionAction.EMPTY_ARRAY;
    }
    Method method = PhpPsiUtil.getParentByCondition(parameter, Method.INSTANCEOF);
    if (method != null && isInsideHierarchy(method) || declaredType.hasIntersectionType()) {
      return IntentionAction.EMPTY_ARRAY;
    }
    Function<PhpType, PhpChangeTypeToMatchDefaultValueFix> quickFixFactory = newType -> new PhpChangeParameterTypeToMatchDefaultValueFix(defaultValue, declaredType, newType);
    return getChangeTypeFixes(defaultValue, declaredType, type, quickFixFactory);
  }
}
