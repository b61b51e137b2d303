// Stand-in for the IDE platform's FileReference: one segment of a file path written in an element, resolved against the set's base folders.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileReference implements PsiReference {
  private final FileReferenceSet mySet;
  private final TextRange myRange;
  private final int myIndex;
  private final String myText;

  public FileReference(@NotNull FileReferenceSet set, @NotNull TextRange range, int index, @NotNull String text) {
    mySet = set;
    myRange = range;
    myIndex = index;
    myText = text;
  }

  public int getIndex() { return myIndex; }

  public @NotNull FileReferenceSet getFileReferenceSet() { return mySet; }

  @Override public @NotNull PsiElement getElement() { return mySet.getElement(); }
  @Override public @NotNull TextRange getRangeInElement() { return myRange; }
  @Override public @NotNull String getCanonicalText() { return myText; }

  /** The file or folder this segment names, looked up below each base folder of the set. */
  public @Nullable VirtualFile resolveFile() {
    for (VirtualFile base : mySet.getBaseFolders()) {
      VirtualFile current = base;
      for (int i = 0; i <= myIndex && current != null; i++) {
        String name = mySet.getReference(i).getCanonicalText();
        current = name.equals("..") ? current.getParent() : name.equals(".") ? current : current.findChild(name);
      }
      if (current != null) return current;
    }
    return null;
  }

  @Override
  public @Nullable PsiElement resolve() {
    VirtualFile file = resolveFile();
    return file == null || file.isDirectory() ? null : PsiManager.getInstance(getElement().getProject()).findFile(file);
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    throw new IncorrectOperationException("file references cannot be renamed here");
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    throw new IncorrectOperationException("file references cannot be rebound here");
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    return element.getManager().areElementsEquivalent(resolve(), element);
  }

  @Override
  public boolean isSoft() { return mySet.isSoft(); }
}
