/*
 * Registers exception breakpoints with the debug process by exception name. It records each
 * breakpoint in the base class's unregistered set or registered map, always under `myLock`.
 * Exception breakpoints can then be looked up by name in the registered map.
 */
package com.jetbrains.php.debug.common;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.breakpoints.XBreakpoint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExceptionBreakpointHandler<P extends PhpDebugProcess>
  extends PhpAbstractBreakpointHandler<PhpExceptionBreakpointProperties,
    XBreakpoint<PhpExceptionBreakpointProperties>,
    P> {

  protected PhpExceptionBreakpointHandler(@NotNull P debugProcess) {
    super(debugProcess, PhpExceptionBreakpointType.class, Logger.getInstance(PhpExceptionBreakpointHandler.class));
  }

  @Override
  public void registerBreakpoint(@NotNull final XBreakpoint<PhpExceptionBreakpointProperties> breakpoint) {
    PhpExceptionBreakpointProperties properties = breakpoint.getProperties();

    if (StringUtil.isEmpty(properties.getExceptionName())) {
      return;
    }

    if (getDebugProcess().isConnected()) {
      getDebugProcess().registerExceptionBreakpoint(properties.getExceptionName(), new PhpDebugProcess.RegisterBreakpointCallback() {
        @Override
        public void registered(@NotNull final String breakpointId) {
          synchronized (myLock) {
            myUnregisteredBreakpoints.remove(breakpoint);
            myRegisteredBreakpoints.put(breakpoint, breakpointId);
          }
        }

        @Override
        public void errorOccurred(@Nullable final String errorMessage) {
          myLog.warn("Can't register breakpoint: " + errorMessage);
        }
      });
    }
    else {
      synchronized (myLock) {
        myUnregisteredBreakpoints.add(breakpoint);
      }
    }
  }

  @Nullable
  public XBreakpoint<PhpExceptionBreakpointProperties> findBreakpoint(String name) {
    synchronized (myLock) {
      for (XBreakpoint<PhpExceptionBreakpointProperties> breakpoint : myRegisteredBreakpoints.keySet()) {
        String curName = breakpoint.getProperties().getExceptionName();

        if (StringUtil.equalsIgnoreCase(curName, name)) {
          return breakpoint;
        }
      }
    }

    return null;
  }

}
