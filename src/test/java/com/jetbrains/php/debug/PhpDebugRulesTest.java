package com.jetbrains.php.debug;

import com.intellij.execution.target.HostPort;
import com.intellij.execution.target.ResolvedPortBinding;
import com.intellij.xdebugger.XNamedTreeNode;
import com.jetbrains.php.debug.xdebug.XdebugUtil;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PhpDebugRulesTest {
  @Test
  void thisIsExpandedInlineWithOrWithoutDollar() {
    // "$this" expands with or without the dollar. Other names do not.
    assertTrue(PhpInlineDebuggerHelper.INSTANCE.shouldEvaluateChildrenByDefault(named("$this")));
    assertTrue(PhpInlineDebuggerHelper.INSTANCE.shouldEvaluateChildrenByDefault(named("this")));
    assertFalse(PhpInlineDebuggerHelper.INSTANCE.shouldEvaluateChildrenByDefault(named("$that")));
  }

  @Test
  void xdebugVersionsAreTold() {
    assertTrue(XdebugUtil.isAtLeastXdebug3("3.2.0"));
    assertFalse(XdebugUtil.isAtLeastXdebug3("2.9.8"));
    assertTrue(XdebugUtil.isBeforeXdebug29("2.8.1"));
    // A null version is not before 2.9, and an empty version is not 3 or later.
    assertFalse(XdebugUtil.isBeforeXdebug29(null));
    assertFalse(XdebugUtil.isAtLeastXdebug3(""));
  }

  @Test
  void debuggerIdsHaveTheirExtensionNames() {
    assertEquals("Xdebug", PhpDebugUtil.getDebuggerNameById("php.debugger.XDebug"));
    assertEquals("Zend Debugger", PhpDebugUtil.getDebuggerNameById("php.debugger.ZendDebugger"));
    // An id with no known debugger is returned as it is.
    assertEquals("other", PhpDebugUtil.getDebuggerNameById("other"));
  }

  /**
   * The node gives only a name, which is all the inline helper is asked about here.
   */
  private static XNamedTreeNode named(String name) {
    return () -> name;
  }
}
