package com.jetbrains.php.debug.xdebug.dbgp;

import com.jetbrains.php.debug.xdebug.dbgp.messages.*;
import com.jetbrains.php.debug.xdebug.dbgp.model.DbgpProperty;
import com.jetbrains.php.debug.xdebug.dbgp.model.DbgpStackFrame;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** The project's DBGp messages talk to the real PHP with Xdebug 3 over loopback. */
class DbgpProtocolTest {
  /**
   * JUnit 5 makes a new instance for each test method, so request ids start again at 1 in every
   * test and rise by one per command.
   */
  private int myNextId = 1;

  @Test
  void breakpointStackVariablesAndEvalAgainstRealXdebug(@TempDir Path dir) throws Exception {
    Path script = dir.resolve("app.php");
    Files.writeString(script, "<?php\nfunction twice($x) {\n  $y = $x * 2;\n  return $y;\n}\n$total = twice(21);\necho $total;\n");
    // Port 0 takes any free port, which Xdebug is then told as client_port. Binding to loopback
    // only keeps the session on this machine.
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      // The accept gives up after 20 seconds, so a PHP without Xdebug fails the test instead of
      // hanging it.
      server.setSoTimeout(20_000);
      // With start_with_request=yes, Xdebug connects at script start without any trigger. Merging
      // stderr into the output lets the final "42" check catch warnings too.
      Process php = new ProcessBuilder("php", "-d", "xdebug.mode=debug", "-d", "xdebug.start_with_request=yes",
                                       "-d", "xdebug.client_host=127.0.0.1", "-d", "xdebug.client_port=" + server.getLocalPort(),
                                       script.toString()).redirectErrorStream(true).start();
      try (Socket socket = server.accept()) {
        socket.setSoTimeout(20_000);
        InputStream in = socket.getInputStream();
        Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);

        InitNotification init = (InitNotification)DbgpUtil.readMessage(in);
        assertTrue(init.getFileUri().endsWith("/app.php"), init.getFileUri());

        BreakpointSetResponse breakpoint = (BreakpointSetResponse)send(new LineBreakpointSetRequest(init.getFileUri(), 2), in, out); // zero-based: line 3
        assertTrue(breakpoint.isSuccessResponse());
        assertNotNull(breakpoint.getBreakpointId());

        StatusResponse status = (StatusResponse)send(new RunRequest(), in, out);
        assertEquals(DbgpStatus.BREAK, status.getStatus());

        List<DbgpStackFrame> frames = ((StackGetResponse)send(new StackGetRequest(), in, out)).getStackFrames();
        assertEquals("twice", frames.get(0).getFunctionName());
        // Frame lines are zero-based, like the breakpoint's: 2 is `$y = $x * 2;`.
        assertEquals(2, frames.get(0).getLine());
        assertEquals("{main}", frames.get(1).getFunctionName());

        List<DbgpProperty> variables = ((ContextGetResponse)send(new ContextGetRequest(0, 0), in, out)).getProperties();
        DbgpProperty x = variables.stream().filter(p -> "$x".equals(p.getShortName("UTF-8"))).findFirst().orElseThrow();
        assertEquals("21", x.getLoadedValue("UTF-8").first);

        EvalResponse eval = (EvalResponse)send(new EvalRequest("$x + 1", "UTF-8"), in, out);
        assertEquals("22", eval.getProperty().getLoadedValue("UTF-8").first);

        // A syntax error in an eval comes back as an error response, not as an exception. The
        // session stays usable for the step that follows.
        DbgpInputMessage error = send(new EvalRequest("$x +", "UTF-8"), in, out);
        assertInstanceOf(ErrorResponse.class, error);

        StatusResponse stepped = (StatusResponse)send(new StepOverRequest(), in, out);
        assertEquals(DbgpStatus.BREAK, stepped.getStatus());
        // A step over from index 2 lands on index 3, `return $y;`.
        assertEquals(3, stepped.getLineNumber());

        StatusResponse end = (StatusResponse)send(new RunRequest(), in, out);
        assertTrue(end.getStatus() == DbgpStatus.STOPPING || end.getStatus() == DbgpStatus.STOPPED, String.valueOf(end.getStatus()));
      }
      assertTrue(php.waitFor(20, TimeUnit.SECONDS));
      // twice(21) echoes 42. The breakpoint and the evals must leave the script's own output
      // unchanged.
      assertEquals("42", new String(php.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
    }
  }

  /**
   * Sends exactly one command and reads exactly one message, so calls must not overlap.
   */
  private DbgpInputMessage send(DbgpRequest<?> request, InputStream in, Writer out) throws IOException {
    request.setRequestId(myNextId++);
    request.serialize(out);
    // A DBGp command ends with a NUL byte. Char 0 encodes as a single zero byte in UTF-8.
    out.write(0);
    out.flush();
    DbgpInputMessage answer = DbgpUtil.readMessage(in);
    // Only responses carry the transaction id to check. Other messages are returned unchecked.
    if (answer instanceof DbgpResponse response) assertEquals(request.getRequestId(), response.getRequestId());
    return answer;
  }
}
