package com.jetbrains.nodeJs;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.util.text.SemVer;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** The debug connector is preloaded through NODE_OPTIONS, next to the options the user set. */
class NodeOptionsVariableDebugConfiguratorTest {
  @Test
  void connectorIsAppendedToTheUsersNodeOptions() {
    GeneralCommandLine commandLine = new GeneralCommandLine();
    // The user's own value must survive, with the connector added after it and a single space
    // between.
    commandLine.getEnvironment().put("NODE_OPTIONS", "--max-old-space-size=512");
    // Arguments: IDE port, connector script, Node.js version, interpreter path.
    new NodeOptionsVariableDebugConfigurator(40123, "/opt/ide/debugConnector.js", new SemVer("20.11.1", 20, 11, 1), "/usr/bin/node")
      .afterBaseConfiguring(commandLine);
    assertEquals("--max-old-space-size=512 --require /opt/ide/debugConnector.js", commandLine.getEnvironment().get("NODE_OPTIONS"));
    // The port is passed as a decimal string.
    assertEquals("40123", commandLine.getEnvironment().get(NodeOptionsVariableDebugConfiguratorKt.JB_IDE_PORT));
    assertEquals("/usr/bin/node", commandLine.getEnvironment().get(NodeOptionsVariableDebugConfiguratorKt.JB_INTERPRETER));
  }

  @Test
  void pathWithASpaceIsQuotedAndNoInterpreterIsLeftOut() {
    GeneralCommandLine commandLine = new GeneralCommandLine();
    // There is no earlier NODE_OPTIONS, so the value starts with --require and has no leading
    // space.
    new NodeOptionsVariableDebugConfigurator(40123, "/opt/my ide/debugConnector.js", null, null).afterBaseConfiguring(commandLine);
    // The quotes keep a path with a space as one argument when Node.js splits NODE_OPTIONS.
    assertEquals("--require \"/opt/my ide/debugConnector.js\"", commandLine.getEnvironment().get("NODE_OPTIONS"));
    // A null interpreter leaves the variable out altogether rather than setting it empty.
    assertFalse(commandLine.getEnvironment().containsKey(NodeOptionsVariableDebugConfiguratorKt.JB_INTERPRETER));
  }

  @Test
  void onlyOldNodeHidesTheInspectorMessages() {
    String listening = "Debugger listening on ws://127.0.0.1:9229/1f0e";
    // Below 10.7.0 the "Debugger listening" line is hidden, leaving an empty string.
    assertEquals("", new NodeOptionsVariableDebugConfigurator(1, "c.js", new SemVer("10.6.0", 10, 6, 0), null).createMessagesFilter().apply(listening));
    assertEquals(listening, new NodeOptionsVariableDebugConfigurator(1, "c.js", new SemVer("10.7.0", 10, 7, 0), null).createMessagesFilter().apply(listening));
    // An unknown (null) version is treated like a new one: nothing is hidden.
    assertEquals(listening, new NodeOptionsVariableDebugConfigurator(1, "c.js", null, null).createMessagesFilter().apply(listening));
    // Even on an old version, any other text passes unchanged.
    assertEquals("hello", new NodeOptionsVariableDebugConfigurator(1, "c.js", new SemVer("8.0.0", 8, 0, 0), null).createMessagesFilter().apply("hello"));
  }
}
