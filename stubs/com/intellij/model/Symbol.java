// Stand-in for the IDE platform's Symbol: a target of references and declarations that is not necessarily a PSI element.
package com.intellij.model;

import org.jetbrains.annotations.NotNull;

public interface Symbol {
  @NotNull Pointer<? extends Symbol> createPointer();
}
