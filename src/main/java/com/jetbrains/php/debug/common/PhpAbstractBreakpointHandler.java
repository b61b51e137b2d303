/*
 * Tracks which IDE breakpoints are registered with a PHP debug process, mapping each one to the id
 * string the engine reported, plus a set of breakpoints waiting to be registered again. refresh
 * moves every mapped breakpoint into that pending set and empties the map.
 * registerAllUnregisterBreakpoints then hands each pending breakpoint to registerBreakpoint, which
 * subclasses supply. unregisterBreakpoint drops a pending breakpoint locally, forgets the mapping
 * when disconnected, or asks the debug process to remove the id and clears the mapping once the
 * engine confirms. Both collections are shared and guarded by myLock.
 */
package com.jetbrains.php.debug.common;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.containers.BidirectionalMap;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpAbstractBreakpointHandler<Properties extends XBreakpointProperties<Properties>, Breakpoint extends XBreakpoint<Properties>, DebugProcess extends PhpDebugProcess>
        extends XBreakpointHandler<Breakpoint> {

    protected final Logger myLog;
    protected final DebugProcess myDebugProcess;
    /**
     * Breakpoint to engine id; the bidirectional map lets the unregister callback remove an entry
     * knowing only the id.
     */
    protected final BidirectionalMap<Breakpoint, String> myRegisteredBreakpoints;
    /**
     * Breakpoints known to the handler but not currently registered with the engine.
     */
    protected final Set<Breakpoint> myUnregisteredBreakpoints;
    protected final Object myLock;

    protected PhpAbstractBreakpointHandler(@NotNull DebugProcess debugProcess,
                                           Class<? extends XBreakpointType<Breakpoint, ?>> breakPointTypeClass, Logger loggerInstance) {
        super(breakPointTypeClass);
        myRegisteredBreakpoints = new BidirectionalMap<>();
        myUnregisteredBreakpoints = new HashSet<>();
        myLock = new Object();
        myDebugProcess = debugProcess;
        myLog = loggerInstance;
    }

    public DebugProcess getDebugProcess() {
        synchronized (myLock) {
            return myDebugProcess;
        }
    }

    @Override
    public void unregisterBreakpoint(@NotNull final Breakpoint breakpoint, boolean temporary) {
        final String breakpointId;

        synchronized (myLock) {
            // A pending breakpoint was never sent to the engine, so taking it out of the set is
            // all that unregistering needs.
            if (myUnregisteredBreakpoints.remove(breakpoint)) {
                return;
            }

            // With no connection there is no engine to notify, so the mapping is dropped locally
            // at once.
            if (!myDebugProcess.isConnected()) {
                myRegisteredBreakpoints.remove(breakpoint);
                return;
            }
        }

        synchronized (myLock) {
            breakpointId = myRegisteredBreakpoints.get(breakpoint);
        }

        // Null means the breakpoint was never registered or its mapping is already gone.
        if (breakpointId == null) {
            return;
        }

        // The call is made outside the lock. The mapping is removed only when the engine confirms;
        // on error it stays and a warning is logged.
        getDebugProcess().unregisterBreakpoint(breakpointId, new PhpDebugProcess.UnregisterBreakpointCallback() {
            @Override
            public void unregistered() {
                synchronized (myLock) {
                    myRegisteredBreakpoints.removeValue(breakpointId);
                }
            }

            @Override
            public void errorOccurred(@Nullable String errorMessage) {
                myLog.warn("Can't unregister breakpoint: " + errorMessage);
            }
        });
    }

    /**
     * Ids from the current connection are discarded and every registered breakpoint becomes
     * pending, ready for registerAllUnregisterBreakpoints.
     */
    public void refresh() {
        synchronized (myLock) {
            myUnregisteredBreakpoints.addAll(myRegisteredBreakpoints.keySet());
            myRegisteredBreakpoints.clear();
        }
    }

    public void registerAllUnregisterBreakpoints() {
        // Iterates over a copy, so the set can change during registration without breaking the
        // loop.
        List<Breakpoint> toRegister = new ArrayList<>(myUnregisteredBreakpoints);
        for (Breakpoint breakpoint : toRegister) {
            registerBreakpoint(breakpoint);
        }
    }
}
