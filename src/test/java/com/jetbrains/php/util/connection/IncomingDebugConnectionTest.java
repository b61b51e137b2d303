package com.jetbrains.php.util.connection;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.util.Disposer;
import com.jetbrains.php.debug.xdebug.dbgp.DbgpUtil;
import com.jetbrains.php.debug.xdebug.dbgp.messages.InitNotification;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** The debugger's listener takes Xdebug's connection on the port a setting gives, on loopback. */
class IncomingDebugConnectionTest {
  @BeforeAll
  static void application() {
    ApplicationImpl.getOrCreate(false);
  }

  @Test
  void xdebugConnectsToTheListeningPort(@TempDir Path dir) throws Exception {
    int port = freePort();
    Path script = dir.resolve("hello.php");
    Files.writeString(script, "<?php echo 'hi';");
    CountDownLatch handled = new CountDownLatch(1);
    // handle and the status listener run on other threads than the test, hence the copy-on-write
    // lists.
    List<String> fileUris = new CopyOnWriteArrayList<>();
    List<ServerConnectionStatus> statuses = new CopyOnWriteArrayList<>();
    // Reads the first DBGp message, Xdebug's init notification, and records the script URI it
    // names. The latch lets the test thread wait for this.
    ServerConnection listener = new ServerConnection(new PhpIncomingDebugConnectionsServerSocket(), Disposer.newDisposable()) {
      @Override
      protected void handle(@NotNull Socket socket) throws IOException {
        fileUris.add(((InitNotification)DbgpUtil.readMessage(socket.getInputStream())).getFileUri());
        handled.countDown();
      }

      @Override
      public @NotNull String getDescriptiveName() { return "test listener"; }
    };
    listener.addListener((connection, status) -> statuses.add(status));
    listener.startListening(port, null);
    assertEquals(port, listener.getPort());
    // The listener is bound to loopback on the requested port.
    assertTrue(listener.getDescriptor().isEqual("", "127.0.0.1", port));

    // Needs php with Xdebug loaded. These settings start a debug session for every request and
    // connect it to the listener's port.
    Process php = new ProcessBuilder("php", "-d", "xdebug.mode=debug", "-d", "xdebug.start_with_request=yes",
                                     "-d", "xdebug.client_host=127.0.0.1", "-d", "xdebug.client_port=" + port, script.toString())
      .redirectErrorStream(true).start();
    assertTrue(handled.await(20, TimeUnit.SECONDS), "no connection from Xdebug");
    assertTrue(php.waitFor(20, TimeUnit.SECONDS));
    // The init notification names the script as a URI ending in its file name.
    assertTrue(fileUris.get(0).endsWith("/hello.php"), fileUris.toString());

    listener.stopListening();
    // More statuses may follow, so the list is copied at one moment and only its first two entries
    // are compared.
    assertEquals(List.of(ServerConnectionStatus.STARTED, ServerConnectionStatus.STOPPED), List.copyOf(statuses).subList(0, 2));
  }

  @Test
  void busyPortIsReported() throws Exception {
    // Port 0 picks a free loopback port. The socket stays open so openConnection meets a busy
    // port.
    try (ServerSocket taken = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
      PhpIncomingDebugConnectionsServerSocket socket = new PhpIncomingDebugConnectionsServerSocket();
      assertThrows(ExecutionException.class, () -> socket.openConnection(taken.getLocalPort()));
      // A failed open leaves no connection marked open.
      assertFalse(socket.isConnectionOpened());
    }
  }

  private static int freePort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
      return socket.getLocalPort();
    }
  }
}
