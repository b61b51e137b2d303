// Stand-in for the IDE platform's PsiStructureViewFactory: makes the structure view builder of a language's files.
package com.intellij.lang;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface PsiStructureViewFactory {
  @Nullable StructureViewBuilder getStructureViewBuilder(@NotNull PsiFile psiFile);
}
