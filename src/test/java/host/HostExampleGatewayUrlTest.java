package host;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.zip.GZIPOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The gateway-url command: links handed to the registered protocol handlers. */
class HostExampleGatewayUrlTest {
  @Test
  void codeWithMeJoinLinkReachesTheLauncherAsGivenAndItsFailureIsReportedAtOnce() {
    // A join link with host and port, token, and build in cb. No client location is configured
    // here, so fetching the client must fail.
    String link = "jetbrains-gateway://cwm#tcp://127.0.0.1:5990#jt=token&p=PS&fp=0a1b&cb=233.11799.300";
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The preemptive timeout aborts the run if the failure is not reported promptly, for example
    // if it is left waiting on a download.
    int code = assertTimeoutPreemptively(Duration.ofSeconds(20),
                                         () -> HostExample.run(new String[]{"gateway-url", link}, new PrintStream(bytes, true, StandardCharsets.UTF_8)));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(1, code, output);
    // the link parsed and the build's client was asked for: there is no client location here
    assertTrue(output.contains(link + ": failed: ") && output.contains("No client location"), output);
  }

  @Test
  void clientThatCannotBeUnpackedOrHasNoLauncherIsAFailureAndIsFetchedAnewNextTime(@TempDir Path dir) throws Exception {
    ByteArrayOutputStream emptyTar = new ByteArrayOutputStream();
    // 1024 zero bytes are two zero 512-byte tar blocks, the end-of-archive marker. The archive
    // unpacks to nothing and so has no bin/client.sh.
    try (GZIPOutputStream gzip = new GZIPOutputStream(emptyTar)) { gzip.write(new byte[1024]); }
    // A one-element array, so the handler lambda serves the bytes swapped in further down.
    byte[][] client = {emptyTar.toByteArray()};
    // Loopback on port 0 gets a free port; backlog 0 means the system default.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      // Only build 111.1 gets the archive; any other build gets text that is not gzip.
      byte[] body = exchange.getRequestURI().getPath().contains("111.1") ? client[0] : "not an archive".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      try (var stream = exchange.getResponseBody()) { stream.write(body); }
    });
    server.start();
    // Cleared in finally, so later tests see no client URL.
    System.setProperty("remotedev.client.url", "http://127.0.0.1:" + server.getAddress().getPort());
    try {
      String link = "jetbrains-gateway://cwm#tcp://127.0.0.1:5990#jt=token&cb=";
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // Two links in one call, each reported on its own line; one failure is enough for exit code
      // 1.
      int code = HostExample.run(new String[]{"gateway-url", link + "111.1", link + "111.2"}, new PrintStream(bytes, true, StandardCharsets.UTF_8));
      String output = bytes.toString(StandardCharsets.UTF_8);
      assertEquals(1, code, output);
      assertTrue(output.contains("cb=111.1: failed: ") && output.contains("has no bin/client.sh"), output);
      assertTrue(output.contains("cb=111.2: failed: ") && output.contains("not in gzip format"), output);
      // the server's corrected client of the same build is fetched, not the one without its launcher
      Files.createDirectories(dir.resolve("client/bin"));
      Files.writeString(dir.resolve("client/bin/client.sh"), "exit 0\n");
      // Needs tar on PATH. The archive holds bin/client.sh under bin, at its root.
      assertEquals(0, new ProcessBuilder("tar", "-czf", dir + "/client.tar.gz", "-C", dir + "/client", "bin").start().waitFor());
      // Serves the fixed client for 111.1. The success below shows the failed client was not kept
      // but fetched again.
      client[0] = Files.readAllBytes(dir.resolve("client.tar.gz"));
      // Cleared so a failure message shows only the second run.
      bytes.reset();
      assertEquals(0, HostExample.run(new String[]{"gateway-url", link + "111.1"}, new PrintStream(bytes, true, StandardCharsets.UTF_8)), bytes.toString());
    }
    finally {
      System.clearProperty("remotedev.client.url");
      server.stop(0);
    }
  }
}
