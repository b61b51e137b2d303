/*
 * Creates PhpDebugProcess instances for each way a debug session can start, pairing a
 * PhpDebugStrategy with the process class that fits that start. Each method first obtains the
 * strategy: a local one, a remote-server one, or one built by a PhpCommandLinePathProcessor. It
 * then adjusts the strategy's print-error-output, stop-on-disconnect or force-break flags, and
 * only after that hands it to the process constructor. Flags a method does not touch keep the
 * strategy defaults: error output off, stop on disconnect on, force break on.
 */
package com.jetbrains.php.debug.common;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.php.config.commandLine.PhpCommandLinePathProcessor;
import com.jetbrains.php.debug.connection.PhpDebugConnection;
import com.jetbrains.php.debug.connection.PhpDebugConnectionManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpDebugProcessFactory {
    /**
     * Private so the factory is reached only through its static methods.
     */
    private PhpDebugProcessFactory() {
    }

    /**
     * @see PhpLocalDebugStrategy
     * @see PhpRemoteServerDebugStrategy
     * @see PhpDebugStrategy#isPrintErrorOutput()
     * @see PhpDebugStrategy#isStopSessionOnDisconnect()
     * @see PhpDebugStrategy#isAllowToForceBreak()
     */
    public static <C extends PhpDebugConnection> PhpDebugProcess<C> forExternalConnection(@NotNull XDebugSession session, @Nullable String serverName, @NotNull PhpDebugDriver<C> driver) {
        PhpDebugStrategy strategy;
        // A null server name selects the local strategy; any other name builds a remote-server
        // strategy bound to that server.
        if (serverName == null) {
            strategy = new PhpLocalDebugStrategy(session.getProject());
        } else {
            strategy = new PhpRemoteServerDebugStrategy(session.getProject(), serverName);
        }

        // Error output is switched on over its default of off, stopping on disconnect is set to
        // true, which is already its default, and force break stays allowed.
        strategy.setPrintErrorOutput(true)
                .setStopSessionOnDisconnect(true);

        // Only this method returns the base PhpDebugProcess; it takes no session id or connection
        // manager, unlike the other methods.
        return new PhpDebugProcess<C>(session, driver, strategy, null, true);
    }

    /**
     * @see PhpRemoteServerDebugStrategy
     * @see PhpDebugStrategy#isPrintErrorOutput()
     * @see PhpDebugStrategy#isStopSessionOnDisconnect()
     * @see PhpDebugStrategy#isAllowToForceBreak()
     */
    public static <C extends PhpDebugConnection> PhpDebugProcess<C> forRemoteDebug(@NotNull XDebugSession session, @NotNull String sessionId,
                                                                                   @NotNull PhpDebugConnectionManager<C> manager, @NotNull String serverName,
                                                                                   @NotNull PhpDebugDriver<C> driver) {
        // Unlike the other methods here, a disconnect does not stop the session; the chain works
        // because each setter returns the same strategy.
        final PhpDebugStrategy strategy = new PhpRemoteServerDebugStrategy(session.getProject(), serverName)
                .setPrintErrorOutput(true)
                .setStopSessionOnDisconnect(false);

        // Passes null and true in the last two arguments, where forPhpHttpRequest passes its
        // console and false.
        return new PhpIdeRemoteDebugProcess<C>(session, sessionId, manager, serverName, driver, strategy, null, true);
    }

    /**
     * @see PhpRemoteServerDebugStrategy
     * @see PhpDebugStrategy#isPrintErrorOutput()
     * @see PhpDebugStrategy#isStopSessionOnDisconnect()
     * @see PhpDebugStrategy#isAllowToForceBreak()
     */
    public static <C extends PhpDebugConnection> PhpDebugProcess<C> forPhpHttpRequest(@NotNull XDebugSession session, @NotNull String sessionId,
                                                                                      @NotNull PhpDebugConnectionManager<C> connectionsManager, @NotNull String serverName,
                                                                                      @Nullable ConsoleView executionConsole, @NotNull PhpDebugDriver<C> driver) {
        final PhpDebugStrategy debugStrategy = new PhpRemoteServerDebugStrategy(session.getProject(), serverName);
        // Same flags as forExternalConnection, but the server name is required, so the strategy is
        // always the remote-server one.
        debugStrategy.setPrintErrorOutput(true)
                .setStopSessionOnDisconnect(true);

        return new PhpIdeRemoteDebugProcess<C>(session, sessionId, connectionsManager, serverName, driver, debugStrategy, executionConsole, false);
    }

    /**
     * Creates PhpDebugProcess to debug PHP scripts.
     *
     * @param project       instance of running Project
     * @param session       instance of XDebugSession
     * @param sessionId     ID of current session
     * @param manager       current PhpDebugConnectionManager
     * @param driver        current PhpDebugDriver
     * @param pathProcessor instance of PhpCommandLinePathProcessor to create paths mapper for script debug
     * @return PhpDebugProcess instance
     */
    public static <C extends PhpDebugConnection> PhpDebugProcess<C> forPhpScript(@NotNull Project project, @NotNull XDebugSession session, @NotNull String sessionId,
                                                                                 @NotNull PhpDebugConnectionManager<C> manager, @NotNull PhpDebugDriver<C> driver, @NotNull PhpCommandLinePathProcessor pathProcessor) {
        // The path processor builds the strategy for the given project, and whatever flags it sets
        // are passed on unchanged.
        return new PhpIdeDebugProcess<C>(session, sessionId, manager, driver, pathProcessor.createDebugStrategy(project), null);
    }

    public static <C extends PhpDebugConnection> PhpDebugProcess<C> forPhpTests(@NotNull XDebugSession session, @NotNull String sessionId,
                                                                                @NotNull PhpDebugConnectionManager<C> manager, @NotNull PhpDebugDriver<C> driver, @NotNull ConsoleView console, @NotNull PhpCommandLinePathProcessor pathProcessor) {
        final PhpDebugStrategy debugStrategy = pathProcessor.createDebugStrategy(session.getProject());
        // Forced breaks are turned off for test runs. Otherwise this matches forPhpScript, except
        // that the strategy's project comes from the session and the test console is passed along.
        debugStrategy.setAllowToForceBreak(false);
        return new PhpIdeDebugProcess<C>(session, sessionId, manager, driver, debugStrategy, console);
    }
}
