// Stand-in for the IDE platform's LocalInspectionToolWrapper: a local inspection as a profile holds it.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.codeInspection.LocalInspectionTool;
import org.jetbrains.annotations.NotNull;

public class LocalInspectionToolWrapper extends InspectionToolWrapper<LocalInspectionTool, LocalInspectionEP> {
  public LocalInspectionToolWrapper(@NotNull LocalInspectionEP ep) { super(ep); }

  public LocalInspectionToolWrapper(@NotNull LocalInspectionTool tool) { super(tool); }
}
