/*
 * Turns bytes from a DBGP connection into typed message objects, using a decimal length header, a
 * NUL byte, an XML body and a trailing NUL. readMessage and readMessageFromProxyServer each read
 * raw bytes into a JDOM element and pass it to parsePacket, which picks a deserializer by root tag
 * and, for responses, by the command attribute. The proxy path differs only in framing: if its
 * header is not a number, the header text is parsed as XML itself. The class also holds the
 * protocol's shared element and attribute names, its namespaces, and helpers for Xdebug-namespaced
 * data and base64.
 */
package com.jetbrains.php.debug.xdebug.dbgp;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.xdebug.dbgp.messages.BreakpointGetResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.BreakpointRemoveResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.BreakpointSetResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.ContextGetResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.ContextNamesResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpInputMessage;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.ErrorResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.EvalResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.InitNotification;
import com.jetbrains.php.debug.xdebug.dbgp.messages.PhpErrorNotification;
import com.jetbrains.php.debug.xdebug.dbgp.messages.PhpResolvedBreakpointNotification;
import com.jetbrains.php.debug.xdebug.dbgp.messages.PhpUnknownNotification;
import com.jetbrains.php.debug.xdebug.dbgp.messages.PropertyGetResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.PropertyValueResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.ProxyInitResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.ProxyStopResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.SetResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.StackGetResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.StatusResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.StdoutNotification;
import com.jetbrains.php.debug.xdebug.dbgp.messages.cloud.CloudConnectionResponse;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.Verifier;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public final class DbgpUtil {

  public static final String DBGP_PREFIX = "dbgp://";
  public static final String TRUE = "1";
  public static final String FALSE = "0";

  public static final String BASE64 = "base64";

  public static final int DEFAULT_MAX_DEPTH = 3;
  public static final int DEFAULT_MAX_CHILDREN = 100;

  /**
   * Namespace in which parsePacket looks for an error child inside a response; an error found
   * there takes priority over the command name.
   */
  public static final Namespace DBGP_NAMESPACE = Namespace.getNamespace("urn:debugger_protocol_v1");
  public static final String XDEBUG_NAMESPACE_PREFIX = "xdebug";
  public static final Namespace XDEBUG_NAMESPACE = Namespace.getNamespace(XDEBUG_NAMESPACE_PREFIX, "http://xdebug.org/dbgp/xdebug");

  private DbgpUtil() {
  }

  /**
   * Looks first under the fixed Xdebug namespace URI. If that gives null or an empty string, it
   * falls back to whatever namespace the element binds to the prefix "xdebug", so an attribute
   * under that prefix with another URI is still found.
   */
  public static @Nullable String getXdebugAttribute(final @NotNull String attributeName, final @NotNull Element packet) {
    String value = packet.getAttributeValue(attributeName, XDEBUG_NAMESPACE);
    if (StringUtil.isNotEmpty(value)) {
      return value;
    }
    final Namespace namespace = packet.getNamespace(XDEBUG_NAMESPACE_PREFIX);
    return packet.getAttributeValue(attributeName, namespace);
  }

  /**
   * Same two-step lookup as getXdebugAttribute, but for the message child element: fixed URI
   * first, then the namespace bound to the "xdebug" prefix.
   */
  public static @Nullable Element getXdebugMessageTag(final @NotNull Element packet) {
    final Element element = packet.getChild(ELEMENT_MESSAGE, XDEBUG_NAMESPACE);
    if (element != null) {
      return element;
    }
    final Namespace namespace = packet.getNamespace(XDEBUG_NAMESPACE_PREFIX);
    return packet.getChild(ELEMENT_MESSAGE, namespace);
  }

  public static final String ELEMENT_INIT = "init";
  public static final String ELEMENT_CLOUD_INIT = "cloudinit";
  public static final String ELEMENT_CLOUD_STOP = "cloudstop";
  public static final String ELEMENT_NOTIFY = "notify";
  public static final String ELEMENT_PROPERTY = "property";
  public static final String ELEMENT_CONTEXT = "context";
  public static final String ELEMENT_ERROR = "error";
  public static final String ELEMENT_MESSAGE = "message";
  public static final String ELEMENT_BREAKPOINT = "breakpoint";
  public static final String ELEMENT_RESPONSE = "response";
  public static final String ELEMENT_STREAM = "stream";

  public static final String ATTR_RESPONSE_ID = "transaction_id";
  public static final String ATTR_RESPONSE_COMMAND = "command";
  public static final String ATTR_FILENAME = "filename";
  public static final String ATTR_FUNCTION = "function";
  public static final String ATTR_EXCEPTION = "exception";
  public static final String ATTR_EXCEPTION_CODE = "code";
  public static final String ATTR_STACK = "stack";
  public static final String ATTR_LEVEL = "level";
  public static final String ATTR_LINENO = "lineno";
  public static final String ATTR_WHERE = "where";
  public static final String ATTR_STATUS = "status";
  public static final String ATTR_REASON = "reason";
  public static final String ATTR_SUCCESS = "success";
  public static final String ATTR_SUPPORTED = "supported";
  public static final String ATTR_STATE = "state";
  public static final String ATTR_ID = "id";
  public static final String ATTR_RESOLVED = "resolved";
  public static final String ATTR_TYPE = "type";
  public static final String ATTR_NAME = "name";
  public static final String ATTR_ENCODING = "encoding";
  public static final String ATTR_IDEKEY = "idekey";

  public static final String STREAM_TYPE_STDOUT = "stdout";
  public static final String STREAM_TYPE_STDERR = "stderr";

  private static final Logger LOG = Logger.getInstance(DbgpUtil.class);

  /**
   * Converts the expression to bytes in the named charset, then base64-encodes them; for example
   * "a" in UTF-8 becomes "YQ==". An unknown charset name raises UnsupportedEncodingException.
   */
  public static String encode(String expression, String encoding) throws UnsupportedEncodingException {
    return Base64.getEncoder().encodeToString(expression.getBytes(encoding));
  }

  /**
   * Only the exact string "1" gives true; null, "0", "true" and any other text give false.
   */
  public static boolean toBoolean(final @Nullable String value) {
    if (TRUE.equals(value)) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Reads header bytes up to a NUL or end of stream. Unlike readDocument, reaching the end here is
   * not an error: whatever was collected is kept.
   */
  private static @NotNull Element readDocumentFromProxyServer(final @NotNull InputStream is) throws IOException {
    ByteArrayOutputStream packetSizeBuffer = new ByteArrayOutputStream();
    while (true) {
      int i = is.read();
      if (i == 0 || i == -1) {
        break;
      }
      packetSizeBuffer.write(i);
    }
    String text = packetSizeBuffer.toString(StandardCharsets.UTF_8);
    int size;
    try {
      // A numeric header means a normal length-prefixed body follows. A negative number such as
      // "-5" parses here and is rejected in getDocument.
      size = Integer.parseInt(text);
    }
    catch (NumberFormatException e) {
      // Non-numeric header text is treated as a complete XML document, so the proxy may send an
      // unframed packet ended by NUL or end of stream.
      return parseDocument(text);
    }
    return getDocument(is, size);
  }

  /**
   * Blocks until a full length header has been read. End of stream before the NUL raises
   * IOException rather than returning a partial packet.
   */
  private static @NotNull Element readDocument(final @NotNull InputStream is) throws IOException {
    ByteArrayOutputStream packetSizeBuffer = new ByteArrayOutputStream();
    while (true) {
      int i = is.read();
      if (i == -1) {
        throw new IOException("input stream is finished");
      }
      if (i == 0) {
        break;
      }
      packetSizeBuffer.write(i);
    }
    final int size;
    try {
      size = Integer.parseInt(packetSizeBuffer.toString(StandardCharsets.UTF_8));
    }
    catch (NumberFormatException e) {
      LOG.warn("Invalid packet: cannot parse size, got " + dump(packetSizeBuffer));
      throw new IOException(PhpBundle.message("dbgp.invalid.packet"));
    }
    return getDocument(is, size);
  }

  /**
   * Reads size + 1 bytes, which is the body plus its terminating NUL. NUL bytes are dropped and
   * never appended to the body, and end of stream at any point raises EOFException.
   */
  private static @NotNull Element getDocument(@NotNull InputStream is, int size) throws IOException {
    if (size < 0) {
      LOG.warn("Invalid packet size: " + size);
      throw new IOException(PhpBundle.message("dbgp.invalid.packet"));
    }
    ByteArrayOutputStream packetBuffer = new ByteArrayOutputStream();
    int count = 0;
    // count is incremented after the test, so the loop runs for count = 1 through size + 1. With
    // size 3 and input "abc\0", the NUL arrives at count 4 and is skipped, and the body is "abc".
    while (count++ <= size) {
      int i = is.read();
      if (i == -1) {
        throw new EOFException();
      }
      if (i == 0) {
        // A NUL at an earlier position means the header's length does not match the body. With
        // size 3 and input "a\0", the NUL arrives at count 2, which is less than 3, so the packet
        // is rejected. A NUL at count 3 or 4 is skipped.
        if (count < size) {
          LOG.warn("Invalid packet size: " + count + " while expected " + size);
          LOG.warn("Last packet: " + dump(packetBuffer));
          throw new IOException(PhpBundle.message("dbgp.invalid.packet"));
        }
        else {
          continue;
        }
      }
      packetBuffer.write(i);
    }
    return parseDocument(packetBuffer.toString(StandardCharsets.UTF_8));
  }

  /**
   * Public so that already-decoded text, such as the proxy's unframed header, can be parsed
   * through the same cleanup and error handling as a framed body.
   */
  public static @NotNull Element parseDocument(final @NotNull String is) throws IOException {
    // drop characters that are not allowed in XML before parsing
    final StringBuilder packet = new StringBuilder(is);
    boolean dump = false;
    int i = 0;
    while (i < packet.length()) {
      char c = packet.charAt(i);
      if (Verifier.isXMLCharacter(c)) {
        i++;
      }
      else {
        LOG.warn("Illegal symbol in packet: 0x" + Integer.toHexString(c));
        dump = true;
        packet.deleteCharAt(i);
      }
    }
    // The unmodified input is logged once, only when something was stripped, so the warnings above
    // can be matched to the packet they came from.
    if (dump) {
      LOG.warn(is);
    }
    final Element element;
    try {
      element = JDOMUtil.load(packet);
    }
    catch (JDOMException e) {
      // The raw packet is logged here only if it was not already logged during stripping, so each
      // bad packet is written to the log once.
      if (!dump) {
        LOG.warn("Could not parse packet", e);
        LOG.warn(is);
      }
      else {
        LOG.warn("Could not parse the last packet", e);
      }
      throw new IOException(PhpBundle.message("dbgp.invalid.packet"));
    }
    return element;
  }

  @TestOnly
  public static @NotNull DbgpInputMessage parsePacket(final @NotNull String packet) throws IOException, JDOMException {
    return parsePacket(JDOMUtil.load(packet));
  }

  /**
   * Picks one deserializer per packet. Root tags are matched exactly, except proxyinit and
   * proxystop, which ignore case. Anything unmatched ends at the final throw: an unknown root tag,
   * a response with an unrecognized command, or a stream whose type is not stdout.
   */
  private static @NotNull DbgpInputMessage parsePacket(final @NotNull Element packet) throws IOException {
    final String rootTagName = packet.getName();
    if (ELEMENT_RESPONSE.equals(rootTagName)) {
      @NonNls final String commandName = packet.getAttributeValue(ATTR_RESPONSE_COMMAND);
      // Without a command name the response cannot be routed, so it is rejected before the error
      // check below.
      if (commandName == null) {
        throw new IOException("Deserialization exception: Cannot find attribute command name in response");
      }

      // Checked before any command match, so a failed command of any kind becomes an
      // ErrorResponse, not its normal response type.
      final Element errorTag = packet.getChild(ELEMENT_ERROR, DBGP_NAMESPACE);
      if (errorTag != null) {
        return new ErrorResponse().deserialize(packet);
      }

      // Command names are compared in lower case, so "STEP_INTO" and "step_into" route the same
      // way. The set contents come from DbgpRequest.
      if (DbgpRequest.STATUS_RESPONSE_SET.contains(StringUtil.toLowerCase(commandName))) {
        return new StatusResponse().deserialize(packet);
      }
      if ("breakpoint_set".equalsIgnoreCase(StringUtil.toLowerCase(commandName))) {
        return new BreakpointSetResponse().deserialize(packet);
      }
      if ("breakpoint_get".equalsIgnoreCase(StringUtil.toLowerCase(commandName))) {
        return new BreakpointGetResponse().deserialize(packet);
      }
      if ("breakpoint_remove".equalsIgnoreCase(StringUtil.toLowerCase(commandName))) {
        return new BreakpointRemoveResponse().deserialize(packet);
      }
      if ("eval".equalsIgnoreCase(StringUtil.toLowerCase(commandName))) {
        return new EvalResponse().deserialize(packet);
      }
      if ("property_get".equalsIgnoreCase(StringUtil.toLowerCase(commandName))) {
        return new PropertyGetResponse().deserialize(packet);
      }
      if ("property_value".equalsIgnoreCase(commandName)) {
        return new PropertyValueResponse().deserialize(packet);
      }
      if ("stack_get".equalsIgnoreCase(commandName)) {
        return new StackGetResponse().deserialize(packet);
      }
      if ("context_names".equalsIgnoreCase(commandName)) {
        return new ContextNamesResponse().deserialize(packet);
      }
      if ("context_get".equalsIgnoreCase(commandName)) {
        return new ContextGetResponse().deserialize(packet);
      }

      // This set is checked only after all the specific command names above, so those names take
      // priority if they also appear in the set.
      if (DbgpRequest.SET_RESPONSE_SET.contains(StringUtil.toLowerCase(commandName))) {
        return new SetResponse().deserialize(packet);
      }
    }
    else if (ELEMENT_STREAM.equals(rootTagName)) {
      final String streamType = packet.getAttributeValue(ATTR_TYPE);
      if (STREAM_TYPE_STDOUT.equals(streamType)) {
        return new StdoutNotification().deserialize(packet);
      }
    }
    else if (ELEMENT_INIT.equals(rootTagName)) {
      return new InitNotification().deserialize(packet);
    }
    else if (ELEMENT_CLOUD_INIT.equals(rootTagName)) {
      return new CloudConnectionResponse().deserialize(packet);
    }
    else if (ELEMENT_CLOUD_STOP.equals(rootTagName)) {
      return new CloudConnectionResponse().deserialize(packet);
    }
    else if (ELEMENT_NOTIFY.equals(rootTagName)) {
      final String name = packet.getAttributeValue(ATTR_NAME);
      if (StringUtil.equals(name, "error")) {
        return new PhpErrorNotification().deserialize(packet);
      }
      else if (StringUtil.equals(name, "breakpoint_resolved")) {
        return new PhpResolvedBreakpointNotification().deserialize(packet);
      }
      else {
        return new PhpUnknownNotification().deserialize(packet);
      }
    }
    else if ("proxyinit".equalsIgnoreCase(rootTagName)) {
      return new ProxyInitResponse().deserialize(packet);
    }
    else if ("proxystop".equalsIgnoreCase(rootTagName)) {
      return new ProxyStopResponse().deserialize(packet);
    }
    throw new IOException("Unknown dbgp root tag:" + rootTagName);
  }

  /**
   * A single call consumes exactly one framed packet from the stream. Framing errors, EOF, bad XML
   * and unknown packet types all surface as IOException.
   */
  public static @NotNull DbgpInputMessage readMessage(final @NotNull InputStream is) throws IOException {
    return parsePacket(readDocument(is));
  }

  public static @NotNull DbgpInputMessage readMessageFromProxyServer(final @NotNull InputStream is) throws IOException {
    return parsePacket(readDocumentFromProxyServer(is));
  }

  /**
   * Base64 keeps NUL, control and non-UTF-8 bytes of a bad packet readable in the log without
   * changing them.
   */
  private static @NotNull String dump(final @NotNull ByteArrayOutputStream buffer) {
    return "BASE64[" + Base64.getEncoder().encodeToString(buffer.toByteArray()) + "]";
  }
}
