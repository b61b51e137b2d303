// Stand-in for the IDE platform's FacetValidatorsManager: runs a panel's registered checks.
package com.intellij.facet.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.*;

public interface FacetValidatorsManager {
  void registerValidator(@NotNull FacetEditorValidator validator, JComponent... componentsToWatch);

  void validate();
}
