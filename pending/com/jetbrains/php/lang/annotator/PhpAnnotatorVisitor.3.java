package com.jetbrains.php.lang.annotator;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.FieldReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final public class PhpAnnotatorVisitor extends PhpElementVisitor {

  private final AnnotationHolder holder;

  private void checkNamedArguments(ParameterList list, ParameterListOwner owner) {
    List<PsiElement> parameters = Arrays.asList(list.getParameters());
    // Named-argument checks run only when at least one argument carries a name; -1 from indexOf
    // means a purely positional call, and every check below is skipped.
    int firstNamedIdentifier = ContainerUtil.indexOf(parameters, (PsiElement p) -> ParameterListImpl.getNameIdentifier(p) != null);
    if (firstNamedIdentifier >= 0) {
      checkPositionalArgumentsAfterNamed(parameters, firstNamedIdentifier);
      Collection<Function> resolvedFunctions = resolveFunctions(owner);
      checkDuplicateNamesNamedArguments(parameters, resolvedFunctions);
      Collection<Parameter> functionParameters = resolvedFunctions.stream().flatMap(f -> Arrays.stream(f.getParameters())).collect(Collectors.toSet());
      // A name is also accepted if it matches a parameter of a method that overrides the resolved
      // one, so a call through a base type is not flagged for names that only a subclass declares.
      // Doc-only methods have no hierarchy to walk and stand for themselves.
      Collection<Parameter> overrridenMethodParameters = resolvedFunctions.stream().flatMap(f -> f instanceof Method && !(f instanceof PhpDocMethod)
            ? overridingMethods((Method)f) : Stream.of(f)).flatMap(f -> Arrays.stream(f.getParameters())).filter(p -> !functionParameters.contains(p)).collect(Collectors.toSet());
      // Unknown names are reported only when something resolved and no candidate has a variadic
      // parameter, because a variadic parameter collects any extra named argument.
      if(!resolvedFunctions.isEmpty() && !ContainerUtil.exists(functionParameters, Parameter::isVariadic) &&
         !ContainerUtil.exists(overrridenMethodParameters, Parameter::isVariadic)) {
        checkUnresolvedNamedArguments(parameters, functionParameters, overrridenMethodParameters);
      }
    }
  }

  /**
   * Overriders found in traits are left out; only class members add parameter names. The processor
   * always returns true, so the whole hierarchy is walked.
   */
  private static Stream<Method> overridingMethods(Method method) {
    Collection<Method> methods = new ArrayList<>();
    PhpClassHierarchyUtils.processOverridingMethods(method, new PhpClassHierarchyUtils.TypedHierarchyMemberProcessor<Method>() {
      @Override
      public boolean process(Method member, PhpClass subClass, PhpClass baseClass) {
        if (!subClass.isTrait()) {
          methods.add(member);
        }
          return true;
      }
    });
    return methods.stream();
  }

  public static Collection<Function> resolveFunctions(@Nullable ParameterListOwner owner) {
    PhpReference referenceToResolve = getReferenceToResolve(owner);
    if (referenceToResolve == null) {
      return Collections.emptyList();
    }
    // All resolve candidates are kept, so an ambiguous call yields several functions; an
    // unresolved reference yields an empty set.
    return StreamEx.of(referenceToResolve.multiResolve(false))
      .map(ResolveResult::getElement)
      .select(Function.class)
      .collect(Collectors.toSet());
  }

  /**
   * Attributes and new-expressions resolve through their class reference; any other owner is used
   * directly if it is a PhpReference, otherwise null.
   */
  public static @Nullable PhpReference getReferenceToResolve(@Nullable ParameterListOwner owner) {
    if (owner instanceof PhpAttribute) {
      return ((PhpAttribute)owner).getClassReference();
    } else if (owner instanceof NewExpression) {
      return ((NewExpression)owner).getClassReference();
    }
    return ObjectUtils.tryCast(owner, PhpReference.class);
  }

  private void checkUnresolvedNamedArguments(Collection<PsiElement> arguments,
                                             Collection<Parameter> resolvedFunctionParameters,
                                             Collection<Parameter> overrridenMethodparameters) {
    // Both name sets ignore case, so a named argument differing from the parameter only in letter
    // case counts as known.
    Collection<String> parametersNames = getParametersNames(resolvedFunctionParameters);
    Collection<String> overriddenParametersNames = getParametersNames(overrridenMethodparameters);
    for (PsiElement argument : arguments) {
      PsiElement nameIdentifier = ParameterListImpl.getNameIdentifier(argument);
      if (nameIdentifier != null) {
        String name = nameIdentifier.getText();
        if (!parametersNames.contains(name) &&
            !overriddenParametersNames.contains(name)) {
          createErrorOnNamedArgument(nameIdentifier, PhpBundle.message("unknown.named.parameter", name));
        }
      }
    }
  }

  @NotNull
  private static Collection<String> getParametersNames(Collection<Parameter> resolvedFunctionParameters) {
    Collection<String> parametersNames = resolvedFunctionParameters.stream()
      .map(Parameter::getName)
      .collect(Collectors.toCollection(() -> CollectionFactory.createCaseInsensitiveStringSet()));
    return parametersNames;
  }

  private void checkDuplicateNamesNamedArguments(List<PsiElement> arguments, Collection<Function> resolvedFunctions) {
    // The set is filled in argument order, so the error lands on the later argument that maps to a
    // parameter already taken, positional or named.
    Set<String> alreadyMappedParameterNames = new HashSet<>();
    for (int i = 0; i < arguments.size(); i++) {
      PsiElement nameIdentifier = ParameterListImpl.getNameIdentifier(arguments.get(i));
      String nameOfMappedParam = getNameOfMappedParam(resolvedFunctions, arguments, nameIdentifier, i);
      if (nameOfMappedParam != null && !alreadyMappedParameterNames.add(nameOfMappedParam)) {
        if (nameIdentifier != null) {
          String message = PhpBundle.message("named.parameter.overwrites.previous.argument");
          createErrorOnNamedArgument(nameIdentifier, message);
        }
      }
    }
  }

  private static @Nullable String getNameOfMappedParam(Collection<Function> resolvedFunctions,
                                                      List<PsiElement> arguments,
                                                      PsiElement nameIdentifier,
                                                      int i) {
    // Each resolved function maps the argument at position i on its own; the result counts only
    // when every candidate agrees on one parameter name.
    Set<Parameter> mappedParameters = resolvedFunctions.stream()
      .map(f -> PhpParamsInspection.getMappedParam(arguments, Arrays.asList(f.getParameters()), i))
      .filter(Objects::nonNull)
      .collect(Collectors.toSet());
    // With several differing mapped names getOnlyItem returns null and no duplicate is reported. A
    // variadic target or no resolved function falls back to the argument's own name, or null for a
    // positional argument.
    if(!resolvedFunctions.isEmpty() && !ContainerUtil.exists(mappedParameters, Parameter::isVariadic)) {
      return ContainerUtil.getOnlyItem(ContainerUtil.map2Set(mappedParameters, Parameter::getName));
    } else {
      return nameIdentifier != null ? nameIdentifier.getText() : null;
    }
  }

  public static @Nullable String getNameOfMappedParam(List<PsiElement> arguments, List<Parameter> functionParameters, int i) {
    return getNameOfMappedParam(functionParameters, ParameterListImpl.getNameIdentifier(arguments.get(i)), i);
  }

  /**
   * A named argument maps by its name; a positional one maps by index, and past the end of the
   * parameter list, e.g. index 3 of 2 parameters, it maps to nothing.
   */
  private static @Nullable String getNameOfMappedParam(List<Parameter> functionParameters, PsiElement nameIdentifier, int i ) {
    return nameIdentifier != null ? nameIdentifier.getText() :
                         i < functionParameters.size() ? functionParameters.get(i).getName() : null;
  }

  private void createErrorOnNamedArgument(PsiElement nameIdentifier, @Nls String message) {
    TextRange range = getRangeWithColon(nameIdentifier);
    holder.newAnnotation(HighlightSeverity.ERROR, message)
      .range(range)
      .enforcedTextAttributes(getInvalidNamedArgumentTextAttributes())
      .create();
  }

  /**
   * The range covers the name through the following colon, skipping whitespace, so "foo :" is
   * marked as one unit; without a next sibling only the name is marked.
   */
  public static @NotNull TextRange getRangeWithColon(PsiElement nameIdentifier) {
    PsiElement colon = PhpPsiUtil.getNextSiblingIgnoreWhitespace(nameIdentifier, true);
    if (colon == null) {
      TextRange textRange = nameIdentifier.getTextRange();
      return textRange;
    }
    TextRange range = TextRange.create(nameIdentifier.getTextRange().getStartOffset(), colon.getTextRange().getEndOffset());
    return range;
  }

  /**
   * Named-argument colors are merged with error colors so the invalid name keeps its
   * named-argument look while showing the error style.
   */
  private static TextAttributes getInvalidNamedArgumentTextAttributes() {
    EditorColorsScheme theme = EditorColorsManager.getInstance().getSchemeForCurrentUITheme();
    TextAttributes namedArgument = theme.getAttributes(PhpHighlightingData.NAMED_ARGUMENT);
    TextAttributes error = theme.getAttributes(CodeInsightColors.ERRORS_ATTRIBUTES);
    return TextAttributes.merge(namedArgument, error);
  }

  private void checkPositionalArgumentsAfterNamed(List<PsiElement> parameters, int firstNamedIdentifier) {
    // Every positional argument after the first named one is reported, not just the first.
    for (int i = firstNamedIdentifier + 1; i < parameters.size(); i++) {
      if (ParameterListImpl.getNameIdentifier(parameters.get(i)) == null) {
          createErrorAnnotation(holder, parameters.get(i),
                                PhpBundle.message("cannot.use.positional.argument.after.named.argument"));
        }
    }
  }

  private void checkCallParamList(FunctionReference reference) {
    List<PsiElement> callParams = Arrays.asList(reference.getParameters());
    // MAX_VALUE means no unpacking seen yet, so the test below stays false until an unpacked
    // argument appears; each later argument is then flagged, including further unpacked ones.
    int lastUnpacked = Integer.MAX_VALUE;
    for (int i = 0; i < callParams.size(); i++) {
      if (PhpPsiUtil.isArgumentUnpacking(callParams.get(i))) {
        lastUnpacked = i;
      }
      if (lastUnpacked < i) {
        createErrorAnnotation(holder, callParams.get(i),
                              PhpBundle.message("cannot.use.positional.argument.after.argument.unpacking"));
      }
    }
    Collection<Function> resolveFunctions = resolveFunctions(reference);
    PsiFile containingFile = reference.getContainingFile();
    // The call is flagged only when every resolved candidate has an omitted parameter whose
    // default does not fit its type, so one valid overload suppresses the error.
    if (containingFile instanceof PhpFile &&
        !resolveFunctions.isEmpty() &&
        ContainerUtil.all(resolveFunctions, f -> hasOptionalArgumentWithIncompatibleDefaultType((PhpFile)containingFile, f, callParams))) {
      createErrorAnnotation(holder, reference, PhpBundle.message("function.has.parameter.with.incompatible.default.value.type"));
    }
  }

  private static boolean hasOptionalArgumentWithIncompatibleDefaultType(PhpFile containingFile,
                                                                        Function f,
                                                                        List<PsiElement> arguments) {
    List<Parameter> declParams = Arrays.asList(f.getParameters());
    // Parameters that some argument maps to are collected; only the remaining ones fall back to
    // their default values.
    Set<Parameter> resolvedParams = IntStream.range(0, arguments.size())
      .mapToObj(i -> PhpParamsInspection.getMappedParam(arguments, declParams, i))
      .filter(Objects::nonNull)
      .collect(Collectors.toSet());
    Project project = f.getProject();
    return declParams.stream()
      .filter(p -> !((ParameterImpl)p).isComputableCompileTimeDefaultValue())
      .filter(p -> !resolvedParams.contains(p))
      .anyMatch(p -> !isDefaultParameterValueCompatibleInCallSiteContainingFile(containingFile, project, p));
  }


  private static boolean isDefaultParameterValueCompatibleInCallSiteContainingFile(PhpFile containingFile,
                                                                                   Project project,
                                                                                   Parameter p) {
    // Strict-types mode is taken from the file holding the call, not from the function's
    // declaration.
    return isDefaultValueCompatibleWithParameterType(project, p.getDeclaredType().global(project),
                                              ((ParameterImpl)p).getDefaultValueType().global(project),
                                              PhpCodeInsightUtil.isStrictTypes(containingFile), false);
  }


  @Override
  public void visitPhpIsset(PhpIsset issetExpression) {
    super.visitPhpIsset(issetExpression);
    for (PsiElement param : issetExpression.getChildren()) {
      if (!allowedForIssetCheck(param)) {
        createErrorAnnotation(
          holder,
          param,
          PhpBundle.message("isset.only.works.with.variables.and.arrays"),
          new PhpReplaceWithNullCheckQuickFix(issetExpression)
        );
      }
    }
  }

  private static boolean allowedForIssetCheck(PsiElement param) {
    return param instanceof ArrayAccessExpression
           || param instanceof Variable
           || param instanceof FieldReference;
  }

  @Override
  public void visitPhpClassConstantReference(final ClassConstantReference reference) {
    super.visitPhpClassConstantReference(reference);
    final ASTNode constantNameNode = reference.getNameNode();

    // "Foo::class" is a class-name literal and is not colored as a constant.
    if (reference.isStatic() && !"class".equalsIgnoreCase(reference.getName())) {
      highlightInfo(constantNameNode, PhpHighlightingData.CONSTANT);
    }
    checkAccessModifiers(reference);
  }

  @Override
  public void visitPhpFieldReference(final FieldReference reference) {
    super.visitPhpFieldReference(reference);
    checkCorrectNullsafeDereferencing(reference);
    checkAccessModifiers(reference);
    checkClassNameLiteral(reference);

    final PsiElement target = reference.resolve();

    final ASTNode nameNode = reference.getNameNode();

    if (nameNode != null) {
      if (target instanceof PhpDocPsiElement) {
        highlightInfo(reference.getNameNode(), PhpHighlightingData.MAGIC_MEMBER_ACCESS);
      }
      else {
        final PsiElement parent = nameNode.getPsi().getParent();
        // A name node inside a variable variable, like $obj->$$name, is not highlighted as a
        // field.
        if (!(parent instanceof Variable && VariableImpl.isVariableVariable((Variable)parent))) {
          if (!FieldReferenceImpl.isClassNameLiteral(reference)) {
            highlightInfo(nameNode, reference.getReferenceType().isStatic() ? PhpHighlightingData.STATIC_FIELD :
                                    getInstanceFieldHighlightingData(ObjectUtils.tryCast(target, Field.class)));
          }
        }
      }
    }

    // Consecutive fields from the same class form one run; more than one run means the target
    // class is ambiguous, so no doc-property check is done.
    List<List<Field>> fields = StreamEx.of(reference.multiResolve(false))
      .map(ResolveResult::getElement)
      .select(Field.class)
      .groupRuns((f, s) -> f.getContainingClass() == s.getContainingClass())
      .collect(Collectors.toList());
    List<Field> unambiguousFields = ContainerUtil.getOnlyItem(fields);
    // Within the single class the first non-abstract field is used; if all are abstract the target
    // is null and the check is skipped.
    Field resolvedTarget = unambiguousFields != null ? ContainerUtil.find(unambiguousFields, f -> !f.isAbstract()) :
                           null;
    checkDocPropertyAccess(reference, resolvedTarget);

    if (VariableImpl.isLocalWriteAccess(reference)) {
      PhpExpression classReference = reference.getClassReference();
      if (classReference != null) {
        // Any local write to a property reached through an enum-typed expression is reported.
        if (isEnum(classReference.getProject(), classReference.getGlobalType())) {
          createErrorAnnotation(holder, reference, PhpBundle.message("enum.properties.are.immutable"));
        }
      }
    }
  }


  private void checkDocPropertyAccess(FieldReference reference, PsiElement target) {
    if (target instanceof PhpDocProperty) {
      final PsiElement parent = reference.getParent();

      CharSequence nameCS = ((PhpDocTag)target.getParent()).getNameCS();
      if (nameCS.equals("@property-read")) {
        // A read-only property is reported when it is assigned, assigned through an array element,
        // or changed by a postfix operator; prefix operators are not covered here.
        if (parent instanceof ArrayAccessExpression && parent.getParent() instanceof AssignmentExpression &&
            ((AssignmentExpression)parent.getParent()).getVariable() == reference.getParent() ||
            parent instanceof AssignmentExpression && ((AssignmentExpression)parent).getVariable() == reference ||
            parent instanceof UnaryExpression &&
            PhpTokenTypes.tsUNARY_POSTFIX_OPS.contains(PsiUtilCore.getElementType(((UnaryExpression)parent).getOperation()))) {
          // Access through $this or the declaring class itself may write read-only and read
          // write-only properties.
          if (isFieldAccessLocal(reference)) return;

          createErrorAnnotation(holder, reference, PhpBundle.message("property.read"));
        }
      }
      else if (nameCS.equals("@property-write")) {
        // A write-only property is allowed only as the plain left side of an assignment; compound
        // assignments read it first and are reported.
        if (!(parent instanceof AssignmentExpression) ||
            ((AssignmentExpression)parent).getVariable() != reference ||
            parent instanceof SelfAssignmentExpression) {
          if (isFieldAccessLocal(reference)) return;

          createErrorAnnotation(holder, reference, PhpBundle.message("property.write"));
        }
      }
    }
  }

  private void checkClassNameLiteral(@NotNull FieldReference reference) {
    if (FieldReferenceImpl.isClassNameLiteral(reference)) {
      PhpExpression classReference = reference.getClassReference();
      if (classReference != null) {
        final PhpType type = classReference.getGlobalType();
        // ::class is rejected only when the type is known, not mixed, not object, and made purely
        // of primitives.
        if (!type.isEmpty() && !PhpType.MIXED.equals(type) && !PhpType.isSubType(PhpType.OBJECT, type) &&
            type.filterPrimitives().isEmpty()) {
          createErrorAnnotation(holder, reference, PhpBundle.message("cannot.use.class.on.primitive.type"));
        }
      }
    }
  }

  private static boolean isFieldAccessLocal(FieldReference reference) {
    PhpExpression classReference = reference.getClassReference();
    if (classReference == null) return false;

    if (classReference instanceof Variable && "this".contentEquals(((Variable)classReference).getNameCS())) {
      return true;
    }

    PhpClass containingClass = PhpPsiUtil.getParentByCondition(reference, true, PhpClass.INSTANCEOF);
    // The qualifier's type text is normalized to a fully qualified name before comparing with the
    // enclosing class.
    return containingClass != null &&
           PhpLangUtil.equalsClassNames(PhpLangUtil.toFQN(classReference.getType().toString()), containingClass.getFQN());
  }

  @Override
  public void visitPhpMethodReference(final MethodReference reference) {
    super.visitPhpMethodReference(reference);
    checkCorrectNullsafeDereferencing(reference);
    final PsiElement resolvedElement = reference.resolve();
    highlightMethodReference(reference, resolvedElement);
    PhpExpression classReference = reference.getClassReference();
    if (PhpLangUtil.equalsFunctionNames("__clone", reference.getNameCS()) && classReference != null &&
        // use statements are not direct calls
        !(classReference.getParent() instanceof PhpUse) &&
        // 'parent::__clone()' is allowed
        !PhpLangUtil.equalsClassNames("parent", classReference.getName())) {
      final ASTNode nameNode = reference.getNameNode();
      if (nameNode == null) return;
      createErrorAnnotation(holder, nameNode, PhpBundle.message("an.object.s.clone.method.cannot.be.called.directly"));
      // No further checks run after a direct __clone call has been reported.
      return;
    }

    reportAbstractMethodCalls(reference, classReference, resolvedElement);
    checkAccessModifiers(reference);
    checkCallParamList(reference);
  }
}
