package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class PhpstormRemoteInterpreterIcons {
  /**
   * The path goes to this class's class loader, so it has no leading slash. Both icons load at
   * class initialisation.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, PhpstormRemoteInterpreterIcons.class.getClassLoader(), cacheKey, flags);
  }

  public static final @NotNull Icon RemoteHHVM_interpreter = load("icons/remoteInterpreter/remoteHHVM_interpreter.svg", 0, 0);
  public static final @NotNull Icon RemotePHP_interpreter = load("icons/remoteInterpreter/remotePHP_interpreter.svg", 0, 0);
}
