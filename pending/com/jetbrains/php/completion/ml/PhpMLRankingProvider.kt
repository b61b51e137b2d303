/*
 * Supplies a PHP completion ranking model to the machine-learning completion framework, passing a
 * localized display name and the "php_features" name to the base provider. Scores come from
 * MLGlassBox.makePredict, and the model is off by default and limited to PHP.
 */
package com.jetbrains.php.completion.ml

import com.intellij.internal.ml.DecisionFunction
import com.intellij.internal.ml.ModelMetadata
import com.intellij.internal.ml.completion.CompletionRankingModelBase
import com.intellij.internal.ml.completion.JarCompletionModelProvider
import com.intellij.lang.Language
import com.jetbrains.completion.ranker.model.php.MLGlassBox
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.lang.PhpLanguage

class PhpMLRankingProvider : JarCompletionModelProvider(PhpBundle.message("php"), "php_features") {
  override fun createModel(metadata: ModelMetadata): DecisionFunction {
    return object : CompletionRankingModelBase(metadata) {
      /**
       * The feature array goes to the predictor unchanged, nullability included, and its result is
       * the candidate's score.
       */
      override fun predict(features: DoubleArray?): Double {
        return MLGlassBox.makePredict(features)
      }
    }
  }

  /**
   * Returning false keeps this ranking off unless it is turned on elsewhere.
   */
  override fun isEnabledByDefault(): Boolean {
    return false
  }

  override fun isLanguageSupported(language: Language): Boolean {
    // Only the PHP language singleton itself qualifies.
    return language == PhpLanguage.INSTANCE
  }

}
