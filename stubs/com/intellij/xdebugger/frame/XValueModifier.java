// Stand-in for the IDE platform's XValueModifier: sets a new value for a variable.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.XExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XValueModifier {
  public abstract void setValue(@NotNull XExpression expression, @NotNull XModificationCallback callback);

  public @Nullable String getInitialValueEditorText() { return null; }

  public interface XModificationCallback extends XValueCallback {
    void valueModified();
  }
}
