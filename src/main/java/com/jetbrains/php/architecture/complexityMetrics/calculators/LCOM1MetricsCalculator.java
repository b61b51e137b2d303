/*
 * Measures how cohesive a PHP class is by checking which of its own non-magic, non-abstract
 * methods read or write fields declared in the same class. calculateDependencies walks each
 * method's control flow and builds a map from method to the fields it touches.
 * getNumberOfIntersectingMethods counts the ordered pairs of distinct methods that share a field.
 * getLcom and getTCC turn that count into the fraction of pairs that do not share a field and the
 * fraction that do. Each metric call builds a fresh map, so nothing is cached between calls.
 */
package com.jetbrains.php.architecture.complexityMetrics.calculators;

import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldInObjectContextInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * This class calculates LCOM1 and TCC
 *
 */

public class LCOM1MetricsCalculator {
  /**
   * Filtered once at construction; abstract methods are excluded because they have no body whose
   * control flow could be walked.
   */
  private final Method[] myMethodsToAnalyze;

  public LCOM1MetricsCalculator(PhpClass aClass) {
    myMethodsToAnalyze = Arrays.stream(aClass.getOwnMethods()).filter(e -> !PhpLangUtil.isMagicMethod(e.getName()) && !e.isAbstract()).toArray(Method[]::new);
  }

  /**
   * Only methods that touched at least one field are keys, so methods using no fields take no part
   * in the result. With 3 keys where a and b share field x and c uses only y, the intersecting
   * count is 2 ((a,b) and (b,a)) out of 3*2=6 pairs, giving (6-2)/6 ≈ 0.667. With zero or one key
   * the result is 0.0.
   */
  public static double getLcom1MetricValue(Map<Method, Set<Field>> dependencies, int numberOfIntersectingMethods) {
    double LCOM = 0.0;
    if (dependencies.keySet().size() > 1) {
      // The pair count is ordered, n*(n-1), to match the double loop, which counts each sharing
      // pair twice.
      int numberOfAllPairs = dependencies.keySet().size() * (dependencies.keySet().size() - 1);
      LCOM = (double)(numberOfAllPairs - numberOfIntersectingMethods) / numberOfAllPairs;
    }
    return LCOM;
  }

  public double getLcom() {
    Map<Method, Set<Field>> dependencies = new HashMap<>();
    // The empty map is filled as a side effect of this call, so it must run before the map is
    // handed to getLcom1MetricValue.
    int numberOfIntersectingMethods = getNumberOfIntersectingMethods(dependencies);
    return getLcom1MetricValue(dependencies, numberOfIntersectingMethods);
  }

  /**
   * The set is created on the first field a method uses. A null field, or a field from another
   * class, leaves the map unchanged, so no method ever gets an empty set.
   */
  private static void addFieldUsage(Field field, Method method, Map<Method, Set<Field>> dependencies) {
    if (field != null && field.getContainingClass() == method.getContainingClass()) {
      Set<Field> set = dependencies.get(method);
      if (set == null) {
        dependencies.put(method, new HashSet<>());
        set = dependencies.get(method);
      }
      set.add(field);
    }
  }

  public int getNumberOfIntersectingMethods(@NotNull Map<Method, Set<Field>> dependencies) {
    calculateDependencies(dependencies);

    int numberOfIntersectingMethods = 0;
    for (Method it1 : dependencies.keySet()) {
      for (Method it2 : dependencies.keySet()) {
        // Methods are compared by reference. Both sets are non-null because every key was added
        // together with a set.
        if (it1 != it2 && ContainerUtil.intersects(dependencies.get(it1), dependencies.get(it2))) {
          numberOfIntersectingMethods++;
        }
      }
    }
    return numberOfIntersectingMethods;
  }

  private void calculateDependencies(@NotNull Map<Method, Set<Field>> dependencies) {
    for (Method method : myMethodsToAnalyze) {
      // Field access by variable and field access in object context are both recorded. A field is
      // counted only if it is declared in the method's own class, so inherited fields are ignored.
      PhpControlFlowUtil.processFlow(method.getControlFlow(), new PhpInstructionProcessor() {
        @Override
        public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
          FieldReference fieldReference = instruction.getFieldReference();
          if (fieldReference != null) {
            PsiElement resolvedElement = fieldReference.resolve();
            if (resolvedElement instanceof Field) {
              Field field = (Field)resolvedElement;
              if (field.getContainingClass() == method.getContainingClass()) {
                addFieldUsage(field, method, dependencies);
              }
            }
          }
          // The base processor's return value is passed on unchanged, so this processor does not
          // change whether processFlow keeps going.
          return super.processAccessFieldByVariableInstruction(instruction);
        }

        @Override
        public boolean processAccessFieldInObjectContextInstruction(PhpAccessFieldInObjectContextInstruction instruction) {
          FieldReference fieldReference = (FieldReference)instruction.getAnchor();
          Field field = (Field)fieldReference.resolve();
          if (field != null && field.getContainingClass() == method.getContainingClass()) {
            addFieldUsage(field, method, dependencies);
          }
          return super.processAccessFieldInObjectContextInstruction(instruction);
        }
      });
    }
  }

  /**
   * This is the complement of getLcom for the same map: in the 3-method example it gives 2/6 ≈
   * 0.333. With fewer than two methods using fields it returns 0.0.
   */
  public double getTCC() {
    Map<Method, Set<Field>> dependencies = new HashMap<>();
    int numberOfIntersectingMethods = getNumberOfIntersectingMethods(dependencies);

    double TCC = 0.0;
    if (dependencies.keySet().size() > 1) {
      int numberOfAllPairs = dependencies.keySet().size() * (dependencies.keySet().size() - 1);
      TCC = ((double)numberOfIntersectingMethods / numberOfAllPairs);
    }

    return TCC;
  }
}
