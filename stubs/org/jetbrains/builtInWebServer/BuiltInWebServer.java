// Stand-in for the IDE platform's built-in web server: serves the open projects' files over HTTP on loopback, at
// /PROJECT_NAME/PATH, asking the registered web server file handlers first and serving plain files itself.
package org.jetbrains.builtInWebServer;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.*;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BuiltInWebServer implements AutoCloseable {
  private static final Logger LOG = Logger.getInstance(BuiltInWebServer.class);
  private static final Map<String, String> CONTENT_TYPES = Map.of(
    "html", "text/html; charset=UTF-8", "htm", "text/html; charset=UTF-8", "txt", "text/plain; charset=UTF-8",
    "css", "text/css; charset=UTF-8", "js", "text/javascript; charset=UTF-8", "json", "application/json",
    "png", "image/png", "jpg", "image/jpeg", "gif", "image/gif", "svg", "image/svg+xml");
  private static volatile BuiltInWebServer ourRunning;

  private final EventLoopGroup myGroup;
  private final Channel myServerChannel;

  private BuiltInWebServer(EventLoopGroup group, Channel serverChannel) {
    myGroup = group;
    myServerChannel = serverChannel;
  }

  /** Starts the server on the loopback port (0: a free one). */
  public static @NotNull BuiltInWebServer start(int port) throws InterruptedException {
    EventLoopGroup group = new NioEventLoopGroup(2);
    try {
      Channel channel = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
        .childHandler(new ChannelInitializer<SocketChannel>() {
          @Override
          protected void initChannel(SocketChannel ch) {
            ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(16 * 1024 * 1024), new RequestHandler());
          }
        })
        .bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)).sync().channel();
      BuiltInWebServer server = new BuiltInWebServer(group, channel);
      ourRunning = server;
      return server;
    }
    catch (InterruptedException | RuntimeException e) {
      group.shutdownGracefully();
      throw e;
    }
  }

  /** The server that was started last and is not closed, or null. */
  public static @Nullable BuiltInWebServer getRunning() { return ourRunning; }

  public int getPort() { return ((InetSocketAddress)myServerChannel.localAddress()).getPort(); }

  /** The URL of a file of the project (its path relative to the project's folder). */
  public @NotNull String getUrl(@NotNull Project project, @NotNull String relativePath) {
    StringBuilder url = new StringBuilder("http://").append(InetAddress.getLoopbackAddress().getHostAddress()).append(':').append(getPort())
      .append('/').append(encode(project.getName()));
    for (String segment : relativePath.split("/")) {
      if (!segment.isEmpty()) url.append('/').append(encode(segment));
    }
    return url.toString();
  }

  private static String encode(String segment) { return URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20"); }

  @Override
  public void close() {
    if (ourRunning == this) ourRunning = null;
    myServerChannel.close().awaitUninterruptibly();
    myGroup.shutdownGracefully().awaitUninterruptibly();
  }

  private static final class RequestHandler extends SimpleChannelInboundHandler<FullHttpRequest> {
    @Override
    protected void channelRead0(ChannelHandlerContext context, FullHttpRequest request) {
      Channel channel = context.channel();
      if (!request.decoderResult().isSuccess()) {
        sendStatus(channel, HttpResponseStatus.BAD_REQUEST, null);
        return;
      }
      String path = new QueryStringDecoder(request.uri()).path();
      String[] parts = path.replaceFirst("^/+", "").split("/", 2);
      Project project = findProject(parts[0]);
      String basePath = project == null ? null : project.getBasePath();
      if (basePath == null) {
        sendStatus(channel, HttpResponseStatus.NOT_FOUND, "no open project named " + parts[0] + "\n");
        return;
      }
      Path root = Path.of(basePath).toAbsolutePath().normalize();
      String canonicalPath = parts.length > 1 ? parts[1] : "";
      Path file = root.resolve(canonicalPath).normalize();
      if (!file.startsWith(root)) {
        sendStatus(channel, HttpResponseStatus.NOT_FOUND, null);
        return;
      }
      List<WebServerFileHandler> handlers = WebServerFileHandler.EP_NAME.getExtensionList();
      if (Files.isDirectory(file)) {
        file = findIndexPage(file, handlers);
        if (file == null) {
          sendStatus(channel, HttpResponseStatus.NOT_FOUND, null);
          return;
        }
        canonicalPath = root.relativize(file).toString().replace('\\', '/');
      }
      if (!Files.isRegularFile(file)) {
        sendStatus(channel, HttpResponseStatus.NOT_FOUND, null);
        return;
      }

      PathInfo pathInfo = new PathInfo(file, root);
      HttpHeaders extraHeaders = new DefaultHttpHeaders();
      List<Throwable> failures = new ArrayList<>();
      for (WebServerFileHandler handler : handlers) {
        try {
          if (handler.process(pathInfo, canonicalPath, project, request, channel, project.getName(), extraHeaders)) return;
        }
        catch (Throwable e) {
          // one failing handler does not stop the server; a page of its kind is not served as plain text then
          LOG.warn("web server file handler " + handler.getClass().getName() + " failed on " + canonicalPath + ": " + e);
          if (handler.getPageFileExtensions().contains(extension(file))) failures.add(e);
        }
      }
      if (!failures.isEmpty()) {
        sendStatus(channel, HttpResponseStatus.INTERNAL_SERVER_ERROR, "the page could not be run:\n" + describe(failures));
        return;
      }
      serveFile(channel, file, extraHeaders);
    }

    private static @Nullable Project findProject(String name) {
      for (Project project : ProjectManager.getInstance().getOpenProjects()) {
        if (project.getName().equals(name)) return project;
      }
      return null;
    }

    /** index.html, else an index page of a handler's page kind. */
    private static @Nullable Path findIndexPage(Path folder, List<WebServerFileHandler> handlers) {
      List<String> extensions = new ArrayList<>(List.of("html", "htm"));
      for (WebServerFileHandler handler : handlers) extensions.addAll(handler.getPageFileExtensions());
      for (String extension : extensions) {
        Path index = folder.resolve("index." + extension);
        if (Files.isRegularFile(index)) return index;
      }
      return null;
    }

    /** The plain file handler: the file's bytes with a content type of its extension. */
    private static void serveFile(Channel channel, Path file, HttpHeaders extraHeaders) {
      byte[] bytes;
      try {
        bytes = Files.readAllBytes(file);
      }
      catch (IOException e) {
        sendStatus(channel, HttpResponseStatus.FORBIDDEN, null);
        return;
      }
      FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, Unpooled.wrappedBuffer(bytes));
      response.headers().set(HttpHeaderNames.CONTENT_TYPE, CONTENT_TYPES.getOrDefault(extension(file), "application/octet-stream"));
      response.headers().add(extraHeaders);
      send(channel, response);
    }

    private static String extension(Path file) {
      String name = file.getFileName().toString();
      int dot = name.lastIndexOf('.');
      return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String describe(List<Throwable> failures) {
      StringBuilder text = new StringBuilder();
      for (Throwable failure : failures) {
        for (Throwable t = failure; t != null; t = t.getCause()) {
          text.append(t == failure ? "" : "caused by: ").append(t).append('\n');
        }
      }
      return text.toString();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext context, Throwable cause) {
      LOG.warn("built-in web server: " + cause);
      context.close();
    }
  }

  /** A response with the status and a plain text body (the status itself when none is given). */
  public static void sendStatus(@NotNull Channel channel, @NotNull HttpResponseStatus status, @Nullable String text) {
    FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
                                                             Unpooled.copiedBuffer(text != null ? text : status + "\n", StandardCharsets.UTF_8));
    response.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/plain; charset=UTF-8");
    send(channel, response);
  }

  /** Writes the response and closes the connection after it. */
  public static void send(@NotNull Channel channel, @NotNull FullHttpResponse response) {
    response.headers().set(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
    response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.CLOSE);
    channel.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
  }
}
