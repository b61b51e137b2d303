/*
 * Handles the framing used between the IDE and a Zend debugger. Every packet is a 4-byte
 * big-endian length followed by its bytes, and strings inside a packet use the same
 * length-prefixed form. readPacket reads incoming packets, and readMessage turns them into message
 * objects by picking a class from the leading 2-byte id and letting it deserialize the rest.
 * parsePacketToDebugger does the same for packets sent toward the debugger. writeMessage
 * serializes outgoing messages into a buffer and sends them through writePacket, and the text
 * helpers fall back to UTF-8 when a named encoding fails.
 */
package com.jetbrains.php.debug.zend;

import com.intellij.openapi.diagnostic.Logger;
import com.jetbrains.php.debug.zend.messages.AddBreakpointResponse;
import com.jetbrains.php.debug.zend.messages.AddConditionalBreakpointRequest;
import com.jetbrains.php.debug.zend.messages.AddLineBreakpointRequest;
import com.jetbrains.php.debug.zend.messages.AssignVarResponse;
import com.jetbrains.php.debug.zend.messages.ContinueProcessFileNotification;
import com.jetbrains.php.debug.zend.messages.DeleteAllBreakpointResponse;
import com.jetbrains.php.debug.zend.messages.DeleteBreakpointResponse;
import com.jetbrains.php.debug.zend.messages.EvalResponse;
import com.jetbrains.php.debug.zend.messages.GetCWDResponse;
import com.jetbrains.php.debug.zend.messages.GetCallStackRequest;
import com.jetbrains.php.debug.zend.messages.GetCallStackResponse;
import com.jetbrains.php.debug.zend.messages.GetCallTraceResponse;
import com.jetbrains.php.debug.zend.messages.GetCodeCoverageResponse;
import com.jetbrains.php.debug.zend.messages.GetFileContentFastNotification;
import com.jetbrains.php.debug.zend.messages.GetFileContentNotification;
import com.jetbrains.php.debug.zend.messages.GetProfilerInfoResponse;
import com.jetbrains.php.debug.zend.messages.GetScriptProfilerInfoResponse;
import com.jetbrains.php.debug.zend.messages.GetStackVarResponse;
import com.jetbrains.php.debug.zend.messages.GetVarResponse;
import com.jetbrains.php.debug.zend.messages.GoResponse;
import com.jetbrains.php.debug.zend.messages.HeaderOutputNotification;
import com.jetbrains.php.debug.zend.messages.OutputNotification;
import com.jetbrains.php.debug.zend.messages.PhpErrorNotification;
import com.jetbrains.php.debug.zend.messages.ReadyNotification;
import com.jetbrains.php.debug.zend.messages.ScriptEndNotification;
import com.jetbrains.php.debug.zend.messages.SendFileContentNotification;
import com.jetbrains.php.debug.zend.messages.ServerErrorNotification;
import com.jetbrains.php.debug.zend.messages.SessionCloseNotification;
import com.jetbrains.php.debug.zend.messages.SessionCloseResponse;
import com.jetbrains.php.debug.zend.messages.SessionStartNotification;
import com.jetbrains.php.debug.zend.messages.SetOptionsResponse;
import com.jetbrains.php.debug.zend.messages.SetProtocolResponse;
import com.jetbrains.php.debug.zend.messages.StartProcessFileNotification;
import com.jetbrains.php.debug.zend.messages.StartResponse;
import com.jetbrains.php.debug.zend.messages.StepIntoResponse;
import com.jetbrains.php.debug.zend.messages.StepOutResponse;
import com.jetbrains.php.debug.zend.messages.StepOverResponse;
import com.jetbrains.php.debug.zend.messages.StopResponse;
import com.jetbrains.php.debug.zend.messages.ZendDebugInputMessage;
import com.jetbrains.php.debug.zend.messages.ZendDebugOutputMessage;
import com.jetbrains.php.debug.zend.messages.ZendDebugRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static helpers, and the private constructor keeps it from being instantiated.
 */
public final class ZendDebugUtil {
    private static final Logger LOG = Logger.getInstance(ZendDebugUtil.class);

    private ZendDebugUtil() {
    }

    private static final String LOCALHOST = "127.0.0.1"; //$NON-NLS-1$

    public static final int PROTOCOL_V1 = 2006040701;
    public static final int PROTOCOL_V3 = 2006040703;
    public static final int PROTOCOL_V5 = 2006040705;
    public static final int PROTOCOL_V9 = 2006040905;

    /**
     * Indexed by bit position: entry i names the error whose code is 2 to the power i, so code 1
     * maps to entry 0 and code 8 to entry 3.
     */
    private final static String[] errorCodeToName = new String[]{
  /*0*/  "Debug Error", //$NON-NLS-1$
  /*1*/  "Debug Warning", //$NON-NLS-1$
  /*2*/  "Parsing Error", //$NON-NLS-1$
  /*3*/  "Notice", //$NON-NLS-1$
  /*4*/  "Fatal Error", //$NON-NLS-1$
  /*5*/  "Core Warning", //$NON-NLS-1$
  /*6*/  "Compile Error", //$NON-NLS-1$
  /*7*/  "Compile Warning", //$NON-NLS-1$
  /*8*/  "User Error", //$NON-NLS-1$
  /*9*/  "User Warning", //$NON-NLS-1$
 /*10*/  "User Notice", //$NON-NLS-1$
 /*11*/  "Debug Strict (PHP 5)" //$NON-NLS-1$
    };

    /**
     * Maps a code to its bit index and looks it up, returning the notice name whenever the index
     * falls outside the table.
     */
    public static String getErrorName(int code) {
        int index = getErrorIndex(code);
        if (index >= 0 && index < errorCodeToName.length) {
            return errorCodeToName[index];
        }
        //All invalid errors are notices
        return errorCodeToName[3];
    }

    /**
     * Computes floor(log2(code)) from natural logarithms, and the cast truncates toward zero. For
     * example, code 12 gives about 3.58, so index 3 ("Notice"). Code 5000 gives about 12.29, so
     * index 12, which is past the table and also ends as "Notice".
     */
    private static int getErrorIndex(int code) {
        return (int) (Math.log(code) / Math.log(2));
    }

    /**
     * The prefix counts UTF-8 bytes, not characters, so a one-character string such as "é" is
     * written with length 2.
     */
    public static void writeString(DataOutputStream dataOutputStream, String line) throws IOException {
        byte[] byteArray = line.getBytes(StandardCharsets.UTF_8);
        dataOutputStream.writeInt(byteArray.length);
        dataOutputStream.write(byteArray);
    }

    /**
     * Uses the same length-plus-bytes framing as writeString for bytes that are already encoded.
     */
    public static void writeStringAsBytes(DataOutputStream dataOutputStream, byte[] byteArray) throws IOException {
        dataOutputStream.writeInt(byteArray.length);
        dataOutputStream.write(byteArray);
    }

    /**
     * Decodes as UTF-8, which is the counterpart of writeString.
     */
    @NotNull
    public static String readString(DataInputStream din) throws IOException {
        return new String(readStringAsBytes(din), StandardCharsets.UTF_8);
    }

    /**
     * Reads a length-prefixed block and decodes it with the named encoding, falling back to UTF-8
     * through getTextFromBytes.
     */
    public static String readEncodedString(DataInputStream inStream, String encoding) throws IOException {
        byte[] byteArray = readStringAsBytes(inStream);
        String rv = getTextFromBytes(byteArray, encoding);
        return rv;
    }

    /**
     * The length prefix is the byte count in the target encoding, so it can differ from the one
     * writeString would produce for the same text.
     */
    public static void writeEncodedString(DataOutputStream outstr, String line, String encoding) throws IOException {
        byte[] byteArray = getBytesFromText(line, encoding);
        outstr.writeInt(byteArray.length);
        outstr.write(byteArray);
    }

    /**
     * Any exception from the named encoding, such as an unsupported name, makes the method
     * re-encode as UTF-8 instead of failing.
     */
    public static byte[] getBytesFromText(String text, String encoding) {
        try {
            return text.getBytes(encoding);
        }
        catch (Exception e) {
            return text.getBytes(StandardCharsets.UTF_8);
        }
    }

    /**
     * Mirrors getBytesFromText: if decoding with the named encoding throws, the bytes are decoded
     * as UTF-8.
     */
    public static String getTextFromBytes(byte[] theBytes, String encoding) {
        try {
            return new String(theBytes, encoding);
        }
        catch (Exception e) {
            return new String(theBytes, StandardCharsets.UTF_8);
        }
    }

    /**
     * Checks the length before allocating, so a corrupt or hostile prefix cannot request a
     * negative or huge array. readFully blocks until every byte arrives or throws EOFException if
     * the stream ends first.
     */
    public static byte[] readStringAsBytes(DataInputStream din) throws IOException {
        int size = din.readInt();
        if (size < 0) {
            throw new IOException("negative string length");
        }
        if (size >= (500 * 1024 * 1024)) {
            throw new IOException("cannot accept too long string: " + size);
        }
        byte[] byteArray = new byte[size];
        din.readFully(byteArray);
        return byteArray;
    }

    /**
     * Packets larger than 50 MiB are rejected before any buffer is allocated, and readFully then
     * waits for exactly packetLength bytes.
     */
    public static byte[] readPacket(@NotNull DataInputStream inputStream) throws IOException {
        int packetLength = inputStream.readInt();

        if (packetLength < 0) {
            throw new IOException("negative packet length");
        }

        if (packetLength > 50 * 1024 * 1024) {
            throw new IOException("cannot accept too long packet: " + packetLength);
        }

        byte[] packet = new byte[packetLength];
        inputStream.readFully(packet);
        return packet;
    }

    /**
     * The packet starts with a 2-byte message id, and the matching response or notification class
     * reads the remaining fields from the same stream. Ids with no case yield null rather than an
     * exception, so unknown message types are skipped.
     */
    @Nullable
    public static ZendDebugInputMessage readMessage(byte[] packet) throws IOException {
        ByteArrayInputStream packetStream = new ByteArrayInputStream(packet);
        DataInputStream din = new DataInputStream(packetStream);
        // readShort is signed, and every id handled below, up to 11014, fits in its positive
        // range.
        int messageId = din.readShort();
        dumpPacket("message to ide id", packet);

        switch (messageId) {
            case 1001:
                return new StartResponse().deserialize(din);
            case 1002:
                return new StopResponse().deserialize(din);
            case 1003:
                return new SessionCloseResponse().deserialize(din);
            case 1004:
                return new SetOptionsResponse().deserialize(din);
            case 1011:
                return new StepIntoResponse().deserialize(din);
            case 1012:
                return new StepOverResponse().deserialize(din);
            case 1013:
                return new StepOutResponse().deserialize(din);
            case 1014:
                return new GoResponse().deserialize(din);

            case 1021:
                return new AddBreakpointResponse().deserialize(din);
            case 1022:
                return new DeleteBreakpointResponse().deserialize(din);
            case 1023:
                return new DeleteAllBreakpointResponse().deserialize(din);

            case 1031:
                return new EvalResponse().deserialize(din);
            case 1032:
                return new GetVarResponse().deserialize(din);
            case 1033:
                return new AssignVarResponse().deserialize(din);
            case 1034:
                return new GetCallStackResponse().deserialize(din);
            case 1035:
                return new GetStackVarResponse().deserialize(din);
            case 1036:
                return new GetCWDResponse().deserialize(din);

            //notifications
            case 2002:
                return new ScriptEndNotification().deserialize(din);
            case 2003:
                return new ReadyNotification().deserialize(din);
            case 2004:
                return new OutputNotification().deserialize(din);
            case 2005:
                return new SessionStartNotification().deserialize(din);
            case 2006:
                return new PhpErrorNotification().deserialize(din);
            case 2007:
                return new ServerErrorNotification().deserialize(din);
            case 2008:
                return new HeaderOutputNotification().deserialize(din);
            case 2009:
                return new StartProcessFileNotification().deserialize(din);

            case 10001:
                return new GetFileContentNotification().deserialize(din);
            case 10002:
                return new GetFileContentFastNotification().deserialize(din);
            case 11000:
                return new SetProtocolResponse().deserialize(din);

            case 11011:
                return new GetProfilerInfoResponse().deserialize(din);
            case 11012:
                return new GetScriptProfilerInfoResponse().deserialize(din);
            case 11013:
                return new GetCallTraceResponse().deserialize(din);
            case 11014:
                return new GetCodeCoverageResponse().deserialize(din);

        }

        // Reached only when no case matched, and the unknown type is logged at debug level.
        LOG.debug("unknown message of type: " + messageId + " packet length: " + packet.length);
        return null;
    }

    /**
     * Writes the 4-byte length and then the body. The flush pushes the packet out of any buffered
     * stream right away.
     */
    public static void writePacket(@NotNull DataOutputStream outputStream, byte[] packet) throws IOException {
        outputStream.writeInt(packet.length);
        outputStream.write(packet);
        outputStream.flush();
    }

    /**
     * The message is serialized into memory first because the length prefix needs the full size
     * before any body byte is written.
     */
    public static void writeMessage(@NotNull DataOutputStream outputStream, @NotNull ZendDebugOutputMessage outputMessage) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        outputMessage.serialize(new DataOutputStream(byteArrayOutputStream));
        byte[] packet = byteArrayOutputStream.toByteArray();
        writePacket(outputStream, packet);
    }

    /**
     * Parses a packet bound for the debugger. Returns a notification, a request carrying its
     * request id, or null for ids and breakpoint types it does not handle.
     */
    @Nullable
    public static ZendDebugOutputMessage parsePacketToDebugger(byte[] packet) throws IOException {
        ByteArrayInputStream packetStream = new ByteArrayInputStream(packet);
        DataInputStream din = new DataInputStream(packetStream);
        int messageId = din.readShort();
        dumpPacket("message to debugger", packet);

        // These three ids carry no request id, so they are handled before the request id is read.
        switch (messageId) {
            case 3:
                return new SessionCloseNotification();
            case 2010:
                return new ContinueProcessFileNotification();
            // The body here is two ints followed by a length-prefixed block of file content.
            case 11001: {
                int param1 = din.readInt();
                int param2 = din.readInt();
                byte[] fileContent = readStringAsBytes(din);
                String debugFileContent = new String(fileContent, StandardCharsets.UTF_8);
                return new SendFileContentNotification(param1, param2, fileContent);
            }
        }

        ZendDebugRequest request = null;
        // Every other id has a 4-byte request id immediately after the message id.
        int requestId = din.readInt();
        switch (messageId) {
            // The body is a breakpoint type and a lifetime, both 2-byte values. Type 2 is followed
            // by a condition string, and type 1 by a file name string and a line int.
            case 21: {
                short breakpointType = din.readShort();
                short breakpointLifetime = din.readShort();
                if (breakpointType == 2) {
                    request = new AddConditionalBreakpointRequest(breakpointLifetime, readString(din));
                }
                else if (breakpointType == 1) {
                    // Java evaluates arguments left to right, so the file name is read before the
                    // line number, matching their order in the packet.
                    request = new AddLineBreakpointRequest(readString(din), din.readInt(), breakpointLifetime);
                }
                // Any breakpoint type other than 1 or 2 leaves request null, so the method returns
                // null.
                break;
            }
            case 34:
                request = new GetCallStackRequest();
                break;
        }

        // Copies the request id read from the packet onto the constructed request before returning
        // it.
        if (request != null) {
            request.setRequestId(requestId);
            return request;
        }
        return null;
    }

    private static void dumpPacket(@NotNull String description, byte[] packet) {
        ByteArrayInputStream packetStream = new ByteArrayInputStream(packet);
        DataInputStream din = new DataInputStream(packetStream);
        try {
            int messageId = din.readShort();
        }
        catch (IOException e) {
        }
    }
}
