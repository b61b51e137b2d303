// Stand-in for the IDE platform's PsiDirectoryImpl: a folder of the local file system seen through the PSI.
package com.intellij.psi.impl.file;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.FakePsiElement;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

public class PsiDirectoryImpl extends FakePsiElement implements PsiDirectory {
  private final PsiManager myManager;
  private final VirtualFile myFile;

  public PsiDirectoryImpl(@NotNull PsiManager manager, @NotNull VirtualFile file) {
    myManager = manager;
    myFile = file;
  }

  @Override public @NotNull VirtualFile getVirtualFile() { return myFile; }
  @Override public @NotNull String getName() { return myFile.getName(); }
  @Override public PsiDirectory getParent() { return getParentDirectory(); }
  @Override public @NotNull Project getProject() { return myManager.getProject(); }
  @Override public @NotNull Language getLanguage() { return Language.ANY; }
  @Override public PsiManager getManager() { return myManager; }
  @Override public PsiFile getContainingFile() { return null; }
  @Override public boolean isValid() { return myFile.isValid(); }
  /**
   * This stub always says true, while the platform says false for a folder of a non-physical file
   * system.
   */
  @Override public boolean isPhysical() { return true; }

  @Override
  public @Nullable PsiDirectory getParentDirectory() {
    VirtualFile parent = myFile.getParent();
    return parent == null ? null : myManager.findDirectory(parent);
  }

  @Override
  public @Nullable PsiFile findFile(@NotNull String name) {
    VirtualFile child = myFile.findChild(name);
    return child == null || child.isDirectory() ? null : myManager.findFile(child);
  }

  /** A file is added as a new file of the folder with the file's name and text; returns the added file. */
  @Override
  public PsiElement add(@NotNull PsiElement element) throws IncorrectOperationException {
    if (!(element instanceof PsiFile file)) throw new IncorrectOperationException("only a file can be added to a folder: " + element);
    try {
      VirtualFile child = myFile.createChildData(this, file.getName());
      VfsUtil.saveText(child, file.getText());
      PsiFile added = myManager.findFile(child);
      if (added == null) throw new IncorrectOperationException("cannot find the added file " + child.getPath());
      return added;
    }
    catch (IOException e) {
      throw new IncorrectOperationException(e.getMessage());
    }
  }

  @Override
  public boolean isEquivalentTo(PsiElement another) {
    return another instanceof PsiDirectory && myFile.equals(((PsiDirectory)another).getVirtualFile());
  }

  @Override
  public String toString() { return "PsiDirectory:" + myFile.getPath(); }
}
