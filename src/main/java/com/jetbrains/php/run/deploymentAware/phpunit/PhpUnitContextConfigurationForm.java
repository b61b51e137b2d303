/*
 * Contract for a disposable sub-form whose Swing panel is placed above remote PHPUnit settings.
 */
package com.jetbrains.php.run.deploymentAware.phpunit;

import com.intellij.openapi.Disposable;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public interface PhpUnitContextConfigurationForm extends Disposable {

  @NotNull
  JPanel getMainComponent();
}
