/*
 * Suggests the namespace declared in a directory's PHP files, judged by the first PHP file found.
 * When the directory holds no PHP file at all, it returns null.
 */
package com.jetbrains.php.roots;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.util.SmartList;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PhpNamespaceByFilesProvider implements PhpNamespaceProvider {

  public static final PhpNamespaceProvider INSTANCE = new PhpNamespaceByFilesProvider();

  private PhpNamespaceByFilesProvider() {
  }

  @Override
  public List<String> suggestNamespaces(@NotNull PsiDirectory directory) {
    // Only the first PhpFile decides the result; non-PHP files are skipped and later PHP files are
    // never looked at.
    for (PsiFile file : directory.getFiles()) {
      if (file instanceof PhpFile) {
        List<PhpNamespace> namespaces = PhpCodeInsightUtil.collectNamespaces(file);
        // A PHP file with no namespace declaration belongs to the global namespace.
        if (namespaces.isEmpty()) {
          return GLOBAL_NAMESPACE;
        }
        PhpNamespace namespace = namespaces.get(0);
        String fqn = namespace.getFQN();

        return fqn == null ? GLOBAL_NAMESPACE : new SmartList<>(PhpLangUtil.toPresentableFQN(fqn));
      }
    }
    // Null, rather than an empty list, means "no PHP file here", and the composite provider skips
    // it.
    return null;
  }
}
