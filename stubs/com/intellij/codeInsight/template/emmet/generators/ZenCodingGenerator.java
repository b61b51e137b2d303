// Stand-in for the IDE platform's ZenCodingGenerator: expands abbreviations in the contexts it claims.
package com.intellij.codeInsight.template.emmet.generators;

import com.intellij.codeInsight.template.CustomTemplateCallback;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ZenCodingGenerator {
  public static final ExtensionPointName<ZenCodingGenerator> EP_NAME = ExtensionPointName.create("com.intellij.xmlZenCodingGenerator");

  public abstract boolean isMyContext(@NotNull CustomTemplateCallback callback, boolean wrapping);

  public @Nullable Configurable createConfigurable() { return null; }

  /** The registered generator that claims the caret's context, or null. */
  public static @Nullable ZenCodingGenerator findApplicableGenerator(@NotNull CustomTemplateCallback callback, boolean wrapping) {
    for (ZenCodingGenerator generator : EP_NAME.getExtensionList()) {
      if (generator.isMyContext(callback, wrapping)) return generator;
    }
    return null;
  }
}
