// Stand-in for the IDE platform's ContextFeatures: the features worked out once for the place where completion runs.
package com.intellij.codeInsight.completion.ml;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public interface ContextFeatures {
  /** The features by name. */
  @NotNull Map<String, MLFeatureValue> asMap();

  default @Nullable MLFeatureValue getValue(@NotNull String name) {
    return asMap().get(name);
  }
}
