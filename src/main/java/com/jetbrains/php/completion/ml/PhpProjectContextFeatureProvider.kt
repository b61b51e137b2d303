/*
 * Computes project-wide ML completion features. Each registered framework provider named Joomla,
 * WordPress or Drupal adds a binary "<name>_enabled" flag, and "lang_level" records the configured
 * PHP language level as a number. The flags keep extension order, and the language level is
 * appended last.
 */
package com.jetbrains.php.completion.ml

import com.intellij.codeInsight.completion.ml.ContextFeatureProvider
import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.codeInsight.lookup.Lookup
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.php.config.PhpLanguageLevel
import com.jetbrains.php.config.PhpProjectConfigurationFacade
import com.jetbrains.php.frameworks.PhpFrameworkUsageProvider

class PhpProjectContextFeatureProvider : ContextFeatureProvider {
  override fun getName(): String {
    return "php_project"
  }

  override fun calculateFeatures(lookup: Lookup): Map<String, MLFeatureValue> {
    val project = lookup.project
    val configurationFacade = PhpProjectConfigurationFacade.getInstance(project)
    val languageLevel = configurationFacade.languageLevel

    return PhpFrameworkUsageProvider.EP_NAME.extensionList.
      filter { builtInFrameworks.contains(it.name) }.
      associateTo(LinkedHashMap<String, MLFeatureValue>()) {
        // Keys use the lower-cased provider name, so "WordPress" becomes "wordpress_enabled".
        StringUtil.toLowerCase(it.name) + "_enabled" to MLFeatureValue.binary(it.isEnabled(project))
      } + ("lang_level" to MLFeatureValue.float(languageLevel.asInt()))
  }

  /**
   * Encodes the version as major*10+minor, so "7.4" gives 74 and "8" gives 80. A part that is
   * missing or not a number counts as 0.
   */
  private fun PhpLanguageLevel.asInt(): Int {
    val array = this.versionString.split('.').toTypedArray()
    if (array.isNotEmpty()) {
      val major = array[0].toIntOrNull() ?: 0
      val minor = if (array.size > 1) array[1].toIntOrNull() ?: 0 else 0
      return major * 10 + minor
    }
    return 0
  }

  /**
   * Names are compared case-sensitively, and only these three produce framework flags.
   */
  private val builtInFrameworks = hashSetOf("Joomla", "WordPress", "Drupal")
}
