/*
 * Base for settings pages that may supply an extra component; by default they supply none.
 */
package com.jetbrains.php.ui;

import com.intellij.openapi.options.Configurable;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public abstract class PhpConfigurableItem implements Configurable {
  @Nullable
  protected JComponent createTopRightComponent() {
    return null;
  }
}
