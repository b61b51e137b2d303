package com.jetbrains.php.builtInWebServer;

import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpVersion;
import org.jetbrains.builtInWebServer.PathInfo;
import org.jetbrains.builtInWebServer.WebServerPathsKt;
import org.jetbrains.io.fastCgi.FastCgiRequest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/** The project's php-cgi service answering requests as its web server file handler sends them (without the PHP file type, which the licence check refuses). */
class PhpCgiServiceTest {
  /**
   * Kept in a field so the cleanup can close it even when a test fails partway.
   */
  private Project project;

  @AfterEach
  void close() {
    // Still null when a test was skipped before open().
    if (project != null) ProjectManager.getInstance().closeAndDispose(project);
  }

  private Project open(Path dir, String php) {
    ApplicationImpl.getOrCreate(false);
    project = ProjectManager.getInstance().loadAndOpenProject(dir);
    PhpInterpreter interpreter = new PhpInterpreter();
    // The configuration refers to the interpreter by this name, so the two must match.
    String name = "PHP (" + php + ")";
    interpreter.setName(name);
    interpreter.setHomePath(php);
    PhpInterpretersManagerImpl.getInstance(project).addInterpreter(interpreter);
    PhpProjectConfigurationFacade.getInstance(project).getProjectConfiguration().setInterpreterName(name);
    return project;
  }

  /** What the handler does for a page: a request id for the channel, the request's and the file's headers, then the body. */
  private FullHttpResponse request(String file, HttpMethod method, String uri, String body) throws Exception {
    // The project base is the site directory; pages are resolved against it.
    Path root = Path.of(project.getBasePath());
    CompletableFuture<FullHttpResponse> answer = new CompletableFuture<>();
    // Captures the response the service writes to the channel. Later writes do not replace it,
    // because complete() ignores a second value.
    EmbeddedChannel channel = new EmbeddedChannel(new ChannelOutboundHandlerAdapter() {
      @Override
      public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
        // The duplicate is retained, so its content stays readable after the pipeline releases the
        // original message.
        answer.complete(((FullHttpResponse)msg).retainedDuplicate());
        ctx.write(msg, promise);
      }
    });
    FullHttpRequest request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, method, uri, Unpooled.copiedBuffer(body, StandardCharsets.UTF_8));
    // body.length() counts characters; it equals the UTF-8 byte count because every body here is
    // ASCII.
    request.headers().set(HttpHeaderNames.HOST, "127.0.0.1").set(HttpHeaderNames.CONTENT_LENGTH, body.length());
    PathInfo pathInfo = new PathInfo(root.resolve(file), root);
    PhpCgiService service = project.getService(PhpCgiService.class);
    // The request id must be allocated for this channel before any headers are written, because
    // the response is routed by it.
    FastCgiRequest fastCgiRequest = new FastCgiRequest(service.allocateRequestId(channel, pathInfo, request, new DefaultHttpHeaders()), channel.alloc());
    fastCgiRequest.writeHeaders(request, channel);
    // The project name is part of the path, which is where SCRIPT_NAME /site/hello.php comes from.
    fastCgiRequest.writeFileHeaders(pathInfo, WebServerPathsKt.getRequestPath(file, project.getName()));
    service.send(fastCgiRequest, request.content());
    // If no response comes within 30 seconds, this throws a TimeoutException.
    return answer.get(30, TimeUnit.SECONDS);
  }

  private static String onPath(String name) {
    // Returns the first executable with this name, in PATH order, or null if there is none.
    for (String folder : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
      File file = new File(folder, name);
      if (file.canExecute()) return file.getAbsolutePath();
    }
    return null;
  }

  @Test
  void phpCgiRunsThePagesWithTheirQueryBodyAndStatus(@TempDir Path dir) throws Exception {
    String php = onPath("php");
    // php-cgi must be in the same folder as php; otherwise the test is skipped.
    assumeTrue(php != null && new File(new File(php).getParentFile(), "php-cgi").canExecute(), "php-cgi is not installed beside php");
    Path site = Files.createDirectory(dir.resolve("site"));
    Files.writeString(site.resolve("hello.php"), "<?php echo 'Hello ', $_GET['name'], ' at ', $_SERVER['SCRIPT_NAME'];\n");
    Files.writeString(site.resolve("post.php"), "<?php header('X-Method: ' . $_SERVER['REQUEST_METHOD']); echo strtoupper(file_get_contents('php://input'));\n");
    Files.writeString(site.resolve("gone.php"), "<?php http_response_code(410); echo 'gone';\n");
    open(site, php);

    FullHttpResponse hello = request("hello.php", HttpMethod.GET, "/site/hello.php?name=web", "");
    assertEquals(200, hello.status().code());
    assertEquals("Hello web at /site/hello.php", hello.content().toString(StandardCharsets.UTF_8));
    // php-cgi's default content type is text/html unless the page sets another.
    assertTrue(hello.headers().get(HttpHeaderNames.CONTENT_TYPE).startsWith("text/html"), hello.headers().toString());

    FullHttpResponse post = request("post.php", HttpMethod.POST, "/site/post.php", "posted body");
    assertEquals("POSTED BODY", post.content().toString(StandardCharsets.UTF_8));
    assertEquals("POST", post.headers().get("X-Method"));

    // bodies and answers larger than one FastCGI record (64 KiB) go in several records
    String big = "abc".repeat(40_000);
    FullHttpResponse large = request("post.php", HttpMethod.POST, "/site/post.php", big);
    assertEquals(big.toUpperCase(), large.content().toString(StandardCharsets.UTF_8));

    FullHttpResponse gone = request("gone.php", HttpMethod.GET, "/site/gone.php", "");
    assertEquals(410, gone.status().code());
    assertEquals("gone", gone.content().toString(StandardCharsets.UTF_8));
  }

  @Test
  void anInterpreterWithoutPhpCgiBesideItIsReported(@TempDir Path dir) throws Exception {
    Path bin = Files.createDirectory(dir.resolve("bin"));
    // Its folder holds no php-cgi; that absence is the condition under test.
    Path fakePhp = Files.writeString(bin.resolve("php"), "#!/bin/sh\n");
    Path site = Files.createDirectory(dir.resolve("site"));
    Files.writeString(site.resolve("index.php"), "<?php echo 1;\n");
    open(site, fakePhp.toString());
    List<Notification> shown = new CopyOnWriteArrayList<>();
    // Subscribed before the request, so the notification it raises is recorded.
    project.getMessageBus().connect().subscribe(Notifications.TOPIC, (Notifications)shown::add);

    FullHttpResponse response = request("index.php", HttpMethod.GET, "/site/index.php", "");
    // The page cannot run, so the answer is 503, and exactly one notification names php-cgi.
    assertEquals(503, response.status().code());
    assertEquals(1, shown.size(), shown.toString());
    assertTrue(shown.get(0).getTitle().contains("php-cgi"), shown.get(0).getTitle());
  }
}
