// Stand-in for the IDE platform's InspectionResultsView: the view that shows a global inspection run's results.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.ex.GlobalInspectionContextImpl;
import com.intellij.openapi.actionSystem.DataKey;
import org.jetbrains.annotations.NotNull;

public class InspectionResultsView {
  public static final DataKey<InspectionResultsView> DATA_KEY = DataKey.create("inspectionView");

  private final GlobalInspectionContextImpl myContext;
  private final InspectionTree myTree = new InspectionTree();

  public InspectionResultsView(@NotNull GlobalInspectionContextImpl context) { myContext = context; }

  public @NotNull InspectionTree getTree() { return myTree; }

  public @NotNull GlobalInspectionContextImpl getGlobalInspectionContext() { return myContext; }

  /**
   * Always false in this stub; the platform's view reports true once it is disposed.
   */
  public boolean isDisposed() { return false; }
}
