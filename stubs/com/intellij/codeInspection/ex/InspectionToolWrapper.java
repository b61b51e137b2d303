// Stand-in for the IDE platform's InspectionToolWrapper: an inspection as a profile holds it, made from its registration when first needed.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.InspectionEP;
import com.intellij.codeInspection.InspectionProfileEntry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class InspectionToolWrapper<T extends InspectionProfileEntry, E extends InspectionEP> {
  protected final E myEP;
  protected T myTool;

  protected InspectionToolWrapper(@NotNull E ep) { myEP = ep; }

  protected InspectionToolWrapper(@NotNull T tool) {
    myEP = null;
    myTool = tool;
  }

  @SuppressWarnings("unchecked")
  public @NotNull T getTool() {
    if (myTool == null) myTool = (T)myEP.instantiateTool();
    return myTool;
  }

  public @Nullable E getExtension() { return myEP; }

  public @NotNull String getShortName() { return myEP != null ? myEP.getShortName() : getTool().getShortName(); }

  public @NotNull String getDisplayName() {
    String name = myEP != null ? myEP.getDisplayName() : null;
    return name != null ? name : getTool().getDisplayName();
  }

  public @NotNull String getGroupDisplayName() {
    String name = myEP != null ? myEP.getGroupDisplayName() : null;
    return name != null ? name : getTool().getGroupDisplayName();
  }

  public boolean isEnabledByDefault() { return myEP != null ? myEP.enabledByDefault : getTool().isEnabledByDefault(); }

  public @Nullable String getLanguage() { return myEP != null ? myEP.language : null; }

  public void initialize(@NotNull com.intellij.codeInspection.GlobalInspectionContext context) { }

  @Override
  public String toString() { return getShortName(); }
}
