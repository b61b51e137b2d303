/*
 * Fallback provider that returns only the global namespace for any directory. It is exposed as a
 * single shared instance behind a private constructor.
 */
package com.jetbrains.php.roots;

import com.intellij.psi.PsiDirectory;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PhpGlobalNamespaceProvider implements PhpNamespaceProvider {

  public static final PhpNamespaceProvider INSTANCE = new PhpGlobalNamespaceProvider();

  private PhpGlobalNamespaceProvider() {
  }

  @Override
  public List<String> suggestNamespaces(@NotNull PsiDirectory directory) {
    return GLOBAL_NAMESPACE;
  }
}
