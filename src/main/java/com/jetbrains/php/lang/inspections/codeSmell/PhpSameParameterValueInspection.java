/*
 * Reports parameters of private candidate methods that receive one and the same value from every
 * call and from their default, and offers a fix that moves that value into the body and removes
 * the parameter. putValuesFromPrivateMethodCalls records each call's arguments per parameter into
 * the map built by createInitialMap. processAllValuesFromMethodCalls then adds defaults and
 * reports. Each parameter's values sit in a set that compares elements by a computed key, so equal
 * literals or references to the same symbol collapse into one entry. A parameter is reported only
 * when exactly one entry remains.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.completion.expectedArguments.PhpExpectedFunctionArgumentLookupElement;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpUnusedParameterInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpRemoveParametersQuickFix;
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.refactoring.PhpRefactoringErrorException;
import com.jetbrains.php.refactoring.inline.PhpInlineVariableHandler;

import gnu.trove.THashSet;
import gnu.trove.TObjectHashingStrategy;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSameParameterValueInspection extends PhpPrivateMethodsUsagesProcessInspectionBase<Parameter, PsiElement> {
  /**
   * These magic constants take their value from where they are written, so inlining one into the
   * method body would change its value; a parameter whose single value resolves to one of them is
   * never reported.
   */
  private static final Set<String> DYNAMIC_SEMANTIC_CONSTANTS = Set.of("\\__FILE__", "\\__LINE__", "\\__CLASS__",
                                                                       "\\__FUNCTION__", "\\__METHOD__", "\\__TRAIT__", "\\__DIR__", "\\__NAMESPACE__");

  @Override
  protected boolean isMethodSuitable(Method method) {
    // Only a method with at least one parameter can have a parameter to report.
    return method.getParameters().length > 0;
  }

  /**
   * An unpacked argument at position i is stored for parameter i and every later one, e.g. f(1,
   * ...$rest) against f($a, $b, $c) stores $rest for $b and $c; canBeInlined later rejects it, so
   * those parameters are never reported.
   */
  @Override
  protected void putValuesFromPrivateMethodCalls(MultiMap<Parameter, PsiElement> values, @NotNull PhpReference reference,
                                                 Method resolvedMethod, final List<PsiElement> arguments) {
    if (arguments.isEmpty()) return;
    final List<Parameter> parameters = Arrays.asList(resolvedMethod.getParameters());
    if (parameters.isEmpty()) return;
    for (int i = 0; i < arguments.size(); i++) {
      PsiElement argument = arguments.get(i);
      if (PhpCodeInsightUtil.isUnpackedArgument(argument)) {
        // an unpacked argument may supply every remaining parameter
        for (int j = i; j < parameters.size(); j++) {
          values.putValue(parameters.get(j), argument);
        }
      }
      else {
        // getMappedParam finds the parameter that position i feeds; an argument with no mapped
        // parameter is dropped rather than stored.
        Parameter resolvedParameter = PhpParamsInspection.getMappedParam(arguments, parameters, i);
        if (resolvedParameter != null) {
          values.putValue(resolvedParameter, argument);
        }
      }
    }
  }

  /**
   * Each parameter gets a THashSet driven by the custom hashing strategy, so two calls passing 'a'
   * add one entry, not two.
   */
  @Override
  protected MultiMap<Parameter, PsiElement> createInitialMap(PhpClass clazz, Collection<Method> candidatePrivateMethods) {
    return new MultiMap<>() {
      @Override
      protected @NotNull Collection<PsiElement> createCollection() {
        return new THashSet<>(MySamePhpElementsToInlineStrategy.INSTANCE);
      }
    };
  }

  /**
   * Defaults count as one more value: if every call passes 5 and the default is 5 the set still
   * holds one entry and is reported, but a default of 3 makes two entries and nothing is reported.
   */
  @Override
  protected void processAllValuesFromMethodCalls(MultiMap<Parameter, PsiElement> argumentValues,
                                                 Collection<Method> candidatePrivateMethods, @NotNull ProblemsHolder holder) {
    Set<Parameter> parameters = candidatePrivateMethods.stream().flatMap(m -> Arrays.stream(m.getParameters())).collect(
      Collectors.toSet());
    for (Parameter parameter : parameters) {
      PsiElement value = parameter.getDefaultValue();
      if (value != null) {
        argumentValues.putValue(parameter, value);
      }
    }
    for (Parameter parameter : argumentValues.keySet()) {
      PsiElement actualArgumentValue = ContainerUtil.getOnlyItem(argumentValues.get(parameter));
      // getOnlyItem yields null unless exactly one distinct value was collected; the contains
      // check limits reports to parameters of the candidate methods.
      if (actualArgumentValue != null && canBeInlined(actualArgumentValue) && parameters.contains(parameter) && !isDynamicSemantic(actualArgumentValue)) {
        holder.registerProblem(ObjectUtils.notNull(parameter.getNameIdentifier(), parameter),
                               PhpBundle.message("inspection.message.value.parameter.always", actualArgumentValue.getText()),
                               new PhpInlineValueQuickFix(parameter, actualArgumentValue));
      }
    }
  }

  /**
   * A constant reference can resolve to several constants; it counts as dynamic if any of them is
   * one of the magic constants.
   */
  private static boolean isDynamicSemantic(PsiElement value) {
    return value instanceof ConstantReference &&
           ContainerUtil.exists(((ConstantReference)value).multiResolveStrict(Constant.class),
                                constant -> DYNAMIC_SEMANTIC_CONSTANTS.contains(constant.getFQN()));
  }

  /**
   * null literals are accepted, variables are rejected because their value belongs to the call
   * site, strings are rejected when they contain a variable (interpolation), and arrays need every
   * key and value to pass recursively; anything else is left to the expected-argument predicate.
   */
  private static boolean canBeInlined(@Nullable PsiElement element) {
    if (element != null && PhpCodeInsightUtil.isUnpackedArgument(element)) {
      return false;
    }
    if (PhpLangUtil.isNull(element)) {
      return true;
    }
    if (element instanceof Variable) {
      return false;
    }
    if (element instanceof StringLiteralExpression) {
      return PhpPsiUtil.getChildByCondition(element, Variable.INSTANCEOF) == null;
    }
    if (element instanceof ArrayCreationExpression) {
      return arrayChildren((ArrayCreationExpression)element).allMatch(PhpSameParameterValueInspection::canBeInlined);
    }
    return PhpExpectedFunctionArgumentLookupElement.ELEMENT_CAN_BE_EXPECTED_ARGUMENT.value(element);
  }

  @NotNull
  private static Stream<@Nullable PhpPsiElement> arrayChildren(ArrayCreationExpression element) {
    // Flattens the array into its keys and values: a hash element gives its key and its value, a
    // plain element gives its first PSI child, so entries may be null.
    return ArrayCreationExpressionImpl.children(element).stream()
      .flatMap(e -> e instanceof ArrayHashElement
                    ? Stream.of(((ArrayHashElement)e).getKey(), ((ArrayHashElement)e).getValue())
                    : Stream.of(e.getFirstPsiChild()));
  }

  /**
   * Gives each value a string key used both for hashing and for equality, so the sets in
   * createInitialMap treat elements with equal keys as the same value.
   */
  private static class MySamePhpElementsToInlineStrategy implements TObjectHashingStrategy<PsiElement> {
    private static final MySamePhpElementsToInlineStrategy INSTANCE = new MySamePhpElementsToInlineStrategy();

    @NotNull
    private static String getValue(@NotNull PsiElement element) {
      // Array keys are the children's keys joined by "|", e.g. ['a' => 1] becomes 'a'|1; null
      // children are skipped.
      if (element instanceof ArrayCreationExpression) {
        return arrayChildren((ArrayCreationExpression)element)
          .filter(Objects::nonNull)
          .map(MySamePhpElementsToInlineStrategy::getValue)
          .collect(Collectors.joining("|"));
      }
      // References are keyed by the FQNs of all named elements they resolve to, so two spellings
      // of one constant inside its class compare equal; if nothing resolves, the reference's type
      // signature is used instead.
      if (element instanceof PhpReference) {
        String resolvedSignature = Arrays.stream(((PhpReference)element).multiResolve(false))
          .map(e -> ObjectUtils.tryCast(e.getElement(), PhpNamedElement.class))
          .filter(Objects::nonNull)
          .map(PhpNamedElement::getFQN)
          .collect(Collectors.joining("|"));
        return resolvedSignature.isEmpty() ? ((PhpReference)element).getSignature() : resolvedSignature;
      }
      // Other elements compare by raw source text, so 1 and 01 count as different values.
      return element.getText();
    }

    @Override
    public int computeHashCode(PsiElement object) {
      return getValue(object).hashCode();
    }

    @Override
    public boolean equals(PsiElement o1, PsiElement o2) {
      return getValue(o1).equals(getValue(o2));
    }
  }

  /**
   * The parameter is held as the start element and the single value as the end element.
   */
  private static class PhpInlineValueQuickFix extends LocalQuickFixOnPsiElement {

    private PhpInlineValueQuickFix(Parameter parameter, PsiElement valueToInline) {
      super(parameter, valueToInline);
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.inline.value.for.parameter");
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      PsiElement element = getEndElement();
      // The label shows the value cut to 30 characters, and falls back to the family name once the
      // value element is gone.
      return element != null ? PhpBundle.message("intention.name.inline.value", StringUtil.first(element.getText(), 30, true)) : getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement valueToInline) {
      // The index is taken before any edit because inlining can replace the method, leaving
      // startElement stale.
      final int index = PhpCodeInsightUtil.getParameterIndex(startElement);
      final Method method = PhpPsiUtil.getParentByCondition(startElement, Method.INSTANCEOF);
      if (method == null) return;
      final GroupStatement body = PhpPsiUtil.getChildByCondition(method, GroupStatement.INSTANCEOF);
      if (body == null) return;
      if (!FileModificationService.getInstance().prepareFileForWrite(file)) return;

      Method finalMethod;
      Parameter[] parameters = method.getParameters();
      // getUnusedParameters is keyed by parameter index; if the body never reads the parameter, no
      // assignment is inserted and the parameter is just removed.
      boolean unusedParameter = PhpUnusedParameterInspection.getUnusedParameters(parameters, method, true).containsKey(ArrayUtil.indexOfIdentity(parameters, startElement));
      if (!unusedParameter) {
        finalMethod = inlineParameterValue(project, (Parameter)startElement, valueToInline, body);
      } else {
        finalMethod = method;
      }

      if (finalMethod == null) return;
      // The parameter is read again from finalMethod by index, since after inlining the old
      // Parameter element may no longer belong to the tree.
      PhpRemoveParametersQuickFix.removeParameters(finalMethod, Collections.singleton(finalMethod.getParameters()[index]));
    }

    /**
     * Inserts "$name = value;" as the first statement of the body and, for non-array values, runs
     * the inline-variable refactoring on it; an array value keeps the assignment as a local
     * variable.
     */
    private static @Nullable Method inlineParameterValue(@NotNull Project project, Parameter startElement, @NotNull PsiElement valueToInline, GroupStatement body) {
      try {
      return WriteAction.compute(() -> {
          String assignmentText = "$" + startElement.getName() + " = " + valueToInline.getText() + ";";
          // The factory returns the bare assignment; its parent is the statement including the
          // semicolon, and it is added right after the body's first child, the opening brace.
          PsiElement assignment = body.addAfter(PhpPsiElementFactory.createPhpPsiFromText(project, AssignmentExpression.class, assignmentText)
                                                  .getParent(), body.getFirstChild());
          // The method is found again from the inserted node because the edit may have produced a
          // new method element.
          Method updatedMethod = PhpPsiUtil.getParentByCondition(assignment, Method.INSTANCEOF);
          if (!(valueToInline instanceof ArrayCreationExpression)) {
            PhpPsiElement introducedVariable = ((AssignmentExpression)assignment.getFirstChild()).getVariable();
            PhpInlineVariableHandler.invoke(project, null, (Variable)introducedVariable);
          }
          return updatedMethod;
        }
      );
      } catch (PhpRefactoringErrorException e) {
        // A refactoring error yields null, so invoke returns before removing the parameter and the
        // inserted edits are left as they are.
        return null;
      }
    }

    @Override
    public boolean startInWriteAction() {
      // invoke runs prepareFileForWrite and the inline handler itself and wraps only the insertion
      // in WriteAction.compute, so the fix must not start inside a write action.
      return false;
    }
  }
}
