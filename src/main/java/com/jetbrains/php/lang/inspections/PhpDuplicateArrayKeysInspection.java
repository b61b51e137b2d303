/*
 * Reports array keys that repeat within one array literal. The visitor takes key groups from
 * PhpPreviousFunctionDfaAnalyzerProcessor and highlights the members of each group of two or more.
 * The public static methods build such groups by turning each key into a KeyDescriptor, so equal
 * descriptors mean equal keys. Constant and class-constant keys are resolved through the PHP index
 * to their default values, following constant-to-constant references at most MAX_RESOLVE_JUMPS
 * times and keeping unresolved steps as signatures. Variable keys carry a write counter, so the
 * same variable counts twice only if it is not written in between.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.SmartHashSet;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.controlFlow.PhpNavigateToElementQuickFix;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.function.PhpPreviousFunctionDfaAnalyzerProcessor;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFieldsDefaultValueMatcherIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFileConstantsDefaultValueMatcherIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpParametersDefaultValueMatchersIndex.PhpParameterConstantDefaultValueMatcher;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDuplicateArrayKeysInspection extends PhpInspection {
  /**
   * In a chain K = A1, A1 = A2, … the references A1 to A5 are looked up and A6 is kept as a
   * signature, which also ends recursion on constants that refer to each other in a cycle.
   */
  private static final int MAX_RESOLVE_JUMPS = 5;

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpElement(PhpPsiElement element) {
        // One element alone is no duplicate; a descriptor with neither value nor signature, such
        // as one whose text form came back null, is skipped so that unrelated unknown keys are not
        // reported together.
        for (var entry : PhpPreviousFunctionDfaAnalyzerProcessor.doUnwrapMergedArrays(element, true, true).entrySet()) {
          List<ArrayHashElement> duplicates = entry.getValue();
          if (duplicates.size() >= 2) {
            KeyDescriptor valueWithSignature = entry.getKey();
            if (valueWithSignature.myActualValue != null || valueWithSignature.mySignature != null) {
              highlightDuplicates(valueWithSignature.myActualValue, duplicates, element);
            }
          }
        }
      }

      // Reports each key that lies inside the visited element, provided the next group member also
      // lies inside it; the last member is checked only for its own position.
      private void highlightDuplicates(@Nullable String keyValue, @NotNull List<ArrayHashElement> duplicateKeys, PhpPsiElement element) {
        for (int i = 0; i < duplicateKeys.size(); i++) {
          ArrayHashElement hashElement = duplicateKeys.get(i);
          final PsiElement key = hashElement.getKey();

          if (key != null && PsiTreeUtil.isAncestor(element, key, false) &&
              (i >= duplicateKeys.size() - 1 || PsiTreeUtil.isAncestor(element, duplicateKeys.get(i + 1), false))) {
            if (isOnTheFly) {
              // navigate to the next same key
              // for highlighting it is enough to see if at least 2 cells contain same value
              ArrayHashElement nextElement = duplicateKeys.get((i + 1) % duplicateKeys.size());
              PsiElement nextKey = nextElement.getKey();
              // In on-the-fly mode a key is not reported at all when the next duplicate has no key
              // element.
              if (nextKey != null) {
                holder.registerProblem(key, getProblem(key, keyValue), new PhpNavigateToElementQuickFix(nextKey,
                                                                                                        PhpBundle.message(
                                                                                                          "quickfix.navigate.to.duplicate.array.key")));
              }
            }
            else {
              holder.registerProblem(key, getProblem(key, keyValue));
            }
          }
        }
      }
    };
  }

  /**
   * Groups the hash elements of one array literal by key descriptor, in source order.
   * writtenOrders maps a variable name to the write its key currently sees and is updated only
   * after an element's key is described, so a write inside an element affects later keys alone.
   * Example: in [$a => 1, $a => 2] both keys get order 1 and form one group, while in [$a => $a =
   * 5, $a => 2] the write in the first value moves $a to order 2, so the keys differ. Keys with a
   * null descriptor are left out.
   */
  public static @NotNull Map<KeyDescriptor, List<ArrayHashElement>> getKeyValueToKeyElementMap(ArrayCreationExpression expression) {
    Map<KeyDescriptor, List<ArrayHashElement>> keyValueToKeyElement = new HashMap<>();
    // only for variables
    Map<CharSequence, Integer> writtenOrders = new HashMap<>();
    for (ArrayHashElement hashElement : expression.getHashElements()) {
      PsiElement key = hashElement.getKey();

      KeyDescriptor keyValueWithSignature = key instanceof PhpPsiElement ? getKeyValueWithSignature((PhpPsiElement)key, writtenOrders) : null;
      if (keyValueWithSignature != null) {
        keyValueToKeyElement.computeIfAbsent(keyValueWithSignature, s -> new SmartList<>()).add(hashElement);
      }

      incrementVariablesWrittenOrder(writtenOrders, hashElement);
    }
    return keyValueToKeyElement;
  }

  /**
   * Only names already used as a variable key are counted, so a variable written before its first
   * use as a key still starts at 1.
   */
  private static void incrementVariablesWrittenOrder(Map<CharSequence, Integer> writtenOrders, ArrayHashElement hashElement) {
    // collection order stands for written order for variables.
    for (Variable variable : PsiTreeUtil.findChildrenOfType(hashElement, Variable.class)) {
      String name = variable.getName();
      // in data flow variables with isWriteAccess = true count from 1. For deterministic value descriptors all variables start from 1st
      if (writtenOrders.containsKey(name) && variable.isWriteAccess(true)) {
        writtenOrders.computeIfPresent(name, (k, v) -> v + 1);
      }
    }
  }

  /**
   * Constant and class-constant keys become their final value or signature; an unresolved class
   * constant is named by its class FQN, "::" and the constant name, so two unresolved references
   * to it still match. Variables get a counted descriptor, anything else its text form.
   */
  public @Nullable static KeyDescriptor getKeyValueWithSignature(@NotNull PhpPsiElement firstChild, Map<CharSequence, Integer> writtenOrders) {
    if (firstChild instanceof ConstantReference || firstChild instanceof ClassConstantReference) {
      Collection<PhpNamedElement> resolveResults = ((PhpReference)firstChild).multiResolveStrict(PhpNamedElement.class);
      // An unresolved plain ConstantReference does not enter here; its empty result list makes the
      // method return null below.
      if (resolveResults.isEmpty() && firstChild instanceof ClassConstantReference) {
        PhpExpression classReference = ((ClassConstantReference)firstChild).getClassReference();
        if (classReference instanceof ClassReference) {
          return new KeyDescriptor(((ClassReference)classReference).getFQN() + "::" + firstChild.getName(), null);
        }
        // Used when the class part is not a ClassReference.
        return new KeyDescriptor(PhpCodeInsightUtil.toString(firstChild), null);
      }

      Set<String> alreadyPresentKeyValues = new SmartHashSet<>();
      List<KeyDescriptor>
        keyValueToSignature =
        resolveResults.stream()
          .filter(resolve -> resolve instanceof Constant || isClassConstant(resolve))
          .flatMap(resolve -> multiResolveToFinalValue(resolve, MAX_RESOLVE_JUMPS).stream())
          // filter to avoid duplicates in error messages
          .filter(keyValueWithSignature -> keyValueWithSignature.myActualValue == null ||
                                           alreadyPresentKeyValues.add(keyValueWithSignature.myActualValue))
          .collect(Collectors.toCollection(SmartList::new));
      // getOnlyItem gives null unless exactly one descriptor remains; value descriptors were
      // deduplicated above but signature-only ones were not, so two of them, even equal ones, give
      // null and the key is not grouped.
      return ContainerUtil.getOnlyItem(keyValueToSignature);
    }

    if (firstChild instanceof Variable) {
      // The order is keyed by name but the descriptor holds the variable's text.
      Integer order = writtenOrders.computeIfAbsent(firstChild.getName(), s -> 1);
      return new VariableKeyDescriptor(firstChild.getText(), order);
    }

    // Literals and other keys use PhpCodeInsightUtil.toString; a null result gives a descriptor
    // the visitor ignores.
    return new KeyDescriptor(PhpCodeInsightUtil.toString(firstChild), null);
  }

  /**
   * Resolves the default values of a constant, following constant references while jumps are left.
   * References that cannot be followed further are kept as signatures.
   */
  private static @NotNull List<KeyDescriptor> multiResolveToFinalValue(@NotNull PhpNamedElement element, int resolveJumpsLeft) {
    final Collection<PhpParameterDefaultValueMatcher> matchers = getValueMatchers(element);

    if (matchers.isEmpty()) {
      return Collections.emptyList();
    }

    final List<KeyDescriptor> finalValues = new SmartList<>();
    for (PhpParameterDefaultValueMatcher matcher : matchers) {
      String constantReferenceValue = matcher.getValue();

      // A matcher naming another constant is followed while jumps remain and becomes a
      // signature-only descriptor once they run out; any other matcher already holds the value.
      if (matcher instanceof PhpParameterConstantDefaultValueMatcher) {
        if (resolveJumpsLeft > 0) {
          multiResolveToConstantFinalValue(element.getProject(), constantReferenceValue, finalValues, resolveJumpsLeft);
        }
        else {
          finalValues.add(new KeyDescriptor(null, constantReferenceValue));
        }
      }
      else {
        finalValues.add(new KeyDescriptor(constantReferenceValue, null));
      }
    }
    return finalValues;
  }

  /**
   * Looks up the referenced constant by signature and appends its final values. The signature
   * itself is appended when nothing matches, or once for each match that yields no values, so an
   * unresolved step still gives a comparable descriptor.
   */
  private static void multiResolveToConstantFinalValue(@NotNull Project project,
                                                String constantReferenceValue,
                                                List<KeyDescriptor> finalValues,
                                                int resolveJumpsLeft) {
    List<? extends PhpNamedElement> constants =
      ContainerUtil.filter(PhpIndex.getInstance(project).getBySignature(constantReferenceValue),
                           named -> named instanceof Constant || isClassConstant(named));

    for (PhpNamedElement constant : constants) {
      List<KeyDescriptor> keyValueToSignature = multiResolveToFinalValue(constant, resolveJumpsLeft - 1);

      finalValues.addAll(keyValueToSignature);

      // at least return signature
      if (keyValueToSignature.isEmpty()) {
        finalValues.add(new KeyDescriptor(null, constantReferenceValue));
      }
    }

    if (constants.isEmpty()) {
      finalValues.add(new KeyDescriptor(null, constantReferenceValue));
    }
  }

  private static @NotNull Collection<PhpParameterDefaultValueMatcher> getValueMatchers(@NotNull PhpNamedElement element) {
    if (element instanceof Constant) {
      return PhpFileConstantsDefaultValueMatcherIndex.getDefaultValueMatchers((Constant)element);
    }
    if (isClassConstant(element)) {
      return PhpFieldsDefaultValueMatcherIndex.getDefaultValueMatcher((Field)element);
    }
    return Collections.emptyList();
  }

  private static boolean isClassConstant(PsiElement element) {
    return element instanceof Field && ((Field)element).isConstant();
  }

  /**
   * Names the value only for reference keys whose name is not a PHP built-in constant; other keys,
   * and keys known only by signature, get the generic message.
   */
  private static @Nls String getProblem(@NotNull PsiElement key, @Nullable String keyValue) {
    if (keyValue != null && key instanceof PhpReference &&
        !PhpLangUtil.isBuiltInConstant(((PhpReference)key).getName())) {
      return PhpBundle.message("inspection.duplicate.array.keys.problem.0", keyValue);
    }

    return PhpBundle.message("inspection.duplicate.array.keys.problem");
  }

  /**
   * Key identity for grouping: a resolved value, a signature where resolution stopped, or both
   * null when neither is known. equals and hashCode use both fields and the exact class, so it
   * works as a HashMap key and never equals a VariableKeyDescriptor with the same text.
   */
  public static class KeyDescriptor {
    private final @Nullable String myActualValue;
    private final @Nullable String mySignature;

    private KeyDescriptor(@Nullable String actualValue, @Nullable String signature) {
      myActualValue = actualValue;
      mySignature = signature;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      KeyDescriptor value = (KeyDescriptor)o;
      return Objects.equals(myActualValue, value.myActualValue) && Objects.equals(mySignature, value.mySignature);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myActualValue, mySignature);
    }

    public String getActualValue() {
      return myActualValue;
    }

    public String getSignature() {
      return mySignature;
    }
  }
  /**
   * Helper class to detect duplicates inside $myArray["$a"] where $a can be changed between assignments.
   */
  private static class VariableKeyDescriptor extends KeyDescriptor {
    /**
     * The write this key sees, taken from writtenOrders; $a at order 1 and $a at order 2 are
     * different keys.
     */
    private final @NotNull Integer myWrittenOrder;

    private VariableKeyDescriptor(@NotNull String variableText, @NotNull Integer order) {
      super(variableText, null);
      myWrittenOrder = order;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;
      VariableKeyDescriptor that = (VariableKeyDescriptor)o;
      return myWrittenOrder.equals(that.myWrittenOrder);
    }

    @Override
    public int hashCode() {
      return Objects.hash(super.hashCode(), myWrittenOrder);
    }
  }
}
