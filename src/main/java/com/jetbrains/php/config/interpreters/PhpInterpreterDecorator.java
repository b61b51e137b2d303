package com.jetbrains.php.config.interpreters;

import com.jetbrains.php.config.phpInfo.PhpInfo;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How an interpreter of one kind (local, remote...) is shown.
 */
public interface PhpInterpreterDecorator {
  /**
   * @param info what is known about the interpreter's binary, or null when nothing is known yet
   */
  @NotNull
  Icon getIcon(@Nullable PhpInfo info);
}
