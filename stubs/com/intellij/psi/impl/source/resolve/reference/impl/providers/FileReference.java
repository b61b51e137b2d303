// Stand-in for the IDE platform's FileReference: one segment of a file path written in an element, resolved against the set's base folders.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.ResolveResult;
import java.util.ArrayList;
import java.util.List;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileReference implements com.intellij.psi.PsiPolyVariantReference {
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

  /** The first file or folder the segment names, below the base folders in their order. */
  @Override
  public @Nullable PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length > 0 ? results[0].getElement() : null;
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    PsiFile containingFile = getElement().getContainingFile();
    return containingFile == null ? ResolveResult.EMPTY_ARRAY : innerResolve(mySet.isCaseSensitive(), containingFile);
  }

  /** The files or folders this segment names below each base folder of the set (names compared as asked). */
  protected ResolveResult @NotNull [] innerResolve(boolean caseSensitive, @NotNull PsiFile containingFile) {
    List<ResolveResult> results = new ArrayList<>();
    PsiManager manager = PsiManager.getInstance(getElement().getProject());
    for (VirtualFile base : mySet.getBaseFolders()) {
      VirtualFile current = base;
      for (int i = 0; i <= myIndex && current != null; i++) {
        String name = mySet.getReference(i).getCanonicalText();
        current = name.equals("..") ? current.getParent() : name.equals(".") || name.isEmpty() ? current : findChild(current, name, caseSensitive);
      }
      if (current == null) continue;
      PsiElement item = current.isDirectory() ? manager.findDirectory(current) : manager.findFile(current);
      if (item != null && results.stream().noneMatch(r -> r.getElement() == item)) results.add(new PsiElementResolveResult(item));
    }
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  private static @Nullable VirtualFile findChild(@NotNull VirtualFile folder, @NotNull String name, boolean caseSensitive) {
    VirtualFile child = folder.findChild(name);
    if (child != null || caseSensitive) return child;
    for (VirtualFile candidate : folder.getChildren()) {
      if (candidate.getName().equalsIgnoreCase(name)) return candidate;
    }
    return null;
  }

  /** The message for a segment that names nothing. */
  public @NotNull String getUnresolvedMessagePattern() { return "Cannot resolve file '" + getCanonicalText() + "'"; }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    return rename(newElementName);
  }

  /** Writes the new name over this segment's text in the element. */
  protected PsiElement rename(String newName) throws IncorrectOperationException {
    return com.intellij.psi.ElementManipulators.handleContentChange(getElement(), getRangeInElement(), newName);
  }

  /** The files and folders this segment may name, as completion items. */
  @Override
  public Object @NotNull [] getVariants() {
    List<Object> variants = new ArrayList<>();
    List<VirtualFile> folders = new ArrayList<>();
    if (myIndex == 0) {
      folders.addAll(mySet.getBaseFolders());
    }
    else {
      VirtualFile previous = mySet.getReference(myIndex - 1).resolveFile();
      if (previous != null) folders.add(previous);
    }
    PsiManager manager = PsiManager.getInstance(getElement().getProject());
    com.intellij.openapi.util.Condition<com.intellij.psi.PsiFileSystemItem> filter = mySet.getReferenceCompletionFilter();
    for (VirtualFile folder : folders) {
      if (!folder.isDirectory()) continue;
      for (VirtualFile child : folder.getChildren()) {
        com.intellij.psi.PsiFileSystemItem item = child.isDirectory() ? manager.findDirectory(child) : manager.findFile(child);
        if (item != null && filter.value(item)) variants.add(createLookupItem(item));
      }
    }
    return variants.toArray();
  }

  /** The completion item for a file or folder; the element itself by default. */
  protected Object createLookupItem(PsiElement candidate) { return candidate; }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    // This stub always refuses; the platform's FileReference rewrites the path text so that it
    // points at the given element.
    throw new IncorrectOperationException("file references cannot be rebound here");
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    return element.getManager().areElementsEquivalent(resolve(), element);
  }

  @Override
  public boolean isSoft() { return mySet.isSoft(); }

  /** The path part this reference stands for. */
  public @NotNull String getText() { return myText; }

  /** The name of the file to create when the reference resolves to nothing. */
  public @NotNull String getFileNameToCreate() { return myText; }
}
