// Stand-in for the IDE platform's TreeBasedStructureViewBuilder: a structure view built from a structure model.
package com.intellij.ide.structureView;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TreeBasedStructureViewBuilder implements StructureViewBuilder {
  public abstract @NotNull StructureViewModel createStructureViewModel(@Nullable Editor editor);

  public boolean isRootNodeShown() { return true; }
}
