// Stand-in for the IDE platform's ElementDescriptionLocation: a place an element is described in (usage view, refactoring messages...),
// with the description used when no provider gives one.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public abstract class ElementDescriptionLocation {
  public abstract @Nullable ElementDescriptionProvider getDefaultProvider();
}
