/*
 * Base for a debugger-protocol driver. Subclasses supply breakpoint registration, stepping,
 * resume, stop, toolbar actions, handlers and a path extractor over a connection of type C. The
 * static helpers decide whether a stack frame is filtered out by step-filter settings. They split
 * a frame's function name on "->" or "::" and test its last segment as a magic method or a
 * constructor.
 */
package com.jetbrains.php.debug.common;

import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueMarkerProvider;
import com.jetbrains.php.debug.connection.PhpDebugConnection;
import com.jetbrains.php.debug.connection.PhpDebugPathExtractor;
import com.jetbrains.php.debug.stepFilters.PhpStepFiltersConfiguration;
import com.jetbrains.php.debug.xdebug.connection.XdebugConnection;
import com.jetbrains.php.debug.xdebug.dbgp.model.DbgpStackFrame;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpDebugDriver<C extends PhpDebugConnection> {
    @NotNull
    public abstract String getSessionIdName();

    /**
     * A frame is skipped when any enabled filter matches: magic methods other than constructors,
     * constructors, an exact function name, or a file whose mapped local path is listed.
     */
    protected static boolean isSkipped(@NotNull DbgpStackFrame currentFrame, @NotNull PhpStepFiltersConfiguration.State state,
                                       @NotNull PhpDebugProcess<XdebugConnection> debugProcess) {
        String method = currentFrame.functionName;
        String phpFileUrl = currentFrame.remoteFileUrl;
        // Frames lacking a function name or a file URL are never skipped.
        if (method != null && phpFileUrl != null) {
            PhpPathMapper pathMapper = debugProcess.getPathMapper();

            boolean isInSkippedFile = false;

            // Without a path mapper the file filter cannot match; the name-based filters still
            // apply.
            if (pathMapper != null) {
                String localPath = pathMapper.getLocalPath(phpFileUrl);
                isInSkippedFile = state.getSkippedFiles().contains(localPath);
            }

        // "&&" binds tighter than "||". For "A::__construct", isConstructor is true, so the
        // magic-method branch is false and only the constructor filter can skip it.
        return state.isSkipMagicMethods() && isMagicMethod(method) && !isConstructor(method) ||
               state.isSkipConstructors() && isConstructor(method) ||
               state.getSkippedFunctions().contains(method) ||
               isInSkippedFile;
        }
        else {
            return false;
        }
    }

    public static boolean isMagicMethod(@NotNull String name) {
        // Only the last segment is tested, so "Foo->__toString" checks "__toString".
        List<String> splitCalls = splitMethodName(name);
        int length = splitCalls.size();
        if (length > 0) {
            return PhpLangUtil.isMagicMethod(splitCalls.get(length - 1));
        }
        return false;
    }

    public static boolean isConstructor(@NotNull String name) {
        List<String> splitCalls = splitMethodName(name);
        int length = splitCalls.size();
        // At least two segments are needed, so a bare "__construct" with no class part gives
        // false.
        if (length > 1) {
            // Matches names starting with "__construct", or an old-style constructor whose name
            // equals its class, as in "Foo::Foo".
            return splitCalls.get(length - 1).startsWith("__construct") ||
                   splitCalls.get(length - 1).equals(splitCalls.get(length - 2));
        }
        return false;
    }

    public static List<String> splitMethodName(@NotNull String fullName) {
        // "->" is tried first, and "::" only when "->" yields a single piece. Example: "A\B::c"
        // gives ["A\B", "c"].
        List<String> dynamicRef = StringUtil.split(fullName, "->");
        if (dynamicRef.size() > 1) {
            return dynamicRef;
        }
        else {
            return StringUtil.split(fullName, "::");
        }
    }

    public abstract boolean isMethodBreakpointSupported();

    public abstract boolean isExceptionalBreakpointSupported();

    /**
     * Takes the breakpoint, so support can differ from one breakpoint to another.
     */
    public abstract boolean isConditionalBreakpointSupported(XBreakpoint<? extends XBreakpointProperties> breakpoint);

    /**
     * Registration methods return nothing; outcomes reach the caller through the callback.
     */
    public abstract void registerMethodBreakpoint(@NotNull C connection,
                                                  @NotNull PhpMethodBreakpointProperties properties,
                                                  @NotNull PhpDebugProcess.RegisterBreakpointCallback callback);

    public abstract void registerExceptionBreakpoint(@NotNull C connection,
                                                     @NotNull String exception,
                                                     @NotNull PhpDebugProcess.RegisterBreakpointCallback callback);

    public abstract void registerBreakpoint(@NotNull C connection,
                                            @NotNull String filePath,
                                            int line,
                                            @Nullable String condition,
                                            @NotNull String expression,
                                            @NotNull PhpDebugProcess.RegisterBreakpointCallback callback);

    /**
     * The id is the engine-side id obtained at registration, the same string
     * PhpAbstractBreakpointHandler stores.
     */
    public abstract void unregisterBreakpoint(@NotNull C connection,
                                              @NotNull String id,
                                              @NotNull PhpDebugProcess.UnregisterBreakpointCallback callback);

    public abstract void registerAdditionalActions(@NotNull DefaultActionGroup leftToolbar, @NotNull DefaultActionGroup topToolbar,
                                                   PhpDebugProcess<C> process);

    @Nullable
    public abstract XValueMarkerProvider<? extends XValue, String> createValueMarkerProvider();

    public abstract void registerHandlers(@NotNull PhpDebugProcess<C> debugProcess);

    public abstract void registerErrorOutputHandler(@NotNull PhpDebugProcess<C> debugProcess, @NotNull PhpDebugProcess.ErrorOutputHandler errorOutputHandler);

    public abstract void startStepOver(@NotNull C connection);

    public abstract void startStepInto(@NotNull C connection);

    /**
     * The state is the same step-filter configuration that isSkipped tests frames against.
     */
    public abstract void startFilteredStepInto(@NotNull PhpDebugProcess<C> debugProcess, @NotNull C connection, PhpStepFiltersConfiguration.State state);

    public abstract void startSmartStepInto(@NotNull PhpDebugProcess<C> debugProcess);

    public abstract void startStepOut(@NotNull C connection);

    public abstract void resume(@NotNull C connection);

    public abstract void stop(@NotNull C connection);

    public abstract void start(@NotNull PhpDebugProcess<C> debugProcess);

    @NotNull
    public abstract PhpDebugPathExtractor createPathFromUrlExtractor();
}
