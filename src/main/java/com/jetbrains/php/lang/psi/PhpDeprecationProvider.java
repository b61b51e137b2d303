package com.jetbrains.php.lang.psi;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * API to provide deprecation information for PhpNamedElements.
 */
public interface PhpDeprecationProvider {
  /**
   * Providers register under this extension point; the list is read on every call, not cached
   * here.
   */
  ExtensionPointName<PhpDeprecationProvider> EP_NAME = ExtensionPointName.create("com.jetbrains.php.deprecationProvider");

  @NotNull
  static List<PhpDeprecationProvider> getProvidersForElement(@NotNull final PhpNamedElement element) {
    // Keeps only providers whose isAvailable accepts the element; the result may be empty, and the
    // original order is kept.
    return ContainerUtil.filter(EP_NAME.getExtensionList(), provider -> provider.isAvailable(element));
  }

  /**
   * The method is used to check if element is deprecated.
   * @return true if the element is deprecated.
   */
  boolean isDeprecated(@NotNull PhpNamedElement element, @NotNull String content);

  /**
   * The method is used to check whether the element is not supported in specified location.
   * @param location The location where we want to use the element.
   * @return true if the element can't be used in specified place.
   */
  boolean isNotAvailable(@Nullable PsiElement location, @NotNull PhpNamedElement element, @NotNull String content);

  /**
   * @return true if provider works with the specified element.
   */
  boolean isAvailable(@NotNull PhpNamedElement element);
}
