/*
 * Registers PHP method breakpoints with a debug process. When the process is connected, it sends
 * the breakpoint's properties. On the asynchronous success callback, the breakpoint moves from the
 * pending set into the registered map, keyed by the id the engine returned, and is handed to the
 * shared validator. When the process is not connected, the breakpoint is only recorded as
 * unregistered. The inherited collections are touched only while holding the base class's lock.
 */
package com.jetbrains.php.debug.common;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMethodBreakpointRegistrationHandler<DebugProcess extends PhpDebugProcess, Breakpoint extends XBreakpoint<PhpMethodBreakpointProperties>>
  extends PhpAbstractBreakpointHandler<PhpMethodBreakpointProperties, Breakpoint, DebugProcess> {
  @NotNull
  final PhpMethodBreakpointValidator myRegisteredBreakpointsValidator;

  protected PhpMethodBreakpointRegistrationHandler(@NotNull DebugProcess debugProcess,
                                                   @NotNull PhpMethodBreakpointValidator validator,
                                                   Class<? extends XBreakpointType<Breakpoint, ?>> breakPointTypeClass) {
    super(debugProcess, breakPointTypeClass, Logger.getInstance(PhpMethodBreakpointRegistrationHandler.class));
    myRegisteredBreakpointsValidator = validator;
  }

  @Override
  public void registerBreakpoint(@NotNull final Breakpoint breakpoint) {
    final PhpMethodBreakpointProperties properties = breakpoint.getProperties();
    // A breakpoint whose method name is null or empty is dropped here: it is neither sent nor
    // recorded as unregistered.
    if (StringUtil.isEmpty(properties.getMethodName())) {
      return;
    }

    if (getDebugProcess().isConnected()) {
      getDebugProcess().registerMethodBreakpoint(properties, new PhpDebugProcess.RegisterBreakpointCallback() {
        @Override
        public void registered(@NotNull String breakpointId) {
          // Removing from the pending set before storing the id keeps a breakpoint from sitting in
          // both collections; the validator then uses it to match later stops.
          synchronized (myLock) {
            myUnregisteredBreakpoints.remove(breakpoint);
            myRegisteredBreakpoints.put(breakpoint, breakpointId);
            myRegisteredBreakpointsValidator.addBreakpoint(breakpoint);
          }
          // Only line breakpoints get a presentation update, and the unchecked cast in
          // onRegistered depends on this check.
          if (breakpoint instanceof XLineBreakpoint) {
            onRegistered(breakpoint);
          }
        }

        @Override
        public void errorOccurred(@Nullable String error) {
          // A failure is only logged, so the breakpoint is neither stored as registered nor added
          // to the unregistered set.
          myLog.warn("Can't register breakpoint: " + error);
        }
      });
    }
    else {
      synchronized (myLock) {
        myUnregisteredBreakpoints.add(breakpoint);
      }
    }
  }

  /**
   * Marks the breakpoint with the verified-method icon through the session, with no error message.
   */
  private void onRegistered(Breakpoint breakpoint) {
    getDebugProcess().getSession().updateBreakpointPresentation((XLineBreakpoint<PhpMethodBreakpointProperties>)breakpoint,
                                                                AllIcons.Debugger.Db_verified_method_breakpoint, null);
  }
}
