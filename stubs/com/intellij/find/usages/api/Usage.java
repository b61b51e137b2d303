// Stand-in for the IDE platform's Usage (find usages API): a found usage of a search target.
package com.intellij.find.usages.api;

import com.intellij.model.Pointer;
import org.jetbrains.annotations.NotNull;

public interface Usage {
  @NotNull Pointer<? extends Usage> createPointer();

  /** Whether the usage is a declaration of the target. */
  boolean getDeclaration();
}
