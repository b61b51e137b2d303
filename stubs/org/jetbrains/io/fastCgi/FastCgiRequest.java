// Stand-in for the IDE platform's FastCgiRequest: one request to a FastCGI responder, encoded as FastCGI 1.0 records
// (begin request, the CGI parameters as name-value pairs, the request body as standard input).
package org.jetbrains.io.fastCgi;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.builtInWebServer.PathInfo;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

public final class FastCgiRequest {
  static final int VERSION = 1;
  static final int BEGIN_REQUEST = 1;
  static final int END_REQUEST = 3;
  static final int PARAMS = 4;
  static final int STDIN = 5;
  static final int STDOUT = 6;
  static final int STDERR = 7;
  private static final int RESPONDER = 1;
  private static final int MAX_CONTENT_LENGTH = 0xffff;

  private final int myRequestId;
  private final ByteBuf myParams;
  private final ByteBuf myBuffer;

  public FastCgiRequest(int requestId, @NotNull ByteBufAllocator allocator) {
    myRequestId = requestId;
    myParams = allocator.heapBuffer();
    myBuffer = allocator.heapBuffer();
    // FCGI_BeginRequestBody: role, flags (0: the responder closes the connection after the request), reserved
    writeHeader(myBuffer, BEGIN_REQUEST, 8);
    myBuffer.writeShort(RESPONDER).writeByte(0).writeZero(5);
  }

  public int getRequestId() { return myRequestId; }

  /** The CGI meta-variables of the HTTP request: method, URI, query, protocol, content, both ends of the connection and the HTTP_ headers. */
  public void writeHeaders(@NotNull FullHttpRequest request, @NotNull Channel clientChannel) {
    addParameter("GATEWAY_INTERFACE", "CGI/1.1");
    addParameter("SERVER_SOFTWARE", "built-in web server");
    addParameter("SERVER_PROTOCOL", request.protocolVersion().text());
    addParameter("REQUEST_METHOD", request.method().name());
    addParameter("REQUEST_URI", request.uri());
    int query = request.uri().indexOf('?');
    addParameter("QUERY_STRING", query < 0 ? "" : request.uri().substring(query + 1));
    addAddress(clientChannel.remoteAddress(), "REMOTE_ADDR", "REMOTE_PORT");
    addAddress(clientChannel.localAddress(), "SERVER_ADDR", "SERVER_PORT");
    String host = request.headers().get(HttpHeaderNames.HOST);
    if (host != null) addParameter("SERVER_NAME", host.replaceFirst(":\\d+$", ""));
    if (request.content().isReadable() || HttpUtil.isContentLengthSet(request)) {
      addParameter("CONTENT_LENGTH", Integer.toString(request.content().readableBytes()));
    }
    String contentType = request.headers().get(HttpHeaderNames.CONTENT_TYPE);
    if (contentType != null) addParameter("CONTENT_TYPE", contentType);
    for (Map.Entry<String, String> header : request.headers()) {
      String name = header.getKey();
      if (name.equalsIgnoreCase("Content-Type") || name.equalsIgnoreCase("Content-Length")) continue;
      addParameter("HTTP_" + name.toUpperCase(Locale.ROOT).replace('-', '_'), header.getValue());
    }
  }

  /** The script's meta-variables: its file, the document root and its URL path. */
  public void writeFileHeaders(@NotNull PathInfo pathInfo, @NotNull CharSequence canonicalRequestPath) {
    addParameter("DOCUMENT_ROOT", pathInfo.getRoot().toString());
    addParameter("SCRIPT_FILENAME", pathInfo.getIoFile().toAbsolutePath().toString());
    addParameter("SCRIPT_NAME", canonicalRequestPath.toString());
    addParameter("REDIRECT_STATUS", "200");
  }

  private void addAddress(SocketAddress address, String hostName, String portName) {
    if (address instanceof InetSocketAddress inet) {
      addParameter(hostName, inet.getAddress() != null ? inet.getAddress().getHostAddress() : inet.getHostString());
      addParameter(portName, Integer.toString(inet.getPort()));
    }
  }

  /** A name-value pair: each length in one byte below 128, else in four with the high bit set. */
  public void addParameter(@NotNull String name, @NotNull String value) {
    byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
    byte[] valueBytes = value.getBytes(StandardCharsets.UTF_8);
    writeLength(myParams, nameBytes.length);
    writeLength(myParams, valueBytes.length);
    myParams.writeBytes(nameBytes).writeBytes(valueBytes);
  }

  private static void writeLength(ByteBuf buffer, int length) {
    if (length < 128) buffer.writeByte(length);
    else buffer.writeInt(length | 0x80000000);
  }

  /** Ends the request: the parameters and the body as PARAMS and STDIN streams, each closed by an empty record. Returns the records. */
  @NotNull ByteBuf finish(@NotNull ByteBuf content) {
    writeStream(PARAMS, myParams);
    myParams.release();
    writeStream(STDIN, content.duplicate());
    return myBuffer;
  }

  private void writeStream(int type, ByteBuf data) {
    while (data.isReadable()) {
      int length = Math.min(data.readableBytes(), MAX_CONTENT_LENGTH - 7);
      int padding = (8 - length % 8) % 8;
      writeHeader(myBuffer, type, length, padding);
      myBuffer.writeBytes(data, length).writeZero(padding);
    }
    writeHeader(myBuffer, type, 0);
  }

  private void writeHeader(ByteBuf buffer, int type, int contentLength) { writeHeader(buffer, type, contentLength, 0); }

  /** FCGI_Header: version, type, request id, content length, padding length, reserved. */
  private void writeHeader(ByteBuf buffer, int type, int contentLength, int padding) {
    buffer.writeByte(VERSION).writeByte(type).writeShort(myRequestId).writeShort(contentLength).writeByte(padding).writeByte(0);
  }
}
