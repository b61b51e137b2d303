/*
 * Debugger path fixer that claims only WSL2 share paths and rewrites them into backslash UNC form
 * through PhpWslPathHelpers.
 */
package com.jetbrains.php.remote.wsl.mapping;

import com.jetbrains.php.debug.mapping.PhpLocalPathFixer;

import org.jetbrains.annotations.NotNull;

public class PhpWsl2LocalPathFixer extends PhpLocalPathFixer {
  @Override
  public boolean isApplicable(@NotNull String path) {
    return PhpWslPathHelpers.isWsl2Path(path);
  }

  @NotNull
  @Override
  public String toLocalPath(@NotNull String path) {
    // Since isApplicable gates this, the input is expected to pass isWsl2Path; other paths would
    // come back unchanged.
    String localWsl2Path = PhpWslPathHelpers.toLocalWsl2Path(path);
    return localWsl2Path;
  }

}
