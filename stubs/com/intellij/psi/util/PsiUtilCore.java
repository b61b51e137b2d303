// Stand-in for the IDE platform's PsiUtilCore.
package com.intellij.psi.util;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public final class PsiUtilCore {
  public static final PsiElement[] PSI_ELEMENT_ARRAY_FACTORY_EMPTY = PsiElement.EMPTY_ARRAY;

  private PsiUtilCore() { }

  public static @Nullable IElementType getElementType(@Nullable ASTNode node) {
    return node == null ? null : node.getElementType();
  }

  public static @Nullable IElementType getElementType(@Nullable PsiElement element) {
    if (element == null) return null;
    ASTNode node = element.getNode();
    return node == null ? null : node.getElementType();
  }

  public static PsiElement @NotNull [] toPsiElementArray(@NotNull Collection<? extends PsiElement> collection) {
    return collection.isEmpty() ? PsiElement.EMPTY_ARRAY : collection.toArray(PsiElement.EMPTY_ARRAY);
  }

  public static @Nullable VirtualFile getVirtualFile(@Nullable PsiElement element) {
    if (element == null || !element.isValid()) return null;
    if (element instanceof com.intellij.psi.PsiDirectory) return ((com.intellij.psi.PsiDirectory)element).getVirtualFile();
    PsiFile file = element instanceof PsiFile ? (PsiFile)element : element.getContainingFile();
    return file == null ? null : file.getOriginalFile().getVirtualFile();
  }

  /** The leaf at the offset, or the file's last leaf at its end. */
  public static @Nullable PsiElement getElementAtOffset(@Nullable PsiFile file, int offset) {
    if (file == null) return null;
    PsiElement element = file.findElementAt(offset);
    if (element == null && offset > 0 && offset >= file.getTextLength()) element = file.findElementAt(file.getTextLength() - 1);
    return element == null ? file : element;
  }

  /** The file in the template language of the file's view, or the file itself. */
  /** The language of the leaf at the offset, or of the nearest parent that has one (white space is in its parent's language); else the file's. */
  public static @NotNull com.intellij.lang.Language getLanguageAtOffset(@NotNull PsiFile file, int offset) {
    for (PsiElement element = file.findElementAt(offset); element != null; element = element.getParent()) {
      if (element.getLanguage() != com.intellij.lang.Language.ANY) return element.getLanguage();
    }
    return file.getLanguage();
  }

  public static @Nullable PsiFile getTemplateLanguageFile(@Nullable PsiElement element) {
    if (element == null) return null;
    PsiFile file = element.getContainingFile();
    if (file == null) return null;
    com.intellij.psi.FileViewProvider viewProvider = file.getViewProvider();
    PsiFile templateFile = viewProvider.getPsi(viewProvider.getBaseLanguage());
    return templateFile != null ? templateFile : file;
  }

  public static @Nullable String getName(@Nullable PsiElement element) {
    return element instanceof com.intellij.psi.PsiNamedElement ? ((com.intellij.psi.PsiNamedElement)element).getName() : null;
  }

  public static @Nullable com.intellij.psi.PsiFileSystemItem findFileSystemItem(@Nullable com.intellij.openapi.project.Project project, @Nullable VirtualFile file) {
    if (project == null || file == null || project.isDisposed() || !file.isValid()) return null;
    com.intellij.psi.PsiManager manager = com.intellij.psi.PsiManager.getInstance(project);
    return file.isDirectory() ? manager.findDirectory(file) : manager.findFile(file);
  }
}
