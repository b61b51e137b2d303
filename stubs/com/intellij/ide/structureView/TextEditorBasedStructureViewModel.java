// Stand-in for the IDE platform's TextEditorBasedStructureViewModel: a structure model of a file shown in an editor, finding the element at the caret.
package com.intellij.ide.structureView;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextEditorBasedStructureViewModel implements StructureViewModel {
  private final Editor myEditor;
  private final PsiFile myFile;

  protected TextEditorBasedStructureViewModel(@NotNull PsiFile psiFile) {
    this(null, psiFile);
  }

  protected TextEditorBasedStructureViewModel(@Nullable Editor editor, @Nullable PsiFile file) {
    myEditor = editor;
    myFile = file;
  }

  protected PsiFile getPsiFile() { return myFile; }

  public @Nullable Editor getEditor() { return myEditor; }

  /** The innermost element of a suitable class holding the caret. */
  @Override
  public @Nullable Object getCurrentEditorElement() {
    if (myEditor == null) return null;
    PsiFile file = getPsiFile();
    if (file == null) return null;
    PsiElement element = file.findElementAt(myEditor.getCaretModel().getOffset());
    while (element != null && !(element instanceof PsiFile)) {
      if (isSuitable(element)) return element;
      element = element.getParent();
    }
    return null;
  }

  protected boolean isSuitable(PsiElement element) {
    if (element == null) return false;
    for (Class<?> suitableClass : getSuitableClasses()) {
      if (suitableClass.isInstance(element)) return true;
    }
    return false;
  }

  protected Class @NotNull [] getSuitableClasses() { return new Class[0]; }
}
