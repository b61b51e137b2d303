package com.jetbrains.nodeJs;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Node.js debug runner takes Node.js configurations under the debug executor only. */
class NodeDebugProgramRunnerTest {
  /**
   * Builds a RunProfile proxy that also implements the given interfaces. RunProfile always comes
   * first, and an empty call gives a plain profile.
   */
  private static RunProfile profile(Class<?>... interfaces) {
    Class<?>[] all = new Class<?>[interfaces.length + 1];
    all[0] = RunProfile.class;
    System.arraycopy(interfaces, 0, all, 1, interfaces.length);
    // Every other method returns null. A method with a primitive return type would throw when that
    // null is unboxed.
    return (RunProfile)Proxy.newProxyInstance(NodeDebugProgramRunnerTest.class.getClassLoader(), all, (proxy, method, args) -> switch (method.getName()) {
      case "getName" -> "app.js";
      case "computeDebugAddress" -> new InetSocketAddress("127.0.0.1", 9229);
      default -> null;
    });
  }

  @Test
  void debugsNodeConfigurationsOnly() {
    NodeDebugProgramRunner runner = new NodeDebugProgramRunner();
    String debug = DefaultDebugExecutor.EXECUTOR_ID;
    assertTrue(runner.canRun(debug, profile(com.intellij.javascript.nodejs.debug.NodeDebugRunConfiguration.class)));
    assertTrue(runner.canRun(debug, profile(NodeJSDebuggableConfiguration.class)));
    // A bare RunProfile is refused even under the debug executor.
    assertFalse(runner.canRun(debug, profile()));
    // The run executor is refused even for a Node.js configuration.
    assertFalse(runner.canRun(DefaultRunExecutor.EXECUTOR_ID, profile(com.intellij.javascript.nodejs.debug.NodeDebugRunConfiguration.class)));
  }

  @Test
  void freeLoopbackPortIsFound() {
    InetSocketAddress address = NodeDebugPortsKt.findAvailablePortOnLocalhost();
    assertTrue(address.getAddress().isLoopbackAddress());
    // A positive port is a concrete port that was found, not 0 for "any".
    assertTrue(address.getPort() > 0);
  }

  @Test
  void inspectorMessagesAreHiddenOtherOutputIsKept() {
    NodeConsoleInspectorMessagesFilter filter = new NodeConsoleInspectorMessagesFilter();
    // Each of these three inspector lines is filtered out completely; ordinary program output must
    // come through.
    assertTrue(filter.apply("Debugger attached.\n").isEmpty());
    assertTrue(filter.apply("For help, see: https://nodejs.org/en/docs/inspector\n").isEmpty());
    assertTrue(filter.apply("Waiting for the debugger to disconnect...\n").isEmpty());
    assertFalse(filter.apply("total 11\n").isEmpty());
  }
}
