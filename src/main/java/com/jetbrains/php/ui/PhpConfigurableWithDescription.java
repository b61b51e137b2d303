/*
 * A settings section that can also provide an optional localized description text.
 */
package com.jetbrains.php.ui;

import com.intellij.openapi.options.UnnamedConfigurable;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public interface PhpConfigurableWithDescription extends UnnamedConfigurable {
  @Nullable
  @Nls
  String getDescription();
}
