/*
 * Makes each registered quality tool findable in settings search under the PHP quality tools page.
 * Each tool's display name is added in three spellings.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.ide.ui.search.SearchableOptionContributor;
import com.intellij.ide.ui.search.SearchableOptionProcessor;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

final class QualityToolSearchableOptionsContributor extends SearchableOptionContributor {

  @Override
  public void processOptions(final @NotNull SearchableOptionProcessor processor) {
    for (QualityToolType extension : QualityToolType.getQualityToolTypes()) {
      String name = extension.getDisplayName();
      processor.addOptions(name, null, null, "settings.php.quality.tools", null, true);
      // Underscores become spaces, for example "A_B" becomes "A B".
      processor.addOptions(name.replace("_", " "), null, null, "settings.php.quality.tools", null, true);
      // Splits before each upper-case letter, so "MessDetector" becomes "Mess Detector".
      processor.addOptions(StringUtil.join(name.split("(?=\\p{Upper})"), " "), null, null, "settings.php.quality.tools", null, true);
    }
  }
}
