// Stand-in for the IDE platform's ProximityWeigher: an extension (weigher key "proximity") saying how close an element is to the caret; closer first.
package com.intellij.psi.util.proximity;

import com.intellij.psi.PsiElement;
import com.intellij.psi.Weigher;
import com.intellij.psi.util.ProximityLocation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ProximityWeigher extends Weigher<PsiElement, ProximityLocation> {
  @Override
  public abstract @Nullable Comparable weigh(@NotNull PsiElement element, @NotNull ProximityLocation location);
}
