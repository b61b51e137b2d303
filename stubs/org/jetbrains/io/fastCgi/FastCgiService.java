// Stand-in for the IDE platform's FastCgiService: keeps a FastCGI responder process (made by the subclass) running on a
// loopback port, sends it the built-in web server's requests as FastCGI records and writes its answers back as HTTP responses.
package org.jetbrains.io.fastCgi;

import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.builtInWebServer.BuiltInWebServer;
import org.jetbrains.builtInWebServer.PathInfo;

import javax.swing.Icon;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class FastCgiService implements Disposable {
  private static final Logger LOG = Logger.getInstance(FastCgiService.class);
  private static final long START_TIMEOUT_MS = 10_000;

  protected final Project project;
  /** The responder process, started on the first request and again after a reset. */
  protected final ProcessHandlerHolder processHandler = new ProcessHandlerHolder();
  private final AtomicInteger myLastRequestId = new AtomicInteger();
  private final Map<Integer, PendingRequest> myRequests = new ConcurrentHashMap<>();
  private EventLoopGroup myGroup;

  protected FastCgiService(@NotNull Project project) { this.project = project; }

  /** The responder process listening for FastCGI on the loopback port, or null when it cannot be started (the user is told why). */
  protected abstract @Nullable OSProcessHandler createProcessHandler(@NotNull Project project, int port);

  protected void configureConsole(@NotNull TextConsoleBuilder consoleBuilder) { }

  protected abstract @NotNull String getConsoleToolWindowId();

  protected abstract @NotNull Icon getConsoleToolWindowIcon();

  /** Registers the client channel waiting for the answer and returns the FastCGI request id (1 to 65535) to send under. */
  public int allocateRequestId(@NotNull Channel channel, @NotNull PathInfo pathInfo, @NotNull FullHttpRequest request, @NotNull HttpHeaders extraHeaders) {
    PendingRequest pending = new PendingRequest(channel, extraHeaders);
    while (true) {
      int id = myLastRequestId.updateAndGet(last -> last >= 0xffff ? 1 : last + 1);
      if (myRequests.putIfAbsent(id, pending) == null) return id;
    }
  }

  /** Sends the request with the body to the responder (started if it is not running); its answer goes to the request's channel. */
  public void send(@NotNull FastCgiRequest fastCgiRequest, @NotNull ByteBuf content) {
    int requestId = fastCgiRequest.getRequestId();
    ByteBuf records = fastCgiRequest.finish(content);
    CompletableFuture.runAsync(() -> {
      try {
        int port = processHandler.getPort();
        Channel channel = new Bootstrap().group(group()).channel(NioSocketChannel.class)
          .handler(new ChannelInitializer<>() {
            @Override
            protected void initChannel(Channel ch) {
              ch.pipeline().addLast(new FastCgiDecoder(new ResponseListener()), new ConnectionEnd(requestId));
            }
          })
          .connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)).sync().channel();
        channel.writeAndFlush(records);
      }
      catch (Exception e) {
        records.release();
        LOG.warn(getConsoleToolWindowId() + ": request " + requestId + " could not be sent", e);
        fail(requestId, HttpResponseStatus.SERVICE_UNAVAILABLE, getConsoleToolWindowId() + " is not available: " + e.getMessage());
      }
    });
  }

  private synchronized EventLoopGroup group() {
    if (myGroup == null) myGroup = new NioEventLoopGroup(1);
    return myGroup;
  }

  private void fail(int requestId, HttpResponseStatus status, String text) {
    PendingRequest pending = myRequests.remove(requestId);
    if (pending != null) {
      pending.output.release();
      BuiltInWebServer.sendStatus(pending.channel, status, text + "\n");
    }
  }

  @Override
  public void dispose() {
    processHandler.reset();
    for (Integer id : myRequests.keySet()) fail(id, HttpResponseStatus.SERVICE_UNAVAILABLE, getConsoleToolWindowId() + " stopped");
    EventLoopGroup group;
    synchronized (this) {
      group = myGroup;
      myGroup = null;
    }
    if (group != null) group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
  }

  /**
   * The responder's standard output is a CGI response: header lines (a "Status: CODE TEXT" one sets the status, 200 by
   * default), an empty line, then the body.
   */
  static @NotNull FullHttpResponse toHttpResponse(@NotNull ByteBuf output) {
    String text = output.toString(StandardCharsets.ISO_8859_1);
    int end = text.indexOf("\r\n\r\n");
    int separator = 4;
    int lf = text.indexOf("\n\n");
    if (end < 0 || (lf >= 0 && lf < end)) {
      end = lf;
      separator = 2;
    }
    if (end < 0) {
      return new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.BAD_GATEWAY,
                                         Unpooled.copiedBuffer("the FastCGI responder sent no CGI headers\n", StandardCharsets.UTF_8));
    }
    FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                                                            output.retainedSlice(output.readerIndex() + end + separator, output.readableBytes() - end - separator));
    for (String line : text.substring(0, end).split("\r?\n")) {
      int colon = line.indexOf(':');
      if (colon <= 0) continue;
      String name = line.substring(0, colon).trim();
      String value = line.substring(colon + 1).trim();
      if (name.equalsIgnoreCase("Status")) response.setStatus(HttpResponseStatus.parseLine(value));
      else response.headers().add(name, value);
    }
    return response;
  }

  private static final class PendingRequest {
    final Channel channel;
    final HttpHeaders extraHeaders;
    final ByteBuf output = Unpooled.buffer();

    PendingRequest(Channel channel, HttpHeaders extraHeaders) {
      this.channel = channel;
      this.extraHeaders = extraHeaders;
    }
  }

  private final class ResponseListener implements FastCgiDecoder.Listener {
    @Override
    public void stdout(int requestId, @NotNull ByteBuf content) {
      PendingRequest pending = myRequests.get(requestId);
      if (pending != null) pending.output.writeBytes(content);
    }

    @Override
    public void stderr(int requestId, @NotNull ByteBuf content) {
      LOG.warn(getConsoleToolWindowId() + ": " + content.toString(StandardCharsets.UTF_8).trim());
    }

    @Override
    public void endRequest(int requestId, int appStatus, int protocolStatus) {
      PendingRequest pending = myRequests.remove(requestId);
      if (pending == null) return;
      FullHttpResponse response = toHttpResponse(pending.output);
      pending.output.release();
      response.headers().add(pending.extraHeaders);
      BuiltInWebServer.send(pending.channel, response);
    }
  }

  /** The responder closes the connection after the request; closed before the end of the request means it failed. */
  private final class ConnectionEnd extends ChannelInboundHandlerAdapter {
    private final int myRequestId;

    ConnectionEnd(int requestId) { myRequestId = requestId; }

    @Override
    public void channelInactive(ChannelHandlerContext context) {
      fail(myRequestId, HttpResponseStatus.BAD_GATEWAY, getConsoleToolWindowId() + " closed the connection before answering");
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext context, Throwable cause) {
      LOG.warn(getConsoleToolWindowId() + ": " + cause);
      context.close();
    }
  }

  /** Holds the running responder process and its port. */
  public final class ProcessHandlerHolder {
    private OSProcessHandler myHandler;
    private int myPort;

    private ProcessHandlerHolder() { }

    /** The port of the running responder, started (and waited for until it listens) if there is none. */
    synchronized int getPort() throws IOException {
      if (myHandler != null && !myHandler.isProcessTerminated() && !myHandler.isProcessTerminating()) return myPort;
      myHandler = null;
      int port;
      try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
        port = socket.getLocalPort();
      }
      OSProcessHandler handler;
      try {
        handler = createProcessHandler(project, port);
      }
      catch (Exception e) {
        throw new IOException(e.getMessage(), e);
      }
      if (handler == null) throw new IOException("no process was started");
      TextConsoleBuilder consoleBuilder = TextConsoleBuilderFactory.getInstance().createBuilder(project);
      configureConsole(consoleBuilder);
      consoleBuilder.getConsole().attachToProcess(handler);
      handler.startNotify();
      long deadline = System.currentTimeMillis() + START_TIMEOUT_MS;
      while (true) {
        try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
          break;
        }
        catch (IOException notYet) {
          if (handler.isProcessTerminated()) throw new IOException("the process exited with code " + handler.getExitCode());
          if (System.currentTimeMillis() > deadline) {
            handler.destroyProcess();
            throw new IOException("the process does not listen on port " + port);
          }
          try {
            Thread.sleep(50);
          }
          catch (InterruptedException e) {
            handler.destroyProcess();
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
          }
        }
      }
      LOG.info(getConsoleToolWindowId() + " listens on port " + port);
      myHandler = handler;
      myPort = port;
      return port;
    }

    /** Stops the process; the next request starts a new one. */
    public synchronized void reset() {
      if (myHandler != null) {
        myHandler.destroyProcess();
        myHandler = null;
      }
    }
  }
}
