/*
 * Counts the distinct variable names seen during a walk and stops walking once that count reaches
 * the threshold.
 */
package com.jetbrains.php.architecture.complexityMetrics.inspections.method.metrics;

import com.jetbrains.php.architecture.complexityMetrics.PhpRecursiveElementWalkingVisitor;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.HashSet;
import java.util.Set;

public class PhpNumberOfVariablesVisitor extends PhpRecursiveElementWalkingVisitor {
  private final Set<String> myVariableNames = new HashSet<>();
  private final int myThreshold;

  public PhpNumberOfVariablesVisitor(int threshold) {
    myThreshold = threshold;
  }

  @Override
  public void visitPhpVariable(Variable variable) {
    myVariableNames.add(variable.getName());
    // Names are deduplicated, so `$a` used twice counts once; with a threshold of 5 the walk stops
    // on the fifth distinct name.
    if (myVariableNames.size() >= myThreshold) {
      stopWalking();
    }
    super.visitPhpVariable(variable);
  }

  public int getNumberOfUsedVariables() {
    return myVariableNames.size();
  }
}
