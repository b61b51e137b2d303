package com.jetbrains.php.debug.common;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for debug strategies. The flags are mutable and their setters return this so calls can
 * chain. Defaults: no error output, stop on disconnect, force break allowed.
 */
public abstract class PhpDebugStrategy implements Disposable {
    private boolean myPrintErrorOutput = false;
    private boolean myStopSessionOnDisconnect = true;
    private boolean myAllowToForceBreak = true;

    /** Can be used to release various resources (servers, file systems, etc) during PhpDebugProcess termination */
    public void dispose() {
    }

    /**
     * May be null when no mapper is available; the onCannotFindPathMapper hook exists for that
     * case.
     */
    @Nullable
    public abstract PhpPathMapper getPathMapper();
    /**
     * The onCannot and onScriptOutside hooks do nothing by default. Subclasses may report the
     * problem on the node and call the reloader to retry.
     */
    public void onCannotFindPathMapper(@NotNull XCompositeNode node, @NotNull Runnable reloader) {
    }
    public void onCannotFindLocalPath(@NotNull XCompositeNode node, @NotNull String remoteFilePath, Runnable reloader) {
    }
    public void onCannotFindLocalFile(@NotNull XCompositeNode node, @NotNull String remoteFilePath, @NotNull String localPath, Runnable reloader) {
    }
    public void onScriptOutsideProject(@NotNull XCompositeNode node, @NotNull String remoteFilePath, @NotNull VirtualFile localFile, @NotNull Runnable reloader) {
    }
    /**
     * Provides strategy specific actions popup menu for LINE breakpoints of PhpDebugProcess
     * @param breakpoint line breakpoint
     * @return list with actions to show
     */
    public List<? extends AnAction> getAdditionalBreakpointPopupMenuActions(@NotNull XLineBreakpoint<XBreakpointProperties> breakpoint) {
        // Typed empty list so the result fits List<? extends AnAction>.
        return Collections.<AnAction>emptyList();
    }

    /**
     * @param callback to inform debug process about change of mappings.
     */
    public void registerPathMappingsChangedCallback(@NotNull PhpDebugProcess.PathMappingsChangedCallback callback) {
    }


    /** false by default */
    public boolean isPrintErrorOutput() {
        return myPrintErrorOutput;
    }

    /** false by default */
    public PhpDebugStrategy setPrintErrorOutput(boolean printErrorOutput) {
        myPrintErrorOutput = printErrorOutput;
        return this;
    }

    /** true by default */
    protected boolean isStopSessionOnDisconnect() {
        // Protected, unlike the other getters, so only the package and subclasses read this flag.
        return myStopSessionOnDisconnect;
    }

    /** true by default */
    public PhpDebugStrategy setStopSessionOnDisconnect(boolean stopSessionOnDisconnect) {
        myStopSessionOnDisconnect = stopSessionOnDisconnect;
        return this;
    }

    /** true by default */
    public boolean isAllowToForceBreak() {
        return myAllowToForceBreak;
    }

    /** true by default */
    public PhpDebugStrategy setAllowToForceBreak(boolean allowToForceBreak) {
        myAllowToForceBreak = allowToForceBreak;
        return this;
    }
}
