// Stand-in for the IDE platform's AnalysisUIOptions: how analysis results are shown.
package com.intellij.analysis;

public class AnalysisUIOptions {
  public boolean SHOW_STRUCTURE = false;
  public boolean FILTER_RESOLVED_ITEMS = true;
  public boolean GROUP_BY_SEVERITY = false;
  public boolean AUTOSCROLL_TO_SOURCE = false;
}
