// Stand-in for the IDE platform's EvaluationMode: a single expression or a code fragment.
package com.intellij.xdebugger.evaluation;

public enum EvaluationMode {
  EXPRESSION, CODE_FRAGMENT
}
