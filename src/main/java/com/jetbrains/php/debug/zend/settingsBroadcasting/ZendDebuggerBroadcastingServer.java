/*
 * Answers Zend Debugger settings requests on a socket with an HTTP 200 reply that tells the
 * debugger which host and port to connect to. Each accepted socket goes through handle:
 * readSettingsRequest takes a single read of up to 512 bytes, createResponse builds a JavaScript
 * object body when a Referer header mentions ZendServer and a query-string body otherwise, and the
 * reply is written and flushed. External connection listeners are kept in a list guarded by
 * myLock, and removing the last one stops listening. stopListening fully closes the stored socket
 * only after closeDebugSessionConnection has shut down its output.
 */
package com.jetbrains.php.debug.zend.settingsBroadcasting;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.debug.listener.PhpDebugExternalConnectionsAccepter;
import com.jetbrains.php.util.connection.PhpIncomingDebugConnectionsServerSocket;
import com.jetbrains.php.util.connection.ServerConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Server which is listening for Zend Debugger settings requests.
 * This server introduces itself as Zend Studio and replies with the host and port the debugger should connect to.
 */
public class ZendDebuggerBroadcastingServer extends ServerConnection {
  private static final String RESPONSE_HEADER = "HTTP/1.1 200 OK\r\n" +
                                                "Content-Type: text/html\r\n" +
                                                "\r\n";

  private static final String REFERENCE_PREFIX = "Referer: ";
  private static final String ZEND_SERVER = "ZendServer";

  /**
   * Most recently registered socket, overwritten by each registerSocket call and cleared in
   * stopListening once it has been closed.
   */
  private volatile Socket mySocket;
  private final Project myProject;
  /**
   * Port reported to the debugger as debug_port, separate from the port this server listens on,
   * which the manager compares against getPort.
   */
  private final int myZendDebuggerPort;
  /**
   * Guards myConnectionListeners; it is a different monitor from the one stopListening
   * synchronizes on.
   */
  private final Object myLock = new Object();

  public ZendDebuggerBroadcastingServer(@NotNull final Project project, final int port, @NotNull Disposable parentDisposable) {
    super(new PhpIncomingDebugConnectionsServerSocket(), parentDisposable);
    myProject = project;
    myZendDebuggerPort = port;
  }

  @Override
  protected void registerSocket(@NotNull Socket socket) {
    mySocket = socket;
  }

  @Override
  protected void closeDebugSessionConnection(@NotNull final Socket socket) throws IOException {
    // Only half-closes the socket so the reply already written can still be delivered; the full
    // close happens later in stopListening.
    socket.shutdownOutput();
  }

  @Override
  public synchronized void stopListening() {
    if (mySocket != null) {
      // The socket is closed here only when its output was already shut down; otherwise it is left
      // open.
      if (mySocket.isOutputShutdown()) {
        Socket s = mySocket;
        mySocket = null;
        try {
          s.close();
        }
        catch (IOException ignored) {
        }
      }
    }
    super.stopListening();
  }

  @Override
  protected void handle(@NotNull Socket socket) throws IOException {
    String settingsRequest = readSettingsRequest(socket);
    final OutputStream outputStream = socket.getOutputStream();
    outputStream.write(createResponse(settingsRequest).getBytes(StandardCharsets.UTF_8));
    outputStream.flush();
  }

  private static String readSettingsRequest(@NotNull final Socket socket) throws IOException {
    InputStream input = socket.getInputStream();
    byte[] buffer = new byte[512];
    // One read only, so a request longer than 512 bytes or split across packets is seen only in
    // part.
    int read = input.read(buffer);

    // The whole buffer is decoded, so a short read leaves trailing zero characters in the string;
    // the later indexOf and contains checks are unaffected by them.
    return read > 0 ? new String(buffer, StandardCharsets.UTF_8) : "";
  }

  public void registerExternalConnectionListener(@NotNull final PhpDebugExternalConnectionsAccepter connectionsListener)
    throws ExecutionException {
    synchronized (myLock) {
      // In any status other than STARTED or STOPPED the listener is neither added nor rejected.
      switch (getStatus()) {
        case STARTED:
          myConnectionListeners.add(connectionsListener);
          break;
        case STOPPED:
          throw new ExecutionException(PhpBundle.message("cannot.register.handler"));
      }
    }
  }

  public void unregisterExternalConnectionListener(@NotNull final PhpDebugExternalConnectionsAccepter connectionsListener) {
    synchronized (myLock) {
      myConnectionListeners.remove(connectionsListener);
      // Once the last listener is removed, listening stops, which also closes a half-closed
      // socket.
      tryStop();
    }
  }

  private final List<PhpDebugExternalConnectionsAccepter> myConnectionListeners = new ArrayList<>();

  private void tryStop() {
    if (myConnectionListeners.size() == 0) {
      stopListening();
    }
  }

  @NotNull
  private String createResponse(@NotNull final String input) {
    String host = PhpProjectDebugConfiguration.getInstance(myProject).getZendDebuggerHost();

    StringBuilder responseBuilder = new StringBuilder();
    responseBuilder.append(RESPONSE_HEADER);

    // For example, a request whose Referer header mentions ZendServer, with port 10137 and host
    // localhost, gets var zendStudioSettings =
    // {'debug_port':10137,'use_ssl':0,'debug_host':'localhost','debug_fastfile':1,'use_tunneling':0}.
    if (isZRayRequest(input)) {
      responseBuilder.append("var zendStudioSettings = {'");
      responseBuilder.append("debug_port");
      responseBuilder.append("':");
      responseBuilder.append(myZendDebuggerPort);
      responseBuilder.append(",'use_ssl':0,'");
      responseBuilder.append("debug_host");
      responseBuilder.append("':'");
      responseBuilder.append(host);
      responseBuilder.append("','debug_fastfile':1,'use_tunneling':0}\n");
      responseBuilder.append("\n");
    }
    else {
      // Otherwise a form-style body is built, e.g.
      // &debug_port=10137&debug_host=localhost&debug_fastfile=1&use_tunneling=0 followed by a
      // blank line.
      responseBuilder.append('&');
      responseBuilder.append("debug_port");
      responseBuilder.append("=");
      responseBuilder.append(myZendDebuggerPort);
      responseBuilder.append('&');
      responseBuilder.append("debug_host");
      responseBuilder.append("=");
      responseBuilder.append(host);

      responseBuilder.append("&debug_fastfile=1&use_tunneling=0");
      responseBuilder.append("\r\n\r\n");
    }

    return responseBuilder.toString();
  }

  private static boolean isZRayRequest(@NotNull String settingsRequest) {
    // Only the text after the first "Referer: " is searched, so ZendServer appearing earlier, for
    // instance in the request line, does not count.
    int start = settingsRequest.indexOf(REFERENCE_PREFIX);
    if (start == -1) {
      return false;
    }
    String request = settingsRequest.substring(start + REFERENCE_PREFIX.length());

    return StringUtil.contains(request, ZEND_SERVER);
  }

  @NotNull
  @Override
  public String getDescriptiveName() {
    return getDescriptiveNameText();
  }

  /**
   * Lets the manager tell whether an existing server on the same listening port was started for
   * the same debug port.
   */
  public int getZendDebuggerPort() {
    return myZendDebuggerPort;
  }


  public static String getDescriptiveNameText() {
    return PhpBundle.message("debug.zend.debugger.settings.broadcasting");
  }
}
