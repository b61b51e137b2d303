// Stand-in for the IDE platform's FastCgiDecoder: reads the FastCGI 1.0 records a responder sends back (standard output,
// standard error, end of request) and hands each one's content to the listener.
package org.jetbrains.io.fastCgi;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import org.jetbrains.annotations.NotNull;

import java.util.List;

final class FastCgiDecoder extends ByteToMessageDecoder {
  private static final int HEADER_LENGTH = 8;

  interface Listener {
    void stdout(int requestId, @NotNull ByteBuf content);

    void stderr(int requestId, @NotNull ByteBuf content);

    void endRequest(int requestId, int appStatus, int protocolStatus);
  }

  private final Listener myListener;

  FastCgiDecoder(@NotNull Listener listener) { myListener = listener; }

  @Override
  protected void decode(ChannelHandlerContext context, ByteBuf in, List<Object> out) {
    while (in.readableBytes() >= HEADER_LENGTH) {
      int start = in.readerIndex();
      int version = in.getUnsignedByte(start);
      if (version != FastCgiRequest.VERSION) throw new IllegalStateException("not a FastCGI 1 record (version " + version + ")");
      int type = in.getUnsignedByte(start + 1);
      int requestId = in.getUnsignedShort(start + 2);
      int contentLength = in.getUnsignedShort(start + 4);
      int paddingLength = in.getUnsignedByte(start + 6);
      if (in.readableBytes() < HEADER_LENGTH + contentLength + paddingLength) return;
      in.skipBytes(HEADER_LENGTH);
      ByteBuf content = in.readSlice(contentLength);
      in.skipBytes(paddingLength);
      switch (type) {
        case FastCgiRequest.STDOUT -> myListener.stdout(requestId, content);
        case FastCgiRequest.STDERR -> myListener.stderr(requestId, content);
        // FCGI_EndRequestBody: application status (4 bytes), protocol status, reserved
        case FastCgiRequest.END_REQUEST -> myListener.endRequest(requestId, content.getInt(0), content.getUnsignedByte(4));
        default -> { } // management records are not asked for
      }
    }
  }
}
