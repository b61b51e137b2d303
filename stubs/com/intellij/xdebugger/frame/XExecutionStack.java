// Stand-in for the IDE platform's XExecutionStack: the frames of one thread of a suspended program.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.Obsolescent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.List;

public abstract class XExecutionStack {
  public static final XExecutionStack[] EMPTY_ARRAY = new XExecutionStack[0];

  private final String myDisplayName;
  private final Icon myIcon;

  protected XExecutionStack(@NotNull String displayName) { this(displayName, null); }

  protected XExecutionStack(@NotNull String displayName, @Nullable Icon icon) {
    myDisplayName = displayName;
    myIcon = icon;
  }

  public final @NotNull String getDisplayName() { return myDisplayName; }

  public final @Nullable Icon getIcon() { return myIcon; }

  public abstract @Nullable XStackFrame getTopFrame();

  public abstract void computeStackFrames(int firstFrameIndex, XStackFrameContainer container);

  public interface XStackFrameContainer extends Obsolescent, XValueCallback {
    void addStackFrames(@NotNull List<? extends XStackFrame> stackFrames, boolean last);
  }
}
