// Stand-in for the IDE platform's ExcludeFolder: a folder of a content entry that is left out of the project.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExcludeFolder {
  private final String myUrl;

  public ExcludeFolder(@NotNull String url) { myUrl = url; }

  public @NotNull String getUrl() { return myUrl; }

  public @Nullable VirtualFile getFile() { return VirtualFileManager.getInstance().findFileByUrl(myUrl); }
}
