package com.jetbrains.php.debug.zend.connection;

import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.util.Disposer;
import com.jetbrains.php.debug.connection.ConnectionStatus;
import com.jetbrains.php.debug.zend.ZendDebugUtil;
import com.jetbrains.php.debug.zend.debugger.ZendDebuggerDriver;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/** A Zend Debugger connection starts with a session start message; its query gives the session id and the debug options. */
class ZendDebuggerConnectionTest {
  @BeforeAll
  static void application() {
    ApplicationImpl.getOrCreate(false);
  }

  private static byte[] sessionStart(String file, String query) throws IOException {
    ByteArrayOutputStream message = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(message);
    out.writeShort(2005);
    out.writeInt(ZendDebugUtil.PROTOCOL_V5);
    ZendDebugUtil.writeString(out, file);
    ZendDebugUtil.writeString(out, "/index.php");
    ZendDebugUtil.writeString(out, query);
    ZendDebugUtil.writeString(out, "debug");
    ByteArrayOutputStream packet = new ByteArrayOutputStream();
    ZendDebugUtil.writePacket(new DataOutputStream(packet), message.toByteArray());
    return packet.toByteArray();
  }

  @Test
  void sessionStartGivesIdFileAndOptions() throws IOException {
    ZendDebuggerConnection connection = new ZendDebuggerConnection(
      new ByteArrayInputStream(sessionStart("/var/www/index.php", "start_debug=1&debug_session_id=10042&start_profile=1&debug_coverage=0")),
      new ByteArrayOutputStream());
    try {
      connection.init();
      assertEquals("10042", connection.getSessionId());
      assertEquals("/var/www/index.php", connection.getFilePath());
      assertTrue(connection.getConfiguration().isStartProfiler());
      assertFalse(connection.getConfiguration().isDebugCoverage());
      assertEquals("Zend Debugger", connection.getEngineName());
      assertNotNull(connection.getEngineVersion());
    }
    finally {
      Disposer.dispose(connection);
    }
  }

  @Test
  void connectionWithoutSessionStartHasNoSession() throws IOException {
    ByteArrayOutputStream message = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(message);
    out.writeShort(2003); // ready notification
    out.writeInt(0);
    ByteArrayOutputStream packet = new ByteArrayOutputStream();
    ZendDebugUtil.writePacket(new DataOutputStream(packet), message.toByteArray());
    ZendDebuggerConnection connection = new ZendDebuggerConnection(new ByteArrayInputStream(packet.toByteArray()), new ByteArrayOutputStream());
    try {
      connection.init();
    }
    catch (IOException ignored) {
      // a ready message shorter than the engine's is fine here: only the session start matters
    }
    finally {
      Disposer.dispose(connection);
    }
    assertEquals("", connection.getSessionId());
    assertNull(connection.getEngineVersion());
    assertFalse(connection.getConfiguration().isStartProfiler());
  }

  @Test
  void aSessionStoppedBeforeItsConnectionIsConnectedEndsIt() throws Exception {
    // the engine sends nothing more, as while it still waits
    ZendDebuggerConnection connection = new ZendDebuggerConnection(new PipedInputStream(new PipedOutputStream()), new ByteArrayOutputStream());
    try {
      ZendDebuggerDriver.INSTANCE.stop(connection);
      Thread server = new Thread(connection::connect);
      server.start();
      server.join(5000);
      assertEquals(ConnectionStatus.DISCONNECTED, connection.getStatus());
    }
    finally {
      Disposer.dispose(connection);
    }
  }
}
