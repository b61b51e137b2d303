package com.jetbrains.php.lang.annotator;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpCodeValidationUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.inspections.type.PhpUpdateTypeDeclarationQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpFieldType;
import com.jetbrains.php.lang.psi.elements.PhpGotoLabel;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpBackedEnumTypeImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpPromotedFieldParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpTypeDeclarationImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.util.PhpFlexibleHeredocHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {
  private final AnnotationHolder holder;

  @Override
  public void visitPhpStringLiteralExpression(StringLiteralExpression expression) {
    super.visitPhpStringLiteralExpression(expression);
    for (PhpPsiElement psiChild = expression.getFirstPsiChild(); psiChild != null; psiChild = psiChild.getNextPsiSibling()) {
      PhpPsiElement firstPsiChild = psiChild.getFirstPsiChild();
      IElementType type = psiChild.getFirstChild().getNode().getElementType();
      // A child passes only if it is a plain Variable with no PSI child of its own, or if its
      // first PSI child's class and the first token type are accepted by
      // possiblePartOfStringInterpolation. Every other embedded child is reported as a non-simple
      // expression.
      if ((!(psiChild instanceof Variable) || firstPsiChild != null) && (firstPsiChild == null
          || !possiblePartOfStringInterpolation(firstPsiChild.getClass(), type))) {
        createErrorAnnotation(holder, psiChild, PhpBundle.message("only.simple.expressions.are.allowed"));
      }
    }
    if (expression.isHeredoc()) {
      Pair<TextRange, @Nls String> validationMessage = PhpFlexibleHeredocHelper.validateHeredocIndentation(expression);
      if (validationMessage != null) {
        // the reported range is relative to the literal, shift it to the file offset
        holder.newAnnotation(HighlightSeverity.ERROR, validationMessage.second)
          .range(validationMessage.first
                   .shiftRight(expression.getTextRange().getStartOffset())).create();
      }
    }
    super.visitPhpStringLiteralExpression(expression);
  }

  public static boolean possiblePartOfStringInterpolation(Class<? extends PsiElement> element,
                                                          IElementType firstElementType) {
    // Because && binds tighter than ||, a Variable, ArrayAccessExpression or
    // StringLiteralExpression is always accepted. Field, method and function references are
    // accepted only when the first token is neither DOLLAR_LBRACE nor a VARIABLE element.
    return Variable.class.isAssignableFrom(element) || ArrayAccessExpression.class.isAssignableFrom(element)
           || StringLiteralExpression.class.isAssignableFrom(element) || !PhpTokenTypes.DOLLAR_LBRACE
      .equals(firstElementType) && !PhpStubElementTypes.VARIABLE.equals(firstElementType)
                                                                            && (FieldReference.class.isAssignableFrom(element) || MethodReference.class.isAssignableFrom(element)
                                                                                || FunctionReference.class.isAssignableFrom(element));
  }

  @Override
  public void visitPhpGotoLabel(PhpGotoLabel label) {
    super.visitPhpGotoLabel(label);
    ASTNode nameNode = label.getNameNode();
    if (nameNode != null) {
      holder.newSilentAnnotation(HighlightSeverity.INFORMATION).range(nameNode)
        .textAttributes(PhpHighlightingData.GOTO_LABEL).create();
    }
  }

  /**
   * Returns true when the type converts to Throwable. When it does not, it still returns true if
   * any non-primitive component has no indexed class, since an unknown name may still be
   * throwable. It also returns true if a component is an indexed interface. It returns false only
   * when every component is primitive or a known class.
   */
  public static boolean isCouldBeDerivedFromException(@NotNull Project project, @NotNull PhpTypedElement typedElement) {
    PhpType t = typedElement.getType();
    PhpIndex phpIndex = PhpIndex.getInstance(project);
    if (!PhpType.THROWABLE.isConvertibleFromGlobal(project, t)) {
      // unknown classes and interfaces may still turn out to be throwable
      for (String type : t.global(project).getTypes()) {
        if (!PhpType.isPrimitiveType(type)) {
          if (phpIndex.getClassesByFQN(type).isEmpty()) {
            return true;
          }
          if (!phpIndex.getInterfacesByFQN(type).isEmpty()) {
            return true;
          }
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public void visitPhpParameter(Parameter parameter) {
    super.visitPhpParameter(parameter);
    PsiElement method = PhpPsiUtil.getParentByCondition(parameter, Method.INSTANCEOF);
    // Parameters of doc-comment methods only get highlighting, and the method returns early. None
    // of the declaration checks below apply to them.
    if (method instanceof PhpDocMethod) {
      PsiElement typeNode = getDeclaredTypeNode(parameter);
      highlightPhpDocType(typeNode);
      highlightInfo(parameter.getNameNode(), PhpHighlightingData.DOC_PARAMETER);
      return;
    }
    // This flag is set when the default value has already been reported, either as disallowed or
    // as type-incompatible. It suppresses the typed-property default check for promoted fields, so
    // the same value is not flagged twice.
    boolean parameterTypeIsIncompatible = false;
    PsiElement defaultValue = parameter.getDefaultValue();
    if (defaultValue != null) {
      if (parameter.isVariadic()) {
        createErrorAnnotation(holder, defaultValue,
                              PhpBundle.message("variadic.parameter.cannot.have.a.default.value"));
      }
      if (!isAllowedAsParameterDefaultValue(defaultValue)) {
        createErrorAnnotation(holder, defaultValue,
                              PhpBundle.message("expression.is.not.allowed.as.parameter.default.value"));
        parameterTypeIsIncompatible = true;
      }
      else if (!parameter.isVariadic() && defaultValue instanceof PhpTypedElement) {
        parameterTypeIsIncompatible = checkParameterTypeCompatibility(parameter, (PhpTypedElement)defaultValue);
      }
    }
    // A variadic parameter followed by any PSI sibling is reported, which places it anywhere but
    // last.
    if (parameter.isVariadic() && parameter.getNextPsiSibling() != null) {
      createErrorAnnotation(holder, parameter, PhpBundle.message("only.the.last.parameter.can.be.variadic"));
    }
    for (PsiElement child = parameter.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PhpTypeDeclaration) {
        for (ClassReference classReference : ((PhpTypeDeclaration)child).getClassReferences()) {
          checkParameterClassReference(classReference);
        }
      }
    }
    if ("this".equals(parameter.getName())) {
      createErrorAnnotation(holder, parameter, PhpBundle.message("cannot.use.this.as.parameter"));
    }
    if (parameter.isPromotedField()) {
      if (((PhpPromotedFieldParameterImpl)parameter).isReadonly() && parameter.getTypeDeclaration() == null) {
        createErrorAnnotation(holder, parameter.getNameNode(),
                              PhpBundle.message("readonly.property.must.have.type"));
      }
      // The typed-property default check needs both a default and a declared type, and runs only
      // if no earlier error hit the default.
      if (defaultValue != null && parameter.getTypeDeclaration() != null && !parameterTypeIsIncompatible) {
        checkTypedPropertyDefaultValue((PhpPromotedFieldParameterImpl)parameter, defaultValue);
      }
      com.jetbrains.php.lang.psi.elements.Function parentFunction =
        (com.jetbrains.php.lang.psi.elements.Function)PhpPsiUtil.getParentByCondition(parameter,
                                                                                       com.jetbrains.php.lang.psi.elements.Function.INSTANCEOF);
      // Promotion is valid only in a non-abstract, non-variadic constructor. An abstract
      // constructor is reported first, so a variadic parameter in an abstract constructor gets
      // only the abstract error.
      if (parentFunction instanceof Method
          && ((Method)parentFunction).getMethodType(false) == Method.MethodType.CONSTRUCTOR) {
        if (((Method)parentFunction).isAbstract()) {
          createErrorAnnotation(holder, parameter,
                                PhpBundle.message("cannot.declare.promoted.property.in.an.abstract.constructor"));
        }
        else if (parameter.isVariadic()) {
          createErrorAnnotation(holder, parameter,
                                PhpBundle.message("cannot.declare.variadic.promoted.property"));
        }
      }
      else {
        createErrorAnnotation(holder, parameter,
                              PhpBundle.message("cannot.declare.promoted.property.outside.a.constructor"));
      }
      checkPromotedPropertyModifiers(parameter);
      checkCallablePropertyTypeDeclaration(parameter.getTypeDeclaration());
    }
    highlightInfo(parameter.getNameNode(), PhpHighlightingData.PARAMETER);
  }

  public static boolean isAllowedAsParameterDefaultValue(PsiElement defaultValue) {
    return defaultValue instanceof ArrayCreationExpression
           || PhpCodeValidationUtil.isAllowedAsConstantValue(defaultValue);
  }

  private void checkPromotedPropertyModifiers(Parameter parameter) {
    for (PsiElement child = parameter.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Any variable modifier that is not a visibility modifier is reported here. "var" also gets
      // a replace-with-public fix alongside the delete fix.
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.tsVARIABLE_MODIFIERS)
          && !PhpPsiUtil.isOfType(child, PhpTokenTypes.tsVISIBILITY_MODIFIERS)) {
        PhpDeleteElementQuickFix deleteElementQuickFix = new PhpDeleteElementQuickFix(child);
        IntentionAction[] fixes;
        if (PhpPsiUtil.isOfType(child, PhpTokenTypes.kwVAR)) {
          fixes = new IntentionAction[]{deleteElementQuickFix, new PhpReplaceWithPublicQuickFix(child)};
        }
        else {
          fixes = new IntentionAction[]{deleteElementQuickFix};
        }
        createErrorAnnotation(holder, child,
                              PhpBundle.message("only.visibility.modifiers.can.be.applied.to.promoted.property"), fixes);
      }
      else if (isReadonlyKeyword(parameter.getProject(), child.getNode())) {
        highlightInfo(child.getNode(), PhpHighlightingData.KEYWORD);
      }
    }
  }

  /**
   * Returns true when an error was created, which callers treat as "the default value is
   * incompatible".
   */
  private boolean checkParameterTypeCompatibility(Parameter parameter, PhpTypedElement defaultValue) {
    PhpType parameterType = parameter.getDeclaredType().global(parameter.getProject());
    if (isParameterDefaultValueCompatibleWithType(defaultValue, parameterType, false)) {
      return false;
    }
    PhpType defaultValueType = defaultValue.getGlobalType();
    PhpType compatibleType = getCompatibleType(parameterType, defaultValueType);
    IntentionAction[] fixes = getChangeParameterTypeFixes(parameter, defaultValue, parameterType, compatibleType);
    createErrorAnnotation(holder, defaultValue,
                          PhpBundle.message("argument.passed.must.be.of.the.type.0.1.given", parameterType, defaultValueType),
                          fixes);
    return true;
  }

  public static boolean isParameterDefaultValueCompatibleWithType(PsiElement defaultValue, PhpType parameterType,
                                                                  boolean strict) {
    // An empty declared type means no declaration, so any default fits.
    if (parameterType.isEmpty()) {
      return true;
    }
    PhpType defaultValueType = new PhpType().add(defaultValue).global(defaultValue.getProject());
    return isDefaultValueCompatibleWithParameterType(defaultValue.getProject(), parameterType, defaultValue,
                                                     defaultValueType, strict);
  }

  public static boolean isDefaultValueCompatibleWithParameterType(@NotNull Project project,
                                                                  @NotNull PhpType parameterType, @NotNull PsiElement defaultValue, @NotNull PhpType defaultValueType,
                                                                  boolean strict) {
    return isDefaultValueCompatibleWithParameterType(project, parameterType, defaultValueType, strict,
                                                     isComputableCompileTimeDefaultValue(defaultValue));
  }

  public static boolean isDefaultValueCompatibleWithParameterType(@NotNull Project project,
                                                                  @NotNull PhpType parameterType, @NotNull PhpType defaultValueType, boolean strict,
                                                                  boolean isComputableCompileTimeDefaultValue) {
    // An empty or mixed parameter type accepts every default.
    if (!parameterType.isEmpty() && !parameterType.equals(PhpType.MIXED)) {
      // A nullable default is never allowed with an intersection type. Otherwise it fits if it is
      // a computable compile-time value, the parameter is nullable, or the parameter type
      // intersects mixed.
      if (defaultValueType.isNullable()) {
        return !parameterType.hasIntersectionType() && (isComputableCompileTimeDefaultValue
                                                        || parameterType.isNullable() || PhpType.intersects(PhpType.MIXED, parameterType));
      }
      if (falseAndBooleanNonCompatible(parameterType, defaultValueType)) {
        return false;
      }
      if (defaultValueType.isNullable()) {
        return parameterType.isNullable();
      }
      // Null is filtered out of the parameter type, so the default only needs to match one
      // non-null component. For example, a default of 1 with int|string matches on int.
      return parameterType.filterNull().getTypes().stream()
        .anyMatch(t -> isCompatible(project, t, defaultValueType, strict,
                                    isComputableCompileTimeDefaultValue));
    }
    return true;
  }

  private void checkParameterClassReference(ClassReference classReference) {
    checkInvalidClassName(classReference);
    if (isStaticKeywordClassReference(classReference)) {
      createErrorAnnotation(holder, classReference,
                            PhpBundle.message("static.is.not.allowed.in.parameter.type.declaration"));
    }
  }

  private void highlightPrimitiveTypeHint(@Nullable PsiElement element) {
    PsiElement declaredTypeNode = getDeclaredTypeNode(element);
    if (declaredTypeNode != null && PhpType.isPrimitiveType(declaredTypeNode.getText())) {
      highlightInfo(declaredTypeNode.getNode(), PhpHighlightingData.PRIMITIVE_TYPE_HINT);
    }
  }

  @Override
  public void visitPhpFieldTypeDeclaration(PhpFieldType fieldTypeDeclaration) {
    super.visitPhpFieldTypeDeclaration(fieldTypeDeclaration);
    checkCallablePropertyTypeDeclaration(fieldTypeDeclaration);
  }

  private void checkCallablePropertyTypeDeclaration(@Nullable PhpTypeDeclaration fieldTypeDeclaration) {
    if (fieldTypeDeclaration == null) {
      return;
    }
    fieldTypeDeclaration.getClassReferences().stream()
      .filter(r -> PhpLangUtil.equalsClassNames("callable", r.getText()))
      .forEach(r -> createErrorAnnotation(holder, r,
                                          PhpBundle.message("php.annotator.typed.property.callable.is.illegal")));
  }

  @Override
  public void visitPhpTypeDeclaration(PhpTypeDeclaration typeDeclaration) {
    if (typeDeclaration instanceof PhpBackedEnumTypeImpl) {
      PhpType type = typeDeclaration.getGlobalType();
      // Only int or string may back an enum. An empty type is skipped, and both replacement types
      // are offered as fixes.
      if (!type.isEmpty() && !type.equals(PhpType.INT) && !type.equals(PhpType.STRING)) {
        createErrorAnnotation(holder, typeDeclaration,
                              PhpBundle.message("enum.backing.type.must.be.int.or.string"),
                              new PhpUpdateTypeDeclarationQuickFix(typeDeclaration, PhpType.STRING),
                              new PhpUpdateTypeDeclarationQuickFix(typeDeclaration, PhpType.INT));
      }
    }
    boolean isUnionTypeSupported = PhpLanguageFeature.UNION_TYPES.isSupported(typeDeclaration.getProject());
    boolean isIntersectionTypeSupported = PhpLanguageFeature.INTERSECTION_TYPES.isSupported(typeDeclaration.getProject());
    boolean isIntersectionType = typeDeclaration.isIntersection();
    Collection<ClassReference> classReferences = typeDeclaration.getClassReferences();
    for (ClassReference reference : classReferences) {
      boolean isVoid = isVoid(reference);
      // When union types are supported and the declaration has more than one reference, void in a
      // return type or mixed anywhere must stand alone. For example, "void|int" is reported on
      // void.
      if (isUnionTypeSupported && (isVoid && typeDeclaration instanceof PhpReturnType
                                   || reference.resolveLocalType().equals(PhpType.MIXED)) && classReferences.size() > 1) {
        createErrorAnnotation(holder, reference,
                              PhpBundle.message("can.only.be.used.as.standalone.type",
                                                StringUtil.capitalize(reference.getText())),
                              getFixesForIncorrectVoidUsages(typeDeclaration, reference));
      }
      else if (isVoid && !(typeDeclaration instanceof PhpReturnType)
               && PhpLanguageFeature.RETURN_VOID.isSupported(typeDeclaration.getProject())) {
        createErrorAnnotation(holder, reference, PhpBundle.message("void.can.only.be.used.as.return.type"),
                              getFixesForIncorrectVoidUsages(typeDeclaration, reference));
      }
      else if (PhpLanguageFeature.RETURN_NEVER.isSupported(typeDeclaration.getProject())
               && reference.resolveLocalType().equals(PhpType.NEVER)) {
        if (classReferences.size() > 1) {
          createErrorAnnotation(holder, reference,
                                PhpBundle.message("can.only.be.used.as.standalone.type",
                                                  StringUtil.capitalize(reference.getText())));
        }
        else if (!(typeDeclaration instanceof PhpReturnType)) {
          createErrorAnnotation(holder, reference, PhpBundle.message("never.can.only.be.used.as.return.type"));
        }
      }
      // A positive plural dimension marks a doc-style array suffix such as "int[]". The range
      // extends to the last bracket so the whole suffix is highlighted.
      if (getPluralDimension(reference) > 0) {
        createErrorAnnotation(holder, getRangeUntilLastBracket(reference),
                              PhpBundle.message("plural.types.are.not.allowed.in.real.types"), PhpRemoveBracketsFix.INSTANCE,
                              PhpUpdateTypeFix.INSTANCE);
      }
      if (isIntersectionTypeSupported && isIntersectionType && !isTypeCanBePartOfIntersection(reference)) {
        ArrayList<IntentionAction> fixes = new ArrayList<>();
        // This is true when any member of the declaration is named null.
        boolean isNullable = ContainerUtil.exists(classReferences,
                                                  c -> PhpLangUtil.equalsClassNames(c.getName(), "null"));
        // The change-type fix is withheld only in one case: the reference is not nullable, a null
        // member exists, and the declaration has at most two references.
        if (reference.getType().isNullable() || !isNullable || classReferences.size() > 2) {
          fixes.add(new PhpChangeTypeQuickFix(reference, null));
        }
        createErrorAnnotation(holder, reference,
                              PhpBundle.message("type.0.cannot.be.part.of.an.intersection.type", reference.getText()),
                              fixes.toArray(IntentionAction.EMPTY_ARRAY));
      }
      // Primitive highlighting runs for every reference, whether or not an error was reported
      // above.
      highlightPrimitiveTypeHint(reference);
    }
    if (isUnionTypeSupported) {
      if (classReferences.size() > 1) {
        // In a declaration already marked as an intersection, a "|" token means "&" and "|" are
        // mixed.
        if (isIntersectionType && PhpPsiUtil.getChildOfType(typeDeclaration, PhpTokenTypes.opBIT_OR) != null) {
          createErrorAnnotation(holder, typeDeclaration,
                                PhpBundle.message("cannot.mix.amp.and.pipe.in.type.declaration"));
        }
        checkDuplicateTypes(classReferences);
        // Each "?" in a multi-type declaration is reported. The presence of an explicit null
        // member and the intersection flag are passed along to shape the message.
        boolean nullReferenceExists = ((PhpTypeDeclarationImpl)typeDeclaration).findNullReference() != null;
        SyntaxTraverser.psiApi().children(typeDeclaration)
          .filter(e -> PhpPsiUtil.isOfType(e, PhpTokenTypes.opQUEST))
          .forEach(quest -> registerInvalidNullabilityNotationError(quest, nullReferenceExists,
                                                                    isIntersectionType));
      }
      else if (typeDeclaration.isNullable() && classReferences.size() == 1
               && ContainerUtil.getFirstItem(classReferences).resolveLocalType()
                 .equals(PhpType.MIXED)) {
        PsiElement quest = typeDeclaration.getFirstChild();
        createErrorAnnotation(holder, quest, PhpBundle.message("union.types.mixed.cannot.be.nullable"),
                              new PhpDeleteElementQuickFix(quest, PhpBundle.message("quick.fix.delete", "?")));
      }
      if (!classReferences.isEmpty()) {
        List<ClassReference> notNullReferences = ContainerUtil.filter(classReferences,
                                                                      c -> !PhpLangUtil.equalsClassNames(c.getName(), "null"));
        // The check applies when at most one non-null reference remains. The fallback is the first
        // reference overall, which covers a declaration of only "null". For example, "null|false"
        // leaves "false" and is reported, while "int|false" is not.
        if (notNullReferences.size() <= 1) {
          ClassReference referenceToCheck = ContainerUtil.getFirstItem(notNullReferences,
                                                                       ContainerUtil.getFirstItem(classReferences));
          String name = referenceToCheck.getName();
          if (PhpLangUtil.equalsClassNames(name, "false") || PhpLangUtil.equalsClassNames(name, "null")) {
            createErrorAnnotation(holder, referenceToCheck,
                                  PhpBundle.message("type.null.and.false.cannot.be.used.as.as.standalone.type"));
          }
        }
      }
    }
  }
}
