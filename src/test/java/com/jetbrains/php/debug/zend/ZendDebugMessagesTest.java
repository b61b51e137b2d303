package com.jetbrains.php.debug.zend;

import com.jetbrains.php.debug.zend.messages.*;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

/** Zend Debugger wire messages: length-prefixed packets, a short message id, then the request id and the payload. */
class ZendDebugMessagesTest {
  @Test
  void lineBreakpointRequestTravelsToTheDebuggerAndItsAnswerBack() throws IOException {
    AddLineBreakpointRequest request = new AddLineBreakpointRequest("/srv/app/index.php", 12);
    request.setRequestId(7);
    ByteArrayOutputStream wire = new ByteArrayOutputStream();
    // writeMessage wraps the message in a length-prefixed packet, which readPacket takes back off.
    ZendDebugUtil.writeMessage(new DataOutputStream(wire), request);

    byte[] packet = ZendDebugUtil.readPacket(new DataInputStream(new ByteArrayInputStream(wire.toByteArray())));
    AddLineBreakpointRequest received = (AddLineBreakpointRequest)ZendDebugUtil.parsePacketToDebugger(packet);
    assertNotNull(received);
    assertEquals(7, received.getRequestId());
    // Equal text forms show that the file and line survived the round trip.
    assertEquals(request.toString(), received.toString());

    ByteArrayOutputStream answer = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(answer);
    // Built as the debugger sends it: message id 1031 (read back as an EvalResponse), request id
    // 7, an int 0, then the string.
    out.writeShort(1031);
    out.writeInt(7);
    out.writeInt(0);
    // The non-ASCII character checks that writeString and the reader agree on the encoding.
    ZendDebugUtil.writeString(out, "42 é");
    // readMessage takes the message body without the packet's length prefix.
    EvalResponse response = (EvalResponse)ZendDebugUtil.readMessage(answer.toByteArray());
    assertNotNull(response);
    assertEquals(7, response.getRequestId());
    assertEquals("42 é", response.getResult());
  }

  @Test
  void brokenPacketsAreRejectedAndUnknownMessagesSkipped() throws IOException {
    // A negative length or one just over 50 MiB (52428801) must raise an IOException.
    assertThrows(IOException.class, () -> ZendDebugUtil.readPacket(packetWithLength(-1)));
    assertThrows(IOException.class, () -> ZendDebugUtil.readPacket(packetWithLength(50 * 1024 * 1024 + 1)));
    ByteArrayOutputStream unknown = new ByteArrayOutputStream();
    new DataOutputStream(unknown).writeShort(4242);
    // An unknown message id gives null rather than an exception, so the reader can skip it.
    assertNull(ZendDebugUtil.readMessage(unknown.toByteArray()));
  }

  /**
   * A stream holding only a four-byte big-endian length and no body.
   */
  private static DataInputStream packetWithLength(int length) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new DataOutputStream(bytes).writeInt(length);
    return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
  }
}
