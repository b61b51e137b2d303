// Stand-in for the IDE platform's ElementFeatureProvider: a language extension that gives features of each completion item.
package com.intellij.codeInsight.completion.ml;

import com.intellij.codeInsight.completion.CompletionLocation;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.LanguageExtension;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

public interface ElementFeatureProvider {
  LanguageExtension<ElementFeatureProvider> EP_NAME = new LanguageExtension<>("com.intellij.completion.ml.elementFeatures");

  @NotNull String getName();

  @NotNull Map<String, MLFeatureValue> calculateFeatures(@NotNull LookupElement element, @NotNull CompletionLocation location,
                                                         @NotNull ContextFeatures contextFeatures);
}
