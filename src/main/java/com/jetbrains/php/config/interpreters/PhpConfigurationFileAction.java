/*
 * Base class for an action offered on a configuration file. It keeps a localized label, and
 * subclasses implement run, whose path may be null.
 */
package com.jetbrains.php.config.interpreters;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpConfigurationFileAction {

  @Nls
  private final String myText;

  public PhpConfigurationFileAction(@NotNull @Nls String text) {
    myText = text;
  }

  public @NotNull @Nls String getText() {
    return myText;
  }

  public abstract void run(@Nullable String filePath);
}
