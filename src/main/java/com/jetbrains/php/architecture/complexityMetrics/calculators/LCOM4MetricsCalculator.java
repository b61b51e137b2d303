/*
 * Builds a graph whose nodes are the class's own non-magic, non-abstract methods plus all of its
 * own fields. A method is linked to each same-class field it accesses and to each method of this
 * class it calls. LCOM4 is the number of connected components. TCC is the share of ordered method
 * pairs that fall in the same component. The graph is built once in the constructor, so both
 * metrics reflect the class as it was then, and connections pass through chains of links instead
 * of needing a directly shared field.
 */
package com.jetbrains.php.architecture.complexityMetrics.calculators;

import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldInObjectContextInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.refactoring.codesmells.DependencyGraph;
import com.jetbrains.php.refactoring.codesmells.DependencyMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This class calculates LCOM4 and TCC
 *
 */

public class LCOM4MetricsCalculator {
  private final List<Method> myMethodsToAnalyze;
  private final PhpClass myClass;
  /**
   * Package-private and built once, so it is shared by getLcom and getTcc.
   */
  DependencyGraph<PhpClassMember> myGraph;

  public LCOM4MetricsCalculator(@NotNull PhpClass aClass) {
    myClass = aClass;

    myMethodsToAnalyze = ContainerUtil.filter(aClass.getOwnMethods(),
                                              e -> !PhpLangUtil.isMagicMethod(e.getName()) &&
                                                    !e.isAbstract());

    // Every own field becomes a node, including fields that no method touches.
    Collection<PhpClassMember> classMembers = new ArrayList<>();
    classMembers.addAll(myMethodsToAnalyze);
    classMembers.addAll(Arrays.asList(aClass.getOwnFields()));

    // collectDependencies reads myMethodsToAnalyze and myClass, so it must run after both are
    // assigned.
    myGraph = new DependencyGraph<>(classMembers, collectDependencies());
  }

  private DependencyMap<PhpClassMember, PhpClassMember> collectDependencies() {
    DependencyMap<PhpClassMember, PhpClassMember> dependencyMap = new DependencyMap<>();
    for (Method method : myMethodsToAnalyze) {
      PhpControlFlowUtil.processFlow(method.getControlFlow(), new PhpInstructionProcessor() {
        @Override
        public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
          FieldReference fieldReference = instruction.getFieldReference();
          if (fieldReference != null) {
            PsiElement resolvedElement = fieldReference.resolve();
            if (resolvedElement instanceof Field) {
              Field field = (Field)resolvedElement;
              if (field.getContainingClass() == method.getContainingClass()) {
                // Each link is added in both directions, making the graph effectively undirected
                // for finding components.
                dependencyMap.add(method, field);
                dependencyMap.add(field, method);
              }
            }
          }
          return super.processAccessFieldByVariableInstruction(instruction);
        }

        @Override
        public boolean processAccessFieldInObjectContextInstruction(PhpAccessFieldInObjectContextInstruction instruction) {
          FieldReference fieldReference = (FieldReference)instruction.getAnchor();
          Field field = (Field)fieldReference.resolve();
          if (field != null && field.getContainingClass() == method.getContainingClass()) {
            dependencyMap.add(method, field);
            dependencyMap.add(field, method);
          }
          return super.processAccessFieldInObjectContextInstruction(instruction);
        }

        @Override
        public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
          FunctionReference functionReference = instruction.getFunctionReference();
          if (functionReference instanceof MethodReference) {
            PsiElement resolve = functionReference.resolve();
            if (resolve instanceof Method) {
              Method resolvedMethod = (Method)resolve;
              // Only calls that resolve to a method of exactly this class count. Calls to
              // inherited methods or other classes add no link.
              if (resolvedMethod.getContainingClass() == myClass) {
                dependencyMap.add(method, resolvedMethod);
                dependencyMap.add(resolvedMethod, method);
              }
            }
          }
          return super.processPhpCallInstruction(instruction);
        }
      });
    }
    return dependencyMap;
  }

  public int getLcom() {
     // Unlinked fields and methods are still graph nodes, so they take part in the component
     // count.
     return myGraph.getComponents().size();
  }

  public double getTcc() {

    int numberOfPairsFromSameComponent = 0;
    int size = myMethodsToAnalyze.size();
    // With fewer than two methods this returns 1.0, whereas LCOM1's getTCC returns 0.0 in the same
    // case.
    if (size < 2) return 1.0;

    for (int i = 0; i < size; i++) {
      for (int j = 0; j < size; j++) {
        if (i != j) {
          // Components are compared by reference. If methods a and b share a field and c stands
          // alone, 2 of the 6 ordered pairs match, giving ≈ 0.333. If c also calls a, all 6 pairs
          // match and the result is 1.0.
          if (myGraph.getContainingGraphComponent(myMethodsToAnalyze.get(i)) == myGraph.getContainingGraphComponent(myMethodsToAnalyze.get(j))) {
            numberOfPairsFromSameComponent++;
          }
        }
      }
    }

    // The divisor is the number of ordered pairs of distinct methods, size*(size-1), matching the
    // double loop.
    return (double) numberOfPairsFromSameComponent / (size * (size - 1));
  }
}
