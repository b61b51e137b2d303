/*
 * Chooses the icon for a local interpreter: the HHVM icon when loaded info reports an HHVM binary,
 * otherwise the PHP icon, including when info is null.
 */
package com.jetbrains.php.config.interpreters;

import com.jetbrains.php.config.phpInfo.PhpBinaryType;
import com.jetbrains.php.config.phpInfo.PhpInfo;

import icons.PhpIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpLocalInterpreterDecorator implements PhpInterpreterDecorator {

  /**
   * Stateless, so one shared instance serves every interpreter.
   */
  public static final PhpLocalInterpreterDecorator INSTANCE = new PhpLocalInterpreterDecorator();

  @Override
  @NotNull
  public Icon getIcon(@Nullable PhpInfo info) {
    return info != null && info.getBinaryType() == PhpBinaryType.HHVM ? PhpIcons.LocalHHVM_interpreter : PhpIcons.LocalPHP_interpreter;
  }
}
