// Stand-in for the IDE platform's StructureViewModelBase: a structure model of a file with a given root element.
package com.intellij.ide.structureView;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StructureViewModelBase extends TextEditorBasedStructureViewModel {
  private final StructureViewTreeElement myRoot;
  private Class<?>[] mySuitableClasses = new Class[0];

  public StructureViewModelBase(@NotNull PsiFile psiFile, @Nullable Editor editor, @NotNull StructureViewTreeElement root) {
    super(editor, psiFile);
    myRoot = root;
  }

  public StructureViewModelBase(@NotNull PsiFile psiFile, @NotNull StructureViewTreeElement root) {
    this(psiFile, null, root);
  }

  @Override
  public @NotNull StructureViewTreeElement getRoot() { return myRoot; }

  /** The classes of the elements the view selects for the caret. */
  public @NotNull StructureViewModelBase withSuitableClasses(Class<?> @NotNull ... suitableClasses) {
    mySuitableClasses = suitableClasses;
    return this;
  }

  @Override
  protected Class @NotNull [] getSuitableClasses() { return mySuitableClasses; }
}
