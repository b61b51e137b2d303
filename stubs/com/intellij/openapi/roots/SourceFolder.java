// Stand-in for the IDE platform's SourceFolder: a source root inside a content entry, with its namespace prefix.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SourceFolder {
  private final ContentEntry myContentEntry;
  private final String myUrl;
  private final boolean myTestSource;
  private String myPackagePrefix;

  public SourceFolder(@NotNull ContentEntry contentEntry, @NotNull String url, boolean testSource, @NotNull String packagePrefix) {
    myContentEntry = contentEntry;
    myUrl = url;
    myTestSource = testSource;
    myPackagePrefix = packagePrefix;
  }

  public @Nullable VirtualFile getFile() { return VirtualFileManager.getInstance().findFileByUrl(myUrl); }

  public @NotNull String getUrl() { return myUrl; }

  public boolean isTestSource() { return myTestSource; }

  public @NotNull String getPackagePrefix() { return myPackagePrefix; }

  public void setPackagePrefix(@NotNull String packagePrefix) { myPackagePrefix = packagePrefix; }

  public @NotNull ContentEntry getContentEntry() { return myContentEntry; }
}
