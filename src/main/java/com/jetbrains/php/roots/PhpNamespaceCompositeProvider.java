/*
 * Combines the PSR-based, file-based and global providers in that order. It returns their
 * suggestions without duplicates, each kept at its first position.
 */
package com.jetbrains.php.roots;

import com.intellij.psi.PsiDirectory;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PhpNamespaceCompositeProvider implements PhpNamespaceProvider {

  public static final PhpNamespaceProvider INSTANCE = new PhpNamespaceCompositeProvider();

  private final List<PhpNamespaceProvider> myProviders = new ArrayList<>();

  /**
   * This order ranks the suggestions: PSR-derived names first, declared names next, and the global
   * "" last.
   */
  private PhpNamespaceCompositeProvider() {
    myProviders.add(PhpNamespaceByPsrProvider.INSTANCE);
    myProviders.add(PhpNamespaceByFilesProvider.INSTANCE);
    myProviders.add(PhpGlobalNamespaceProvider.INSTANCE);
  }

  @Override
  public List<String> suggestNamespaces(@NotNull PsiDirectory directory) {
    List<String> suggestions = new ArrayList<>();
    for (PhpNamespaceProvider provider : myProviders) {
      List<String> namespaces = provider.suggestNamespaces(directory);
      // A null from a provider, such as the file provider finding no PHP file, contributes
      // nothing.
      if (namespaces != null) {
        for (String namespace : namespaces) {
          // If two providers suggest the same name, it keeps the position from the earlier
          // provider.
          if (!suggestions.contains(namespace)) {
            suggestions.add(namespace);
          }
        }
      }
    }
    return suggestions;
  }
}
