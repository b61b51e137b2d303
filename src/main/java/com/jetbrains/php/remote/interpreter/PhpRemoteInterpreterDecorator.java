/*
 * Chooses the icon for a remote interpreter from its probed PHP info, telling HHVM binaries apart
 * from ordinary PHP.
 */
package com.jetbrains.php.remote.interpreter;

import com.jetbrains.php.config.interpreters.PhpInterpreterDecorator;
import com.jetbrains.php.config.phpInfo.PhpBinaryType;
import com.jetbrains.php.config.phpInfo.PhpInfo;

import icons.PhpstormRemoteInterpreterIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRemoteInterpreterDecorator implements PhpInterpreterDecorator {
  /**
   * The class holds no state, so one shared instance serves all callers.
   */
  public static final PhpRemoteInterpreterDecorator INSTANCE = new PhpRemoteInterpreterDecorator();

  @Override
  public @NotNull Icon getIcon(@Nullable PhpInfo phpInfo) {
    // A null phpInfo, or any binary type other than HHVM, falls through to the remote PHP icon.
    if (phpInfo != null && phpInfo.getBinaryType() == PhpBinaryType.HHVM) {
      return PhpstormRemoteInterpreterIcons.RemoteHHVM_interpreter;
    }
    return PhpstormRemoteInterpreterIcons.RemotePHP_interpreter;
  }
}
