// Stand-in for the diagram plug-in's DiagramCategory: a named kind of node item (fields, methods, ...).
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Supplier;

public class DiagramCategory {
  private final Supplier<String> myName;
  private final Icon myIcon;

  public DiagramCategory(@NotNull Supplier<String> name, @Nullable Icon icon) {
    myName = name;
    myIcon = icon;
  }

  public @NotNull String getName() { return myName.get(); }

  public @Nullable Icon getIcon() { return myIcon; }
}
