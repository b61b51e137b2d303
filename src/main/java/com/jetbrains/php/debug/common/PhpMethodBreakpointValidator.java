/*
 * Matches method stops reported by the debugger against known method breakpoints, which the
 * registration handler adds to a set. Lookup rewrites "->" in the reported name to "::" and
 * compares it with each breakpoint's stack-frame function FQN. The line-aware lookup keeps
 * per-method state that grows across calls and is never cleared here.
 */
package com.jetbrains.php.debug.common;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.breakpoints.XBreakpoint;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.coverage.gnu.trove.TObjectIntHashMap;

public class PhpMethodBreakpointValidator {
  private final Set<XBreakpoint<PhpMethodBreakpointProperties>> myMethodBreakpoints =
    new HashSet<XBreakpoint<PhpMethodBreakpointProperties>>();
  private final TObjectIntHashMap<String> myMethodNameToFirstLine = new TObjectIntHashMap<String>();

  public void addBreakpoint(XBreakpoint<PhpMethodBreakpointProperties> breakpoint) {
    myMethodBreakpoints.add(breakpoint);
  }

  public void addBreakpoints(Set<XBreakpoint<PhpMethodBreakpointProperties>> breakpointsSet) {
    myMethodBreakpoints.addAll(breakpointsSet);
  }

  @Nullable
  public XBreakpoint<PhpMethodBreakpointProperties> findMethodBreakpoint(@NotNull String method) {
    for (XBreakpoint<PhpMethodBreakpointProperties> breakpoint : myMethodBreakpoints) {
      String sourceMethodFqn = breakpoint.getProperties().getStackFrameFunctionFqn();
      // For example, a reported "Foo->bar" becomes "Foo::bar". The first breakpoint in set
      // iteration order with an equal FQN is returned.
      String reportedMethodFqn = StringUtil.replace(method, "->", "::");
      if (StringUtil.equals(sourceMethodFqn, reportedMethodFqn)) {
        return breakpoint;
      }
    }

    return null;
  }

  /**
   * The first line a method stops on is remembered; later stops in that method match only on the same line.
   */
  @Nullable
  public XBreakpoint<PhpMethodBreakpointProperties> findMethodBreakpointOnLine(@NotNull String stopMethodFqn, int stopLine) {
    XBreakpoint<PhpMethodBreakpointProperties> breakpoint = findMethodBreakpoint(stopMethodFqn);
    if (breakpoint == null) {
      return null;
    }

    // The key is the reported name as given, not the rewritten one, so "A->f" and "A::f" get
    // separate first-line entries.
    if (!myMethodNameToFirstLine.containsKey(stopMethodFqn)) {
      myMethodNameToFirstLine.put(stopMethodFqn, stopLine);
      return breakpoint;
    }

    int lineNumber = myMethodNameToFirstLine.get(stopMethodFqn);
    if (lineNumber == stopLine) {
      return breakpoint;
    }

    return null;
  }
}
