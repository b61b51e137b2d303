/*
 * Strategy for suggesting namespaces for a directory; a result may be null.
 */
package com.jetbrains.php.roots;

import com.intellij.psi.PsiDirectory;
import com.intellij.util.SmartList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PhpNamespaceProvider {
  /**
   * A single empty string stands for the global namespace.
   */
  List<String> GLOBAL_NAMESPACE = new SmartList<>("");

  List<String> suggestNamespaces(@NotNull PsiDirectory directory);
}
