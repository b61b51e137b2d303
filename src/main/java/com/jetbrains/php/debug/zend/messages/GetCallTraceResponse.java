/*
 * Reply with id 11013 that holds a flat array of call trace events. deserialize reads the request
 * id, an event count and then five 32-bit ints per event. serialize writes the same layout back,
 * so the output of one can be read by the other. setCallTraceEvents fills the array without a
 * stream.
 */
package com.jetbrains.php.debug.zend.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GetCallTraceResponse extends ZendDebugResponse {
  
  /**
   * Each event is five ints in stream order: type, line, function id and the two timestamp parts.
   */
  public static class CallTraceEvent {
    private final int myType;
    private final int myLine;
    private final int myFunctionId;
    private final int myTimestampS;
    private final int myTimestampM;

    public CallTraceEvent(final int type, final int line, final int functionId, final int timestampS, final int timestampM) {
      myType = type;
      myLine = line;
      myFunctionId = functionId;
      myTimestampS = timestampS;
      myTimestampM = timestampM;
    }

    public int getType() {
      return myType;
    }

    public int getLine() {
      return myLine;
    }

    public int getFunctionId() {
      return myFunctionId;
    }

    public int getTimestampS() {
      return myTimestampS;
    }

    public int getTimestampM() {
      return myTimestampM;
    }
  }

  private CallTraceEvent @NotNull [] myCallTraceEvents;

  public void setCallTraceEvents(CallTraceEvent @NotNull [] callTraceEvents) {
    myCallTraceEvents = callTraceEvents;
  }

  @Override
  public short getMessageId() {
    return 11013;
  }

  @Override
  public ZendDebugResponse deserialize(DataInputStream inputStream) throws IOException {
    myRequestId = inputStream.readInt();
    int length = inputStream.readInt();
    // A negative count is rejected before any event is read; a count of 0 gives an empty array.
    if (length < 0) {
      throw new IOException("Invalid call trace length: " + length);
    }
    final List<CallTraceEvent> events = new ArrayList<CallTraceEvent>();
    for (int i = 0; i < length; ++i) {
      // Java evaluates the arguments left to right, so the five reads land in constructor order.
      // Each event takes 20 bytes, so a count of 2 means a 48-byte body: 4 for the request id, 4
      // for the count and 40 for the events.
      events.add(new CallTraceEvent(inputStream.readInt(), inputStream.readInt(), inputStream.readInt(), inputStream.readInt(), inputStream.readInt()));
    }
    myCallTraceEvents = events.toArray(new CallTraceEvent[0]);
    return this;
  }

  /**
   * Writes no message id or status, only the fields that deserialize reads.
   */
  public void serialize(DataOutputStream outputStream) throws IOException {
    outputStream.writeInt(myRequestId);
    outputStream.writeInt(myCallTraceEvents.length);
    for (final CallTraceEvent it : myCallTraceEvents) {
      outputStream.writeInt(it.getType());
      outputStream.writeInt(it.getLine());
      outputStream.writeInt(it.getFunctionId());
      outputStream.writeInt(it.myTimestampS);
      outputStream.writeInt(it.myTimestampM);
    }
  }

  /**
   * Returns the stored array itself, not a copy.
   */
  public CallTraceEvent @NotNull [] getCallTraceEvents() {
    return myCallTraceEvents;
  }
}
