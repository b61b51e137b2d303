package host;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The gateway-url command: links handed to the registered protocol handlers. */
class HostExampleGatewayUrlTest {
  @Test
  void codeWithMeJoinLinkReachesTheLauncherAsGivenAndItsFailureIsReportedAtOnce() {
    String link = "jetbrains-gateway://cwm#tcp://127.0.0.1:5990#jt=token&p=PS&fp=0a1b&cb=233.11799.300";
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = assertTimeoutPreemptively(Duration.ofSeconds(20),
                                         () -> HostExample.run(new String[]{"gateway-url", link}, new PrintStream(bytes, true, StandardCharsets.UTF_8)));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(1, code, output);
    // the link parsed and the build's client was asked for: there is no client location here
    assertTrue(output.contains(link + ": failed: ") && output.contains("No client location"), output);
  }
}
