// Stand-in for the IDE platform's SimpleDiffVirtualFile: a diff request opened in an editor tab.
package com.intellij.diff.editor;

import com.intellij.diff.requests.DiffRequest;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public class SimpleDiffVirtualFile extends LightVirtualFile {
  private final DiffRequest myRequest;

  public SimpleDiffVirtualFile(@NotNull DiffRequest request) {
    super(Objects.requireNonNullElse(request.getTitle(), "Diff"));
    myRequest = request;
  }

  public @NotNull DiffRequest getRequest() { return myRequest; }
}
