/*
 * Keeps the platform from applying path macros to a quality tool's tool_path attribute, but only
 * when the element holding it has a name that the PhpCS, MessDetector or PhpCSFixer configuration
 * provider can load.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.openapi.application.PathMacroFilter;
import com.jetbrains.php.tools.quality.messDetector.MessDetectorConfigurationProvider;
import com.jetbrains.php.tools.quality.phpCSFixer.PhpCSFixerConfigurationProvider;
import com.jetbrains.php.tools.quality.phpcs.PhpCSConfigurationProvider;

import org.jdom.Attribute;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class QualityToolPathMacroFilter extends PathMacroFilter {
  @Override
  public boolean skipPathMacros(@NotNull Attribute attribute) {
    // Providers match against the parent element's name, so the decision depends on the tag the
    // attribute sits on.
    String parent = attribute.getParent().getName();
    // The cheap name check runs first, and the provider checks short-circuit at the first provider
    // that claims the element.
    return isFilePathAttribute(attribute.getName()) &&
           (isApplicable(PhpCSConfigurationProvider.getInstances(), parent) ||
            isApplicable(MessDetectorConfigurationProvider.getInstances(), parent) ||
            isApplicable(PhpCSFixerConfigurationProvider.getInstances(), parent));
  }

  /**
   * A null provider instance counts as not applicable instead of failing.
   */
  private static boolean isApplicable(@Nullable QualityToolConfigurationProvider provider, @NotNull String element) {
    return provider != null && provider.canLoad(element);
  }

  /**
   * Only the exact, case-sensitive name tool_path matches, and a null name gives false because
   * equals is called on the literal.
   */
  private static boolean isFilePathAttribute(@Nullable String attributeName) {
    return "tool_path".equals(attributeName);
  }
}
