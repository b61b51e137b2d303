// Stand-in for the IDE platform's ElementDescriptionProvider: describes elements for a location (elementDescriptionProvider extensions).
package com.intellij.psi;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ElementDescriptionProvider {
  ExtensionPointName<ElementDescriptionProvider> EP_NAME = ExtensionPointName.create("com.intellij.elementDescriptionProvider");

  @Nullable String getElementDescription(@NotNull PsiElement element, @NotNull ElementDescriptionLocation location);
}
