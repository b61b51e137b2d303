/*
 * Settings page for a quality tool whose validate returns a success flag paired with a message.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.util.Pair;

import org.jetbrains.annotations.NotNull;

public abstract class QualityToolCustomSettings implements Configurable {
  @NotNull
  public abstract Pair<Boolean, String> validate();
}
