/*
 * Suggests completions for the last space-separated token of a typed command line. The token's
 * directory part is resolved as an absolute local path or relative to the given file, and each
 * child whose name contains the trailing fragment is added to result as the whole line with that
 * token replaced. A bare Windows drive like "C:" instead yields only "C:/" when that root exists.
 */
package com.jetbrains.php.framework.completion;

import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.OSAgnosticPathUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FrameworkPathCompletionUtil {
  public static void addPathCompletionVariants(@NotNull String text,
                                               @NotNull VirtualFile vFile,
                                               @NotNull List<String> result) {
    String providedPath = StringUtil.trimStart(getPathPrefix(text), "\"");
    String providedPathPrefix = getProvidedPartOfPath(providedPath);
    // An empty directory part means no separator was typed, so a two-character drive such as "C:"
    // is the only case completed to its root.
    if (providedPathPrefix.isEmpty() && SystemInfo.isWindows && isWindowsRootString(providedPath)) {
      String filePath = providedPath + "/";
      final VirtualFile file = LocalFileSystem.getInstance().findFileByPath(filePath);
      if (file != null) {
        result.add(StringUtil.substringBeforeLast(text, getPathPrefix(text)) + getQuotedPath(filePath));
        return;
      }
    }
    providedPathPrefix = FileUtil.toSystemIndependentName(providedPathPrefix);
    VirtualFile sourceFile = null;
    if (FileUtil.isAbsolute(providedPathPrefix)) {
      sourceFile = LocalFileSystem.getInstance().findFileByPath(providedPathPrefix);
    }
    else {
      sourceFile = vFile.findFileByRelativePath(providedPathPrefix);
    }
    if (sourceFile != null && sourceFile.isDirectory()) {
      VirtualFile[] children = sourceFile.getChildren();
      String completionPrefix = getPrefixForCompletion(providedPath);
      String referenceText = getPathPrefix(text);
      String textPrefix = StringUtil.substringBeforeLast(text, referenceText);
      // Example: text "run dir/sr" gives reference "dir/sr", fragment "sr", line prefix "run " and
      // kept path "dir/", so child "src" becomes "run dir/src".
      String completionTextPrefix = StringUtil.substringBeforeLast(referenceText, completionPrefix);
      for (final VirtualFile child : children) {
        String name = child.getName();
        // Matching is by substring anywhere in the name, not by prefix, and an empty fragment
        // matches every child.
        if (name.contains(completionPrefix)) {
          result.add(textPrefix + getQuotedPath(completionTextPrefix + name));
        }
      }
    }
  }

  @NotNull
  private static String getQuotedPath(@NotNull String path) {
    // A reference that kept its opening quote is not wrapped again.
    if (path.contains(" ") && !path.startsWith("\"")) {
      return "\"" + path + "\"";
    }
    return path;
  }

  private static boolean isWindowsRootString(String string) {
    return string.length() == 2 && OSAgnosticPathUtil.startsWithWindowsDrive(string);
  }

  private static String getProvidedPartOfPath(String providedPath) {
    // With no separator prefixEnd is -1 and the result is empty; for a/b\c it is a/b\.
    int prefixEnd = Math.max(providedPath.lastIndexOf("/"), providedPath.lastIndexOf("\\"));
    return providedPath.substring(0, prefixEnd + 1);
  }

  @NotNull
  private static String getPathPrefix(@NotNull String text) {
    // A trailing space means a new token has started, so the prefix is empty.
    if (text.endsWith(" ")) return "";
    List<String> strings = StringUtil.splitHonorQuotes(text, ' ');
    if (strings.isEmpty()) return "";
    return strings.get(strings.size() - 1);
  }

  private static String getPrefixForCompletion(String providedPath) {
    int prefixEnd = Math.max(providedPath.lastIndexOf("/"), providedPath.lastIndexOf("\\"));
    // A separator-free token ending in "=", such as "--dir=", completes after the "=", giving an
    // empty fragment that matches every child.
    if (prefixEnd == -1 && providedPath.length() > 1 && providedPath.lastIndexOf("=") == providedPath.length() - 1) {
      prefixEnd = providedPath.lastIndexOf("=");
    }
    return prefixEnd != -1 ? providedPath.substring(prefixEnd + 1) : providedPath;
  }
}
