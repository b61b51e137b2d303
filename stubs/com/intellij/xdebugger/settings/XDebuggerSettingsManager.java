// Stand-in for the IDE platform's XDebuggerSettingsManager: the application's debugger settings (also a parent for disposal).
package com.intellij.xdebugger.settings;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

public class XDebuggerSettingsManager implements Disposable {
  private static final XDebuggerSettingsManager ourInstance = new XDebuggerSettingsManager();

  public static @NotNull XDebuggerSettingsManager getInstance() { return ourInstance; }

  @Override
  public void dispose() { }
}
