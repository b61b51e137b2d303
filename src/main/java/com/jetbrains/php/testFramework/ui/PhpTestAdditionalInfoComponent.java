/*
 * Extra settings panel for a test framework configuration: getComponent supplies the Swing
 * component, reset loads values from a configuration, isModified compares, apply writes back;
 * disposeUIResources does nothing by default.
 */
package com.jetbrains.php.testFramework.ui;

import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public interface PhpTestAdditionalInfoComponent {

  @NotNull JComponent getComponent();

  boolean isModified(@NotNull PhpTestFrameworkConfiguration configuration);

  void reset(@NotNull PhpTestFrameworkConfiguration configuration);

  void apply(@NotNull PhpTestFrameworkConfiguration configuration);

  default void disposeUIResources() {
  }
}
