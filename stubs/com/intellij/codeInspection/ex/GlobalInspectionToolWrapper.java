// Stand-in for the IDE platform's GlobalInspectionToolWrapper: a global inspection as a profile holds it.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.GlobalInspectionTool;
import com.intellij.codeInspection.InspectionEP;
import org.jetbrains.annotations.NotNull;

public class GlobalInspectionToolWrapper extends InspectionToolWrapper<GlobalInspectionTool, InspectionEP> {
  public GlobalInspectionToolWrapper(@NotNull InspectionEP ep) { super(ep); }

  public GlobalInspectionToolWrapper(@NotNull GlobalInspectionTool tool) { super(tool); }
}
