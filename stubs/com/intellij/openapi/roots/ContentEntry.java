// Stand-in for the IDE platform's ContentEntry: a content root of a module with its source and excluded folders.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.model.JpsElement;
import org.jetbrains.jps.model.java.JavaSourceRootProperties;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

import java.util.ArrayList;
import java.util.List;

public class ContentEntry {
  private final String myUrl;
  private final List<SourceFolder> mySourceFolders = new ArrayList<>();
  private final List<ExcludeFolder> myExcludeFolders = new ArrayList<>();

  public ContentEntry(@NotNull String url) { myUrl = url; }

  /** A copy with the same folders, for a modifiable model. */
  ContentEntry copy() {
    ContentEntry copy = new ContentEntry(myUrl);
    for (SourceFolder folder : mySourceFolders) {
      copy.mySourceFolders.add(new SourceFolder(copy, folder.getUrl(), folder.isTestSource(), folder.getPackagePrefix()));
    }
    copy.myExcludeFolders.addAll(myExcludeFolders);
    return copy;
  }

  public @Nullable VirtualFile getFile() { return VirtualFileManager.getInstance().findFileByUrl(myUrl); }

  public @NotNull String getUrl() { return myUrl; }

  public SourceFolder @NotNull [] getSourceFolders() { return mySourceFolders.toArray(new SourceFolder[0]); }

  public VirtualFile @NotNull [] getSourceFolderFiles() {
    List<VirtualFile> files = new ArrayList<>();
    for (SourceFolder folder : mySourceFolders) {
      VirtualFile file = folder.getFile();
      if (file != null) files.add(file);
    }
    return files.toArray(VirtualFile.EMPTY_ARRAY);
  }

  public @NotNull SourceFolder addSourceFolder(@NotNull VirtualFile file, boolean isTestSource) {
    return addSourceFolder(file.getUrl(), isTestSource, "");
  }

  public @NotNull SourceFolder addSourceFolder(@NotNull VirtualFile file, boolean isTestSource, @NotNull String packagePrefix) {
    return addSourceFolder(file.getUrl(), isTestSource, packagePrefix);
  }

  public @NotNull SourceFolder addSourceFolder(@NotNull String url, boolean isTestSource) { return addSourceFolder(url, isTestSource, ""); }

  public <P extends JpsElement> @NotNull SourceFolder addSourceFolder(@NotNull String url, @NotNull JpsModuleSourceRootType<P> type, @NotNull P properties) {
    String prefix = properties instanceof JavaSourceRootProperties ? ((JavaSourceRootProperties)properties).getPackagePrefix() : "";
    return addSourceFolder(url, type.isForTests(), prefix);
  }

  private SourceFolder addSourceFolder(String url, boolean isTestSource, String packagePrefix) {
    // This stub accepts any URL; the platform requires the folder to lie under this content root.
    SourceFolder folder = new SourceFolder(this, url, isTestSource, packagePrefix);
    mySourceFolders.add(folder);
    return folder;
  }

  public void removeSourceFolder(@NotNull SourceFolder folder) { mySourceFolders.remove(folder); }

  public void clearSourceFolders() { mySourceFolders.clear(); }

  public ExcludeFolder @NotNull [] getExcludeFolders() { return myExcludeFolders.toArray(new ExcludeFolder[0]); }

  public @NotNull List<String> getExcludeFolderUrls() {
    List<String> urls = new ArrayList<>();
    for (ExcludeFolder folder : myExcludeFolders) urls.add(folder.getUrl());
    return urls;
  }

  public VirtualFile @NotNull [] getExcludeFolderFiles() {
    List<VirtualFile> files = new ArrayList<>();
    for (ExcludeFolder folder : myExcludeFolders) {
      VirtualFile file = folder.getFile();
      if (file != null) files.add(file);
    }
    return files.toArray(VirtualFile.EMPTY_ARRAY);
  }

  public @NotNull ExcludeFolder addExcludeFolder(@NotNull VirtualFile file) { return addExcludeFolder(file.getUrl()); }

  public @NotNull ExcludeFolder addExcludeFolder(@NotNull String url) {
    // This is also unchecked here; the platform requires it to lie under the content root.
    ExcludeFolder folder = new ExcludeFolder(url);
    myExcludeFolders.add(folder);
    return folder;
  }

  public void removeExcludeFolder(@NotNull ExcludeFolder folder) { myExcludeFolders.remove(folder); }

  public boolean removeExcludeFolder(@NotNull String url) {
    return myExcludeFolders.removeIf(folder -> folder.getUrl().equals(url));
  }
}
