/*
 * Narrows several same-name declarations when every candidate is in the \JetBrains\PhpStorm\
 * namespace, keeping those whose file path contains "vendor".
 */
package com.jetbrains.php;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.PhpMultipleDeclarationFilter;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpStormAttributesDeclarationFilter implements PhpMultipleDeclarationFilter {
  @Override
  public <E extends PhpNamedElement> Collection<E> filter(@NotNull PsiElement point, Collection<E> elements) {
    // A single candidate, or any candidate outside that namespace, leaves the collection as it
    // was.
    if (elements.size() > 1 && ContainerUtil.all(elements, PhpStormAttributesDeclarationFilter::isPhpStormNamespace)) {
      List<E> filtered = ContainerUtil.filter(elements, PhpStormAttributesDeclarationFilter::isInsideVendorDir);
      // If no candidate sits under a vendor path, only the first element is kept, so the result is
      // never empty.
      return filtered.isEmpty() ? Collections.singleton(ContainerUtil.getFirstItem(elements)) : filtered;
    }

    return elements;
  }

  public static boolean isInsideVendorDir(@NotNull PhpNamedElement element) {
    VirtualFile vFile = element.getContainingFile().getVirtualFile();

    // A file with no virtual file counts as vendor, and the test is a plain substring match, so
    // any path containing "vendor" anywhere qualifies.
    return vFile == null || vFile.getPath().contains("vendor");
  }

  private static boolean isPhpStormNamespace(@NotNull PhpNamedElement element) {
    return element.getFQN().startsWith("\\JetBrains\\PhpStorm\\");
  }
}
