/*
 * A remote variant of the polling debug process, bound to a server name. It rejects a connection
 * when its file path lies under a path skipped for that server, or when the path is the phpinfo
 * helper script. The base polling loop detaches each rejected connection and keeps waiting.
 */
package com.jetbrains.php.debug.common;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.connection.PhpDebugConnection;
import com.jetbrains.php.debug.connection.PhpDebugConnectionManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpIdeRemoteDebugProcess<S extends PhpDebugConnection> extends PhpIdeDebugProcess<S> {
    private final String myServerName;

    protected PhpIdeRemoteDebugProcess(@NotNull XDebugSession session, @NotNull String sessionId, @NotNull PhpDebugConnectionManager<S> manager, @NotNull String serverName,
            @NotNull PhpDebugDriver<S> driver,
            @NotNull PhpDebugStrategy strategy,
            @Nullable ConsoleView console, boolean withExternalStdout) {
        super(session, sessionId, manager, driver, strategy, console, withExternalStdout);
        myServerName = serverName;
    }

    @Override
    protected boolean ignoreConnection(@NotNull S connection) {
        Project project = getSession().getProject();
        String filePath = connection.getFilePath();
        if (PhpDebugUtil.isUnderSkippedPath(project, myServerName, filePath)) {
            // The user is notified only for skipped paths.
            PhpDebugUtil.notifyAboutSkippedFile(project, filePath);
            return true;
        }
        // skip connections coming from the phpinfo helper script
        if (PhpDebugUtil.isPhpInfoHelperScript(project,myServerName,filePath)) {
            // Helper-script connections are rejected without any notification.
            return true;
        }
        return false;
    }
}
