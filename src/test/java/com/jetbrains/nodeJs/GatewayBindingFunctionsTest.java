package com.jetbrains.nodeJs;

import com.intellij.execution.target.HostPort;
import com.intellij.execution.target.ResolvedPortBinding;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The Node.js debugger tells the debugged process the target side of the bound gateway port. */
class GatewayBindingFunctionsTest {
  @Test
  void targetSideOfTheBindingIsUsed() {
    ResolvedPortBinding binding = new ResolvedPortBinding(new HostPort("127.0.0.1", 9229), new HostPort("localhost", 40123));
    assertEquals("localhost", GatewayHostFunction.INSTANCE.fun(binding));
    assertEquals("40123", GatewayPortFunction.INSTANCE.fun(binding));
  }
}
