// Stand-in for the IDE platform's VcsUtil: version control helpers.
package com.intellij.vcsUtil;

import com.intellij.openapi.vcs.VcsDirectoryMapping;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class VcsUtil {
  private VcsUtil() { }

  /** The mappings with the folder mapped to the VCS (an earlier mapping of the same folder is replaced). */
  public static @NotNull List<VcsDirectoryMapping> addMapping(@NotNull List<VcsDirectoryMapping> existingMappings, @NotNull String path, @NotNull String vcs) {
    List<VcsDirectoryMapping> result = new ArrayList<>();
    for (VcsDirectoryMapping mapping : existingMappings) {
      if (!mapping.getDirectory().equals(path)) result.add(mapping);
    }
    result.add(new VcsDirectoryMapping(path, vcs));
    return result;
  }
}
