// Stand-in for the IDE platform's XDebuggerTreeNodeHyperlink: a link shown in a debugger tree node.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;

import java.awt.event.MouseEvent;

public abstract class XDebuggerTreeNodeHyperlink {
  private final String myLinkText;

  protected XDebuggerTreeNodeHyperlink(@NotNull String linkText) { myLinkText = linkText; }

  public @NotNull String getLinkText() { return myLinkText; }

  public abstract void onClick(MouseEvent event);

  public @NotNull com.intellij.ui.SimpleTextAttributes getTextAttributes() { return com.intellij.ui.SimpleTextAttributes.LINK_ATTRIBUTES; }
}
