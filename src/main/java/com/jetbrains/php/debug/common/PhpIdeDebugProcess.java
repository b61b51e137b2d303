/*
 * Waits for an incoming debugger connection and attaches to it. Once the session is initialized, a
 * pooled-thread alarm polls the connection manager every 100 ms. It takes the manager's current
 * connection while not yet connected or stopped, then either connects or, when ignoreConnection
 * rejects it, asks that connection to detach. The connection manager and the alarm are both
 * disposed together with this process.
 */
package com.jetbrains.php.debug.common;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.Alarm;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.connection.PhpDebugConnection;
import com.jetbrains.php.debug.connection.PhpDebugConnectionManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpIdeDebugProcess<S extends PhpDebugConnection> extends PhpDebugProcess<S> {

	private final String mySessionId;
	protected final PhpDebugConnectionManager<S> myConnectionsManager;
	private final Alarm myAlarm;
	private final Object myLock = new Object();

	protected PhpIdeDebugProcess(@NotNull XDebugSession session,  @NotNull String sessionId, @NotNull PhpDebugConnectionManager<S> debugConnectionsManager,
			@NotNull PhpDebugDriver<S> driver,
			@NotNull PhpDebugStrategy strategy, @Nullable ConsoleView console)
	{
		this(session, sessionId, debugConnectionsManager, driver, strategy, console, false);
	}

	protected PhpIdeDebugProcess(@NotNull XDebugSession session,  @NotNull String sessionId, @NotNull PhpDebugConnectionManager<S> debugConnectionsManager,
			@NotNull PhpDebugDriver<S> driver,
			@NotNull PhpDebugStrategy strategy, @Nullable ConsoleView console, boolean withExternalStdout)
	{
		super(session, driver, strategy, console, withExternalStdout);
		// Registers the connection manager as a child disposable, so it is disposed along with
		// this process.
		Disposer.register(this, debugConnectionsManager);
		mySessionId = sessionId;

		myConnectionsManager = debugConnectionsManager;
		// The alarm is parented to this process; after disposal, updateConnection returns early
		// instead of scheduling.
		myAlarm = new Alarm(Alarm.ThreadToUse.POOLED_THREAD, this);
	}

	@Override
	public String getCurrentStateMessage() {
		if (isConnected()) {
			return PhpBundle.message("debug.process.status.connected");
		}
		else if (getSession().isStopped()) {
			return PhpBundle.message("debug.process.status.disconnected");
		}
		else {
			// While waiting, the status shows the session id name together with this process's
			// session id.
			return PhpBundle.message("debug.process.status.wait", getSessionIdName(), mySessionId);
		}
	}

	@Override
	public void sessionInitialized() {
		super.sessionInitialized();
		updateConnection();
	}

	public void updateConnection() {
		if (myAlarm.isDisposed()) {
			return;
		}
		// Clearing pending requests first stops repeated calls from stacking up several parallel
		// polls.
		myAlarm.cancelAllRequests();
		// poll the connection manager every 100 ms and reschedule until the process and session are stopped
		myAlarm.addRequest(()->{
			S currentConnection = null;
			// The state check and the fetch from the manager happen together under one lock, so a
			// connection is taken only while this process is neither connected nor stopped.
			synchronized (myLock) {
				if (!isConnected() && !isStopped()) {
					currentConnection = myConnectionsManager.getCurrentConnection();
				}
			}
			if (currentConnection != null) {
				if (ignoreConnection(currentConnection)) {
					currentConnection.startDetach();
				}
				else{
					connect(currentConnection);
				}
			}
			if (!isStopped() || !getSession().isStopped()) {
				updateConnection();
			}
		},100);
	}

	protected boolean ignoreConnection(@NotNull S currentConnection) {
	 	// By default every connection is accepted; subclasses override this to reject some.
	 	return false;
	}

}
