/*
 * Wraps a fixed list of stack frames as an execution stack with an empty display name. The top
 * frame is the first element, or null for an empty list.
 */
package com.jetbrains.php.debug.common;

import com.intellij.xdebugger.frame.XExecutionStack;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class PhpExecutionStack extends XExecutionStack {

	private final List<? extends PhpStackFrame> myStackFrames;

	public PhpExecutionStack(List<? extends PhpStackFrame> stackFrames) {
		super("");

		myStackFrames = stackFrames;
	}

	@Nullable
	@Override
	public PhpStackFrame getTopFrame() {
		return myStackFrames.size() > 0 ? myStackFrames.get(0) : null;
	}

	@Override
	public void computeStackFrames(int firstFrameIndex, XStackFrameContainer container) {
		// All frames from firstFrameIndex on are handed over in one batch, flagged as the last
		// one.
		container.addStackFrames(myStackFrames.subList(firstFrameIndex, myStackFrames.size()), true);
	}

}
