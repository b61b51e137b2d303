package com.jetbrains.php.debug.mapping;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class PhpLocalPathFixer {
  private static final ExtensionPointName<PhpLocalPathFixer> EP_NAME = ExtensionPointName.create("com.jetbrains.php.debug.mapping.localPathFixer");

  public abstract boolean isApplicable(@NotNull String samplePath);

  public abstract @NotNull String toLocalPath(@NotNull String samplePath);

  private static @NotNull List<PhpLocalPathFixer> getPathFixers() {
    return EP_NAME.getExtensionList();
  }

  public static @NotNull String fixLocalPath(@NotNull String localPath) {
    // The first fixer in extension order whose isApplicable accepts the path does the rewrite. If
    // none applies, the path is returned unchanged.
    PhpLocalPathFixer fixer = ContainerUtil.find(getPathFixers(), pathFixer -> pathFixer.isApplicable(localPath));
    return fixer == null ? localPath : fixer.toLocalPath(localPath);
  }
}
