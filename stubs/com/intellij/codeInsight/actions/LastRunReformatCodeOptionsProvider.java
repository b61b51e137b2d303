// Stand-in for the IDE platform's LastRunReformatCodeOptionsProvider: the reformat-code options chosen last time, kept in the properties.
package com.intellij.codeInsight.actions;

import com.intellij.ide.util.PropertiesComponent;
import org.jetbrains.annotations.NotNull;

public class LastRunReformatCodeOptionsProvider {
  private static final String OPTIMIZE_IMPORTS_KEY = "LayoutCode.optimizeImports";
  private static final String REARRANGE_ENTRIES_KEY = "LayoutCode.rearrangeEntries";

  private final PropertiesComponent myProperties;

  public LastRunReformatCodeOptionsProvider(@NotNull PropertiesComponent properties) {
    myProperties = properties;
  }

  public boolean getLastOptimizeImports() {
    return myProperties.getBoolean(OPTIMIZE_IMPORTS_KEY, false);
  }

  public void saveOptimizeImportsState(boolean optimizeImports) {
    myProperties.setValue(OPTIMIZE_IMPORTS_KEY, Boolean.toString(optimizeImports));
  }

  public boolean getLastRearrangeCode() {
    return myProperties.getBoolean(REARRANGE_ENTRIES_KEY, false);
  }
}
