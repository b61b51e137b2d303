// Stand-in for the IDE platform's PsiManager: gives the PSI of the project's files, built once per file and kept.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class PsiManager extends UserDataHolderBase {
  private static final Map<Project, PsiManager> ourManagers = new WeakHashMap<>();

  private final Project myProject;
  private final Map<VirtualFile, FileViewProvider> myProviders = new ConcurrentHashMap<>();

  protected PsiManager(@NotNull Project project) { myProject = project; }

  public static @NotNull PsiManager getInstance(@NotNull Project project) {
    synchronized (ourManagers) {
      return ourManagers.computeIfAbsent(project, PsiManager::new);
    }
  }

  public @NotNull Project getProject() { return myProject; }

  public @Nullable PsiFile findFile(@NotNull VirtualFile file) {
    if (file.isDirectory() || !file.isValid()) return null;
    FileViewProvider provider = findViewProvider(file);
    return provider == null ? null : provider.getPsi(provider.getBaseLanguage());
  }

  /** The PSI of a folder, or null for a file. */
  public @Nullable PsiDirectory findDirectory(@NotNull VirtualFile file) {
    // This stub makes a new directory object on every call; the platform keeps one per folder.
    return file.isDirectory() && file.isValid() ? new com.intellij.psi.impl.file.PsiDirectoryImpl(this, file) : null;
  }

  public @Nullable FileViewProvider findViewProvider(@NotNull VirtualFile file) {
    if (file.isDirectory()) return null;
    FileViewProvider cached = myProviders.get(file);
    // A changed stamp brings a new provider with new PSI in this stub; the platform keeps the
    // file's provider and reparses.
    if (cached != null && cached.getModificationStamp() == file.getModificationStamp()) return cached;
    FileType type = FileTypeManager.getInstance().getFileTypeByFile(file);
    if (!(type instanceof LanguageFileType)) return null;
    com.intellij.lang.Language language = ((LanguageFileType)type).getLanguage();
    FileViewProviderFactory factory = com.intellij.lang.LanguageFileViewProviders.INSTANCE.forLanguage(language);
    FileViewProvider provider = factory != null ? factory.createFileViewProvider(file, language, this, true)
                                                : new SingleRootFileViewProvider(this, file, language);
    myProviders.put(file, provider);
    return provider;
  }

  public boolean areElementsEquivalent(@Nullable PsiElement element1, @Nullable PsiElement element2) {
    if (element1 == element2) return true;
    return element1 != null && element2 != null && (element1.isEquivalentTo(element2) || element2.isEquivalentTo(element1));
  }

  /** Forgets the PSI of all files, so that it is built again from their current text. */
  public void dropPsiCaches() { myProviders.clear(); }

  public boolean isDisposed() { return myProject.isDisposed(); }

  /** Whether the element's file lies in the project's content. */
  public boolean isInProject(@NotNull PsiElement element) {
    PsiFile file = element instanceof PsiFile ? (PsiFile)element : element.getContainingFile();
    VirtualFile virtualFile = file == null ? (element instanceof PsiDirectory ? ((PsiDirectory)element).getVirtualFile() : null) : file.getVirtualFile();
    return virtualFile != null && com.intellij.openapi.roots.ProjectFileIndex.getInstance(myProject).isInContent(virtualFile);
  }
}
