package com.jetbrains.php.lang.annotator;

import com.google.common.base.Predicates;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpCodeValidationUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpContinue;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.impl.ClassReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpDefineImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpPromotedFieldParameterImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import one.util.streamex.StreamEx;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {

  @NotNull
  private static final Condition<PsiElement> NOT_ALLOWED_STATEMENT = Conditions.or(ControlStatement.INSTANCEOF, Try.class::isInstance);

  private final AnnotationHolder holder;

  private static IntentionAction[] getChangeTypeFixes(@NotNull PsiElement defaultValue,
                                                      @NotNull PhpType declaredType,
                                                      @NotNull PhpType type,
                                                      @NotNull Function<PhpType, PhpChangeTypeToMatchDefaultValueFix> typeFixerFactory) {
    Collection<IntentionAction> fixes = new ArrayList<>();

    // The first fix widens the default value's own type. With union types a second fix keeps the
    // declared type and adds the value's type, and if that union holds `false`, a third fix offers
    // it widened as well.
    PhpChangeTypeToMatchDefaultValueFix changeFix = typeFixerFactory.apply(ParameterImpl.generaliseDefaultValueType(type));
    fixes.add(changeFix);
    if (PhpLanguageFeature.UNION_TYPES.isSupported(defaultValue.getProject())) {
      PhpType appendedType = new PhpType().add(declaredType).add(type);
      fixes.add(typeFixerFactory.apply(appendedType));

      if (appendedType.getTypes().contains("\\false")) {
        fixes.add(typeFixerFactory.apply(ParameterImpl.generaliseDefaultValueType(appendedType)));
      }
    }

    return fixes.toArray(IntentionAction.EMPTY_ARRAY);
  }

  public static boolean isInsideHierarchy(@NotNull PhpClassMember classMember) {
    if (classMember.getModifier().isPrivate()) {
      return false;
    }

    // inside a hierarchy if any overriding member or any super member exists
    return !PhpClassHierarchyUtils.processOverridingMembers(classMember, (superMember, subClass, baseClass) -> false) ||
           !PhpClassHierarchyUtils.processSuperMembers(classMember, (member, subClass, baseClass) -> false);
  }

  private static void createIncompatibleDefaultValueAnnotation(@NotNull AnnotationHolder holder,
                                                               @NotNull PhpType declaredType,
                                                               @NotNull PsiElement defaultValue,
                                                               IntentionAction @NotNull [] fixes) {
    PhpType globalDeclaredType = declaredType.global(defaultValue.getProject());
    // Keeps only the primitive declared types, the ones a default value can satisfy. With none
    // left, the declared type as a whole cannot take this value and a different message is used.
    PhpType typesThatCanHaveDefaultValue = globalDeclaredType.filterOut(Predicates.not(PhpType::isPrimitiveType));
    if (!typesThatCanHaveDefaultValue.isEmpty()) {
      // change `iterable` to `iterable|array` but nothing for other types
      PhpType mustBeType = PhpType.intersects(typesThatCanHaveDefaultValue, PhpType.ITERABLE)
                           ? typesThatCanHaveDefaultValue.filter(PhpType.ITERABLE).add(PhpType.ARRAY)
                           : typesThatCanHaveDefaultValue;

      createErrorAnnotation(holder,
                            defaultValue,
                            PhpBundle.message("php.annotator.typed.property.type.mismatch", mustBeType),
                            fixes);
    }
    else {
      createErrorAnnotation(holder,
                            defaultValue,
                            PhpBundle.message("php.annotator.typed.property.illegal.value", globalDeclaredType),
                            fixes);
    }
  }

  private static @Nullable PhpType getCompatibleType(@NotNull PhpType declaredType, @NotNull PhpType defaultValueType) {
    // Only a single, unambiguous type gets a suggestion; a union or an unresolved value yields
    // null.
    if (defaultValueType.size() != 1 || defaultValueType.isAmbiguous()) {
      return null;
    }
    else if (PhpType.isArray(defaultValueType)) {
      return PhpType.ARRAY;
    }
    else if (PhpType.NULL.equals(defaultValueType)) {
      // A null default keeps the declared type and makes it nullable, so the fix narrows nothing.
      return new PhpType().add(declaredType).add(PhpType.NULL); // `int` with `= null` -> `int|null`
    }
    else {
      return defaultValueType;
    }
  }

  public static boolean isPropertyDefaultValueTypeCompatible(final Field field, @NotNull PhpType fieldDeclaredType, @Nullable PsiElement defaultValue) {
    if (defaultValue == null) return true;

    // A null default is refused up front unless the declared type already allows null or takes in
    // `mixed`. Promoted constructor properties then take the parameter rule, which is why the last
    // argument is false for them.
    if (PhpLangUtil.isNull(defaultValue) && !fieldDeclaredType.isNullable() && !PhpType.intersects(fieldDeclaredType, PhpType.MIXED)) {
      return false;
    }

    return isParameterDefaultValueCompatibleWithType(defaultValue, fieldDeclaredType, !(field instanceof PhpPromotedFieldParameterImpl));
  }

  public static boolean falseAndBooleanNonCompatible(@NotNull PhpType fieldDeclaredType, @NotNull PhpType defaultValueType) {
    // A field typed `false` cannot take a plain `bool` value, since `true` is outside it.
    return fieldDeclaredType.getTypes().contains("\\false") && defaultValueType.equals(PhpType.BOOLEAN);
  }

  private static TextAttributesKey getInstanceFieldHighlightingData(@Nullable Field field) {
    // A missing field is drawn as a public instance field.
    switch (field != null ? field.getModifier().getAccess() : PhpModifier.Access.PUBLIC) {
      case PROTECTED:
        return PhpHighlightingData.PROTECTED_INSTANCE_FIELD;
      case PRIVATE:
        return PhpHighlightingData.PRIVATE_INSTANCE_FIELD;
      default:
        return PhpHighlightingData.INSTANCE_FIELD;
    }
  }

  @Override
  public void visitPhpConstant(final Constant constant) {
    super.visitPhpConstant(constant);

    // `define()` calls are checked only on their second argument, the value; a call with fewer
    // than two arguments is left alone.
    if (constant instanceof PhpDefineImpl) {
      PsiElement[] parameters = ((PhpDefineImpl)constant).getParameters();
      if (parameters.length > 1) {
        PsiElement value = parameters[1];
        if (!allowedDefineValue(value)) {
          createErrorAnnotation(holder, value, PhpBundle.message("constants.may.only.evaluate.to.scalar.values.arrays.or.resources"));
        }
      }
    }
    else {
      String constantName = constant.getName();
      // A `const` named like a built-in constant is flagged but still highlighted and checked
      // further.
      if (PhpLangUtil.isBuiltInConstant(constantName)) {
        createErrorAnnotation(holder, constant, PhpBundle.message("cannot.redeclare.constant.0", constantName));
      }

      highlightInfo(constant.getNameNode(), PhpHighlightingData.CONSTANT);
      PsiElement value = constant.getValue();

      if (value != null && !PhpCodeValidationUtil.isAllowedAsConstantValue(value)) {
        createErrorAnnotation(holder,
                              value,
                              PhpBundle.message("expression.is.not.allowed.as.constant.value"),
                              getFix(constant));
      }

      if (notAllowedConstantDeclarationPlace(constant)) {
        createErrorAnnotation(holder,
                              constant,
                              PhpBundle.message("constants.defined.using.the.const.keyword.must.be.declared.at.the.top.level.scope"),
                              getFix(constant));
      }
    }
  }

  private static IntentionAction[] getFix(Constant constant) {
    PsiElement value = constant.getValue();
    if (value != null && allowedDefineValue(value)) {
      return new IntentionAction[]{new PhpReplaceWithDefineQuickFix(constant)};
    }

    return IntentionAction.EMPTY_ARRAY;
  }

  private static boolean allowedDefineValue(PsiElement value) {
    // `new` of a named class is accepted; an anonymous class, whose first child is the class body,
    // goes on to the type check and fails there.
    if (value instanceof NewExpression && !(((NewExpression)value).getFirstPsiChild() instanceof PhpClass)) {
      return true;
    }

    PhpIndex index = PhpIndex.getInstance(value.getProject());
    PhpType type = new PhpType().add(value).global(value.getProject());
    // An empty type means the value could not be resolved, and it is given the benefit of the
    // doubt.
    return type.isEmpty() || ContainerUtil.exists(type.getTypes(), (t) -> allowedDefineValueType(index, t));
  }

  private static boolean allowedDefineValueType(PhpIndex index, String t) {
    if (PhpType.isAnonymousClass(t)) return false;

    return PhpType.isNotExtendablePrimitiveType(t) ||
           PhpType.isArray(t) ||
           PhpType.isPluralPrimitiveType(t) ||
           !PhpType.nonPrimitiveWithoutToString(t, index);
  }

  public static boolean notAllowedConstantDeclarationPlace(Constant constant) {
    PhpNamedElement namedElement = PhpPsiUtil.getParentByCondition(constant, true, PhpNamedElement.INSTANCEOF);
    // `const` is allowed at file level or in a namespace, never inside any other named element or
    // below a control statement or `try`.
    return namedElement != null && !(namedElement instanceof PhpNamespace) ||
           PhpPsiUtil.getParentByCondition(constant, true, NOT_ALLOWED_STATEMENT) != null;
  }

  @Override
  public void visitPhpBreak(@NotNull PhpBreak breakStatement) {
    super.visitPhpBreak(breakStatement);
    checkBreakOrContinue(breakStatement, holder);
  }

  @Override
  public void visitPhpContinue(final PhpContinue continueStatement) {
    super.visitPhpContinue(continueStatement);
    checkBreakOrContinue(continueStatement, holder);
  }

  @Override
  public void visitPhpModifierList(final PhpModifierList modifierList) {
    super.visitPhpModifierList(modifierList);

    PsiElement parent = modifierList.getParent();
    if (parent instanceof Method) {
      checkMemberModifiers((Method)parent, modifierList, holder);
    }
  }

  @Override
  public void visitPhpNewExpression(final NewExpression expression) {
    super.visitPhpNewExpression(expression);

    final ClassReference classReference = expression.getClassReference();
    final PhpClass containingClass = PsiTreeUtil.getParentOfType(expression, PhpClass.class);
    // `static` is skipped because its class is only known at run time.
    if (classReference != null && !PhpLangUtil.equalsClassNames("static", classReference.getName())) {
      final Collection<? extends PhpNamedElement> elements =
        ClassReferenceImpl.resolveGlobal(classReference, classReference.getName(), classReference.getNamespaceName(), true);
      final Collection<PhpClass> classes = StreamEx.of(elements).select(PhpClass.class).collect(Collectors.toSet());
      // Report only when every resolved element is a class; a name that also resolves to something
      // else, or to nothing, gets no kind error. With several classes each check needs all of them
      // to agree, and the message names just the first.
      if (!classes.isEmpty() && classes.size() == elements.size()) {
        final PhpClass clazz = ContainerUtil.getFirstItem(classes);
        if (ContainerUtil.and(classes, PhpClass::isInterface)) {
          createErrorAnnotation(holder, expression, PhpBundle.message("annotation.new.expression.interface", clazz.getName()));
        }
        else if (ContainerUtil.and(classes, PhpClass::isTrait) && !PhpLangUtil.equalsClassNames("self", classReference.getName())) {
          createErrorAnnotation(holder, expression, PhpBundle.message("annotation.new.expression.trait", clazz.getName()));
        }
        else if (ContainerUtil.and(classes, PhpClass::isAbstract)) {
          createErrorAnnotation(holder, expression, PhpBundle.message("annotation.new.expression.abstract", clazz.getName()));
        }
        else if (ContainerUtil.and(classes, PhpClass::isEnum)) {
          createErrorAnnotation(holder, expression, PhpBundle.message("annotation.new.expression.enum", clazz.getName()));
        }
        // The error needs an inaccessible constructor in every candidate class, but the message is
        // built from the first class's constructor, and nothing is reported when that constructor
        // has no containing class.
        if (ContainerUtil.and(classes, resolved -> inaccessibleConstructorExists(containingClass, resolved))) {
          Method constructor = clazz.getConstructor();
          PhpClass constructorClass = constructor != null ? constructor.getContainingClass() : null;
          if (constructorClass != null) {
            createErrorAnnotation(holder, expression,
                                  PhpBundle.message("call.to.0.1.construct.from.invalid.context", constructor.getAccess(),
                                                    constructorClass.getName()));
          }
        }
      }
    }

    ParameterList parameterList = expression.getParameterList();
    // A `new` whose arguments are just `...` is a first-class callable, which `new` cannot make.
    if (hasOnlyVariadicOperator(parameterList)) {
      createErrorAnnotation(holder, parameterList.getFirstChild(), PhpBundle.message("cannot.create.closure.for.new.expression"), new PhpReplaceFirstClassCallableInNewExpressionQuickFix(expression));
    }
  }

  private static boolean hasOnlyVariadicOperator(@Nullable PhpPsiElement elementsList) {
    if (elementsList == null) return false;
    // True only when the first child is `...` and nothing but whitespace follows it.
    return PhpPsiUtil.isOfType(elementsList.getFirstChild(), PhpTokenTypes.opVARIADIC)
           && PhpPsiUtil.getNextSiblingIgnoreWhitespace(elementsList.getFirstChild(), true) == null;
  }

  private static boolean inaccessibleConstructorExists(final PhpClass containingClass, final PhpClass clazz) {
    Method constructor = clazz.getConstructor();
    return constructor != null && !constructorAccessibleInContext(constructor, containingClass);
  }

  @Override
  public void visitPhpTraitUseRule(PhpTraitUseRule traitUseRule) {
    super.visitPhpTraitUseRule(traitUseRule);

    String alias = traitUseRule.getAlias();
    if (alias != null) {
      MethodReference methodReference = traitUseRule.getOriginalReference();
      if (methodReference != null) {
        ClassReference originalTraitReference = ObjectUtils.tryCast(methodReference.getFirstPsiChild(), ClassReference.class);
        if (originalTraitReference != null) {
          PhpClass aClass = ObjectUtils.tryCast(originalTraitReference.resolve(), PhpClass.class);
          // An alias that clashes with a method the trait already has is flagged.
          if (aClass != null && aClass.findMethodByName(alias) != null) {
            createErrorAnnotation(holder, traitUseRule.getNameNode(),
                                  PhpBundle.message("trait.already.contains.method", aClass.getName(), alias));
          }
        }
      }
    }

    if (traitUseRule.isInsteadOf()) {
      Collection<ClassReference> overrides = traitUseRule.getOverrides();
      // The rule is reported without targets, but checking goes on with the rest of it.
      if (overrides.isEmpty()) {
        createErrorAnnotation(holder, traitUseRule, PhpBundle.message("target.trait.should.be.specified"));
      }

      MethodReference methodReference = traitUseRule.getOriginalReference();
      if (methodReference == null) {
        return;
      }

      // Runs before the qualifier check, so missing traits are reported even when the method
      // reference is unqualified.
      checkRequiredTraitsArePresent(overrides, methodReference);

      ClassReference originalTraitReference = ObjectUtils.tryCast(methodReference.getFirstPsiChild(), ClassReference.class);
      if (originalTraitReference == null) {
        // the method reference has no trait qualifier
        if (methodReference.getTextLength() != 0) {
          holder.newAnnotation(HighlightSeverity.ERROR, PhpBundle.message("inspection.message.absolute.method.reference.should.be.specified.for.insteadof.trait.use.rule"))
            .range(methodReference).withFix(new PhpReplaceTraitMethodReferenceWithAbsoluteIntentionAction(methodReference)).create();
        }
        return;
      }

      PhpClass originalTrait = ObjectUtils.tryCast(originalTraitReference.resolve(), PhpClass.class);
      if (originalTrait == null) {
        return;
      }

      for (ClassReference override : overrides) {
        // A trait cannot be put in place of itself.
        if (PhpClassHierarchyUtils.classesEqual(ObjectUtils.tryCast(override.resolve(), PhpClass.class), originalTrait)) {
          createErrorAnnotation(holder, override,
                                PhpBundle.message("method.0.can.t.be.overridden.with.same.trait.1", methodReference.getName(),
                                                  originalTrait.getName()));
        }
      }
    }
    else if (traitUseRule.getAlias() != null) {
      MethodReference reference = traitUseRule.getOriginalReference();
      // Only unqualified aliases are checked here; a qualified one already says which trait it
      // means.
      if (reference == null || reference.getFirstPsiChild() instanceof ClassReference) {
        return;
      }

      List<String> traitsNamesWithResolvedMethod =
        StreamEx.of(reference.multiResolve(false)).map(ResolveResult::getElement).select(Method.class).map(Method::getContainingClass)
          .nonNull()
          .map(PhpClass::getName).collect(Collectors.toList());
      String name = reference.getName();
      // An alias for a method that more than one used trait provides is ambiguous.
      if (traitsNamesWithResolvedMethod.size() > 1) {
        IntentionAction[] fixes = ContainerUtil.map2Array(traitsNamesWithResolvedMethod, IntentionAction.class,
                                                          fqn -> new IntentionAction() {
                                                            @Override
                                                            public @NotNull
                                                            @IntentionName String getText() {
                                                              return PhpBundle.message("use.trait.0.insteadof", fqn);
                                                            }

                                                            @Override
                                                            public @NotNull @IntentionFamilyName
                                                            String getFamilyName() {
                                                              return getText();
                                                            }

                                                            @Override
                                                            public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
                                                              return true;
                                                            }

                                                            @Override
                                                            public void invoke(@NotNull Project project, Editor editor, PsiFile file) {

                                                            }

                                                            @Override
                                                            public boolean startInWriteAction() {
                                                              return false;
                                                            }
                                                          });

        createErrorAnnotation(holder, reference,
                              PhpBundle.message("an.alias.was.defined.for.method.0.which.exists.in.1", name,
                                                StringUtil.join(traitsNamesWithResolvedMethod, ", ")), fixes);
      }
    }
  }

  public void checkRequiredTraitsArePresent(Collection<ClassReference> overrides, MethodReference methodReference) {
    PhpClass containingClass = ObjectUtils.tryCast(PhpPsiUtil.getParentByCondition(methodReference, PhpClass.INSTANCEOF), PhpClass.class);
    if (containingClass == null) {
      return;
    }
    // Trait names compare without case, matching PHP's class name rules.
    Collection<String> usedTraitNames = CollectionFactory.createCaseInsensitiveStringSet();
    ContainerUtil.addAll(usedTraitNames, containingClass.getTraitNames());
    // A class with no `use` of any trait is skipped, so it gets no missing-trait reports.
    if (usedTraitNames.isEmpty()) {
      return;
    }

    for (ClassReference override : overrides) {
      String fqn = override.getFQN();
      // Overrides whose name cannot be resolved to a full name are left alone.
      if (fqn != null && !usedTraitNames.contains(fqn)) {
        createErrorAnnotation(holder, override,
                              PhpBundle.message("required.trait.0.wasn.t.added.to.1", PhpLangUtil.toShortName(fqn),
                                                PhpLangUtil.toShortName(containingClass.getFQN())), new PhpAddTraitUseRuleQuickFix(fqn));
      }
    }
  }

  public static boolean constructorAccessibleInContext(@NotNull Method constructor, @Nullable PhpClass contextClass) {
    // Access is fine when the strictest access reachable from this context is no weaker than the
    // constructor's own.
    return !getStrictestAccessibleInContextReferenceAccess(
      constructor.getContainingClass(),
      contextClass,
      constructor.getName()
    ).isWeakerThan(constructor.getAccess());
  }

  @Override
  public void visitPhpThrowExpression(PhpThrowExpression throwExpression) {
    super.visitPhpThrowExpression(throwExpression);
    PhpTypedElement argument = throwExpression.getArgument();
    if (argument != null && !isCouldBeDerivedFromException(throwExpression.getProject(), argument)) {
      createErrorAnnotation(holder, argument, PhpBundle.message("inspection.wrong.exception.type.problem.throw"));
    }
  }

  @Override
  public void visitPhpCatch(Catch phpCatch) {
    super.visitPhpCatch(phpCatch);
    Collection<ClassReference> exceptionTypes = phpCatch.getExceptionTypes();
    for (ClassReference exceptionType : exceptionTypes) {
      if (exceptionType != null && !isCouldBeDerivedFromException(phpCatch.getProject(), exceptionType)) {
        // A bad catch type is only a warning, while a bad thrown value is an error.
        holder.newAnnotation(HighlightSeverity.WARNING, PhpBundle.message("inspection.wrong.exception.type.problem.catch"))
          .range(exceptionType)
          .create();
      }
    }
  }

}
