/*
 * Opens TLS connections to an Xdebug Cloud host and exchanges request/response messages over them
 * to register or unregister a cloud id. registerUserId first unregisters over a short-lived
 * connection, then opens a second connection, sends an init request and returns that still-open
 * socket to the caller. Each new connection replaces the shared reader and writer fields, so a
 * request is written to and answered on the most recently opened socket. Requests run on a pooled
 * thread while the calling thread polls for the answer and checks for cancellation, closing the
 * socket if cancelled.
 */
package com.jetbrains.php.debug.xdebug.cloud.connection;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.xdebug.connection.XdebugConnection;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpInputMessage;
import com.jetbrains.php.debug.xdebug.dbgp.messages.cloud.CloudConnectionRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.cloud.CloudConnectionResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.cloud.CloudInitRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.cloud.CloudStopRequest;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Responsible for initializing external cloud connection by cloud id.
 * The communication to the external cloud is performed by XDebug Cloud Protocol, see {@code CloudConnectionRequest} and
 * {@code CloudConnectionResponse}.
 */
public class XdebugCloudInitializer {

  /**
   * The id is sent in both the init and stop requests, and the host and port name the TLS endpoint
   * that each connection opens.
   */
  private final String myCloudId;
  private final String myCloudHost;
  private final int myCloudPort;

  /**
   * Set by connectToXdebugCloud for every new socket and read by doSendRequest; both are null
   * until the first connection.
   */
  private XdebugConnection.MyInputReader myInputReader;
  private XdebugConnection.MyOutputWriter myOutputWriter;

  /**
   * One counter serves all requests of this instance: incrementAndGet gives the first request id
   * 1, the next 2, and so on.
   */
  private final AtomicInteger myRequestId = new AtomicInteger(0);

  public XdebugCloudInitializer(@NotNull String cloudId, @NotNull String cloudHost, int cloudPort) {
    myCloudId = cloudId;
    myCloudHost = cloudHost;
    myCloudPort = cloudPort;
  }

  @NotNull
  private SSLSocket createSocket() throws IOException {
    // The default factory uses the JVM's default SSL context, so the default trust store decides
    // which server certificates are accepted.
    SSLSocketFactory sf = (SSLSocketFactory)SSLSocketFactory.getDefault();
    SSLSocket mySSLSocket = (SSLSocket)sf.createSocket(myCloudHost, myCloudPort);
    mySSLSocket.setNeedClientAuth(false);
    SSLParameters params = mySSLSocket.getSSLParameters();
    // With HTTPS endpoint identification the handshake also checks that the server certificate
    // matches myCloudHost, so a certificate issued for another name fails the handshake.
    params.setEndpointIdentificationAlgorithm("HTTPS");
    mySSLSocket.setSSLParameters(params);
    // Forcing the handshake here makes certificate or protocol failures appear as an IOException
    // from this method rather than on the first read or write.
    mySSLSocket.startHandshake();
    return mySSLSocket;
  }

  /**
   * Synchronized so the reader and writer fields are replaced together for one socket.
   */
  private synchronized SSLSocket connectToXdebugCloud() throws IOException {
    final SSLSocket socket = createSocket();
    myInputReader = new XdebugConnection.MyInputReader(socket.getInputStream());
    myOutputWriter = new XdebugConnection.MyOutputWriter(socket.getOutputStream());
    return socket;
  }

  /**
   * Unregister a cloud id at cloud id provider.
   */
  public void unregisterUserId() throws IOException {
    // This socket is closed here once the stop request is answered.
    try (SSLSocket socket = connectToXdebugCloud()) {
      // The stop response is not inspected, so only a failed exchange propagates, as an
      // IOException.
      doSendRequestAsync(socket, new CloudStopRequest(myCloudId));
    }
  }

  /**
   * Opens a secure socket connection and register a cloud id at cloud id provider.
   */
  @NotNull
  public SSLSocket registerUserId() throws IOException {
    //Unregisters the cloud id first, to make sure it is not registered at the cloud id provider.
    unregisterUserId();
    // This second connection is separate from the one unregisterUserId just closed; on success it
    // is returned open and the caller is responsible for closing it.
    SSLSocket socket = connectToXdebugCloud();
    final CloudConnectionResponse response = doSendRequestAsync(socket, new CloudInitRequest(myCloudId));

    if (!response.isSuccessful()) {
      // Uses the server's error text when it is present, and otherwise the bundled generic
      // message.
      throw new IOException(StringUtil.notNullize(response.getError(), PhpBundle.message("xdebug.cloud.cannot.register.cloud.id")));
    }
    return socket;
  }

  private synchronized CloudConnectionResponse doSendRequestAsync(Socket socket, @NotNull CloudConnectionRequest request) throws IOException {
    // The blocking write and read run on a pooled thread, so the calling thread can keep checking
    // for cancellation instead of blocking in a socket read.
    final Future<CloudConnectionResponse> future = ApplicationManager.getApplication().executeOnPooledThread(() -> doSendRequest(request));
    while (true) {
      try {
        ProgressManager.checkCanceled();
        // Each wait lasts at most 2 seconds; a timeout loops back to the cancellation check, so
        // there is no overall time limit.
        return future.get(2, TimeUnit.SECONDS);
      }
      catch (ProcessCanceledException e) {
        // Closing the socket makes the pooled thread's blocked read fail, which ends its work
        // before the cancellation is rethrown.
        if (socket != null && !socket.isClosed()) {
          socket.close();
        }
        throw e;
      }
      catch (ExecutionException e) {
        // Wraps whatever doSendRequest threw, such as its IOException, so callers only see
        // IOException.
        throw new IOException(e);
      }
      catch (TimeoutException | InterruptedException e) {
        // continue execution
      }
    }
  }

  private CloudConnectionResponse doSendRequest(@NotNull CloudConnectionRequest request) throws IOException {
    // The id is set before writing, so every request sent carries a fresh number.
    request.setRequestId(myRequestId.incrementAndGet());
    myOutputWriter.write(request);
    final DbgpInputMessage responseMessage = myInputReader.read();
    // Any other message, including null, is treated as a failed registration.
    if (!(responseMessage instanceof CloudConnectionResponse)) {
      throw new IOException(PhpBundle.message("xdebug.cloud.cannot.register.cloud.id.unexpected.response"));
    }
    return (CloudConnectionResponse)responseMessage;
  }
}
