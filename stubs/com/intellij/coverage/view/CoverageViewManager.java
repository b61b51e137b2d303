// Stand-in for the IDE platform's CoverageViewManager: the coverage tool window's state.
package com.intellij.coverage.view;

public class CoverageViewManager {
  /** What the coverage view shows (flattened packages, hidden fully covered files). */
  public static class StateBean {
    public boolean myFlattenPackages;
    public boolean myHideFullyCovered;
  }
}
