// Stand-in for the IDE platform's XEvaluationCallbackBase: an evaluation callback that needs no more than the two results.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;

public abstract class XEvaluationCallbackBase implements XDebuggerEvaluator.XEvaluationCallback {
}
