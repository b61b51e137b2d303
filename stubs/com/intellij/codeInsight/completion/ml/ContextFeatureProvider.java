// Stand-in for the IDE platform's ContextFeatureProvider: a language extension that gives features of the place where completion runs.
package com.intellij.codeInsight.completion.ml;

import com.intellij.codeInsight.lookup.Lookup;
import com.intellij.lang.LanguageExtension;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

public interface ContextFeatureProvider {
  LanguageExtension<ContextFeatureProvider> EP_NAME = new LanguageExtension<>("com.intellij.completion.ml.contextFeatures");

  @NotNull String getName();

  @NotNull Map<String, MLFeatureValue> calculateFeatures(@NotNull Lookup lookup);
}
