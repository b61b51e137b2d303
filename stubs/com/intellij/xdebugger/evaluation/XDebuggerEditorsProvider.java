// Stand-in for the IDE platform's XDebuggerEditorsProvider: the language of expression editors.
package com.intellij.xdebugger.evaluation;

import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.NotNull;

public abstract class XDebuggerEditorsProvider {
  public abstract @NotNull FileType getFileType();

  public @NotNull InlineDebuggerHelper getInlineDebuggerHelper() { return InlineDebuggerHelper.DEFAULT; }
}
