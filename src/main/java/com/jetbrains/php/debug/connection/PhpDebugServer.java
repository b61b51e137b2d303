/*
 * Accepts incoming debug connections and routes each one by its session id to a registered
 * handler, or else to the external connection listeners. If nothing takes the connection, it is
 * detached. Handlers and listeners can only be added while the server is STARTED. A handler
 * registered as non-permanent is removed when the first connection with its id arrives. The
 * handler maps, the listener list and the connection counter are all guarded by myLock. Once the
 * last handler and the last listener are unregistered, the server stops listening.
 */
package com.jetbrains.php.debug.connection;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.xdebugger.settings.XDebuggerSettingsManager;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.listener.PhpDebugExternalConnectionsAccepter;
import com.jetbrains.php.util.connection.ConnectionHandler;
import com.jetbrains.php.util.connection.PhpIncomingDebugConnectionServer;
import com.jetbrains.php.util.connection.PhpIncomingDebugConnectionsSocket;
import com.jetbrains.php.util.connection.ServerConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

public abstract class PhpDebugServer<C extends PhpDebugConnection> extends ServerConnection implements PhpListeningProjectsProvider, PhpIncomingDebugConnectionServer<C> {
  /**
   * Maps a session id to its handler. It is always written together with myIdPermanentMap under
   * myLock, so both maps hold the same keys.
   */
  private final Map<String, ConnectionHandler<C>> myIdHandlerMap = new HashMap<String, ConnectionHandler<C>>();
  /**
   * A value of true keeps the handler for later connections. A value of false means the handler
   * serves only the next connection with that id.
   */
  private final Map<String, Boolean> myIdPermanentMap = new HashMap<String, Boolean>();
  private final List<PhpDebugExternalConnectionsAccepter> myConnectionListeners = new ArrayList<PhpDebugExternalConnectionsAccepter>();
  private final Random sessionNumberGenerator = new SecureRandom();

  protected final Object myLock = new Object();
  /**
   * Number of connections currently inside handle. It is changed only under myLock.
   */
  private volatile int myConnected = 0;
  public static final int MAX_CONNECTED_COUNT = 50;

  protected PhpDebugServer(@NotNull final PhpIncomingDebugConnectionsSocket socket, @NotNull final Disposable parentDisposable) {
    super(socket, parentDisposable);
  }

  @Override
  protected void handle(@NotNull final Socket socket) throws IOException {
    handle(socket.getInputStream(), socket.getOutputStream());
  }

  /**
   * Checks the connection cap, then creates and initialises the connection. It dispatches by
   * session id to a handler, to the external listeners, or to detach, and then connects. The
   * finally block always releases the slot and disposes the connection.
   */
  protected final void handle(@NotNull final InputStream inputStream, @NotNull final OutputStream outputStream) throws IOException {
    synchronized (myLock) {
      // At MAX_CONNECTED_COUNT, the connection is dropped with only a log event. This return comes
      // before the try, so the counter, which was never incremented, is not decremented.
      if (myConnected >= MAX_CONNECTED_COUNT) {
        logEvent("too many connected connections");
        return;
      }
      ++myConnected;
    }

    C connection = null;
    try {
      connection = createConnection(inputStream, outputStream);
      // Ties the connection's lifetime to the settings manager as its parent. The finally block
      // still disposes the connection explicitly.
      Disposer.register(XDebuggerSettingsManager.getInstance(), connection);
      connection.init();

      final String idString = connection.getSessionId();
      ConnectionHandler<C> handler;
      synchronized (myLock) {
        // The lookup and the one-shot removal happen in one lock hold. Because of this, two
        // connections with the same non-permanent id cannot both get its handler.
        handler = myIdHandlerMap.get(idString);
        if (handler != null) {
          final Boolean permanent = myIdPermanentMap.get(idString);
          assert permanent != null;
          if (!permanent) {
            // Unregistering can also stop listening if no handlers or listeners remain.
            unregisterSessionHandler(idString);
          }
        }
      }
      if (handler != null) {
        // read & dispatch all incoming messages
        handler.handle(connection);
      }
      else {
        int size;
        synchronized (myLock) {
          size = myConnectionListeners.size();
        }

        // With at least one listener registered, the connection goes to a new external handler
        // instead of being detached.
        if (size != 0) {
          createExternalConnectionHandler(connection);
        }
        else {
          // no one is listening & accepting, start detach
          connection.startDetach();
        }
      }
      // Runs after every branch, including the detach branch.
      connection.connect();
    }
    finally {
      synchronized (myLock) {
        // Runs even if createConnection or init throws, so the slot is always freed.
        --myConnected;
      }

      // The connection is still null only if createConnection threw.
      if (connection != null) {
        Disposer.dispose(connection);
      }
    }
  }

  protected abstract C createConnection(@NotNull InputStream in, @NotNull OutputStream out);

  @Override
  @NotNull
  public List<Project> getListeningProjects() {
    // Only listeners that are started contribute their project. The list comes from a copied
    // snapshot, so the listeners are queried without holding myLock.
    final List<Project> projects = new ArrayList<Project>();
    for (PhpDebugExternalConnectionsAccepter connectionListener : getConnectionListeners()) {
      if (connectionListener.isStarted()) {
        projects.add(connectionListener.getProject());
      }
    }
    return projects;
  }

  @NotNull
  public List<PhpDebugExternalConnectionsAccepter> getConnectionListeners() {
    synchronized (myLock) {
      // Returns a copy, so callers can iterate it without the lock and cannot change the server's
      // list.
      return new ArrayList<PhpDebugExternalConnectionsAccepter>(myConnectionListeners);
    }
  }

  @Override
  @NotNull
  public PhpDebugSessionId registerSessionHandler(boolean permanent, @NotNull final ConnectionHandler<C> handler) throws ExecutionException {
    synchronized (myLock) {
      // Generation and registration share one lock hold, so no other caller can take the fresh id
      // in between.
      final String id = generateNewSessionId();
      registerSessionHandler(id, permanent, handler);
      return new PhpDebugSessionId(id);
    }
  }

  @Override
  public boolean isRegistered(@NotNull String sessionId){
    return myIdHandlerMap.containsKey(sessionId);
  }

  @Override
  @NotNull
  public String generateNewSessionId() {
    String id;
    // Draws again until the id is unused. Ids fall in 10000..19999, so there are 10000 possible
    // values.
    do {
      id = String.valueOf(generateSessionId());
    }
    while (isRegistered(id));

    return id;
  }

  @Override
  public void registerSessionHandler(@NotNull final String sessionId, boolean permanent, @NotNull final ConnectionHandler<C> handler) throws ExecutionException {
    synchronized (myLock) {
      switch (getStatus()) {
        case STARTED:
          // A duplicate id is rejected with an exception instead of replacing the existing
          // handler.
          if (myIdHandlerMap.containsKey(sessionId)) {
            throw new ExecutionException(PhpBundle.message("handler.with.the.same.session.id.is.already.registered"));
          }
          myIdHandlerMap.put(sessionId, handler);
          myIdPermanentMap.put(sessionId, permanent);
          break;
        case STOPPED:
          // cannot register new handler
          throw new ExecutionException(PhpBundle.message("cannot.register.handler"));
      }
    }
  }

  @Override
  public void unregisterSessionHandler(@NotNull final String sessionId) {
    synchronized (myLock) {
      myIdPermanentMap.remove(sessionId);
      myIdHandlerMap.remove(sessionId);
      // Removing the last handler while no listeners are registered stops listening.
      tryStop();
    }
  }

  public void registerExternalConnectionListener(@NotNull final PhpDebugExternalConnectionsAccepter connectionsListener) throws ExecutionException {
    synchronized (myLock) {
      switch (getStatus()) {
        case STARTED:
          myConnectionListeners.add(connectionsListener);
          break;
        case STOPPED:
          // cannot register new handler
          throw new ExecutionException(PhpBundle.message("cannot.register.handler"));
      }
    }
  }

  public boolean unregisterExternalConnectionListener(@NotNull final PhpDebugExternalConnectionsAccepter connectionsListener) {
    synchronized (myLock) {
      // Returns false if the listener was not registered. tryStop runs in either case.
      final boolean result = myConnectionListeners.remove(connectionsListener);
      tryStop();
      return result;
    }
  }

  protected abstract PhpDebugExternalConnectionHandler<C> createExternalConnectionHandler(@NotNull C connection);

  /**
   * Called only with myLock held. It stops listening once both the handler map and the listener
   * list are empty.
   */
  private void tryStop() {
    if (myIdHandlerMap.size() == 0 && myConnectionListeners.size() == 0) {
      stopListening();
    }
  }

  private int generateSessionId() {
    // nextInt(10000) yields 0..9999, so ids range over 10000..19999 and always have five digits.
    // For example, a draw of 4321 gives "14321".
    return 10000 + sessionNumberGenerator.nextInt(10000);
  }
}
