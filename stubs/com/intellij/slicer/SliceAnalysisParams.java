// Stand-in for the IDE platform's SliceAnalysisParams: what a data-flow slice looks for (direction, scope, dereferences, value filter).
package com.intellij.slicer;

import com.intellij.analysis.AnalysisScope;
import org.jetbrains.annotations.NotNull;

public class SliceAnalysisParams {
  /** true: where does the value come from; false: where does it go. */
  public boolean dataFlowToThis = true;
  public boolean showInstanceDereferences = true;
  public AnalysisScope scope;
  public String valueFilter;

  public SliceAnalysisParams() {
  }

  public SliceAnalysisParams(@NotNull SliceAnalysisParams params) {
    dataFlowToThis = params.dataFlowToThis;
    showInstanceDereferences = params.showInstanceDereferences;
    scope = params.scope;
    valueFilter = params.valueFilter;
  }
}
