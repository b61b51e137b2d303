/*
 * Recognises WSL2 share paths and converts them. A path qualifies when, after any run of leading
 * slashes or backslashes, it starts with exactly "wsl$" (case-sensitive). Any other path is
 * returned unchanged by both converters.
 */
package com.jetbrains.php.remote.wsl.mapping;

import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

//basically WSL2 path is just an UNC path
public class PhpWslPathHelpers {
  public static boolean isWsl2Path(@NotNull String localPath) {
    if (localPath.isEmpty()) {
      return false;
    }
    int firstNotSlash = findFirstNotSlash(localPath);
    // No non-slash character (-1) or fewer than four characters after the slashes means no match.
    if (firstNotSlash < 0 || firstNotSlash + 4 > localPath.length()) {
      return false;
    }
    // E.g. "\\wsl$\Ubuntu" has its first non-slash at index 2, giving "wsl$".
    String wslPrefix = localPath.substring(firstNotSlash, firstNotSlash + 4);
    return "wsl$".equals(wslPrefix);
  }

  private static int findFirstNotSlash(String localPath) {
    return StringUtil.findFirst(localPath, first -> !isSlash(first));
  }

  private static boolean isSlash(char first) {
    return (first == '/' || first == '\\');
  }

  public static String toLocalWsl2Path(@NotNull String localPath) {
    if (!PhpWslPathHelpers.isWsl2Path(localPath)) {
      return localPath;
    }
    localPath = trimLeadingSlashes(localPath);
    // E.g. "//wsl$/Ubuntu/x" becomes "\\wsl$\Ubuntu\x".
    return "\\\\" + FileUtilRt.toSystemDependentName(localPath, '\\');
  }

  @NotNull
  private static String trimLeadingSlashes(@NotNull String localPath) {
    int firstNotSlash = findFirstNotSlash(localPath);
    if (firstNotSlash > 0) {
      localPath = localPath.substring(firstNotSlash);
    }
    // A string made only of slashes becomes empty.
    return firstNotSlash < 0 ? "" : localPath;
  }

  public static String toRemoteWsl2PathWithoutPrefix(@NotNull String localPath) {
    if (!PhpWslPathHelpers.isWsl2Path(localPath)) {
      return localPath;
    }
    localPath = trimLeadingSlashes(localPath);
    localPath = FileUtilRt.toSystemIndependentName(localPath);
    localPath = StringUtil.trimStart(localPath, "wsl$/");
    int nextSlash = localPath.indexOf("/");
    // With no slash after the distribution name, as in "\\wsl$\Ubuntu", the result is empty.
    if (nextSlash < 0) {
      localPath = "";
    }
    else {
      localPath = localPath.substring(nextSlash);
    }
    return localPath;
  }
}
