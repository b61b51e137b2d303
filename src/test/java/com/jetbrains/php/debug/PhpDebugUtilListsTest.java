package com.jetbrains.php.debug;

import com.intellij.openapi.util.Ref;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The skipped-path and skipped-function tables edit their values as refs; rows left empty are dropped when read back. */
class PhpDebugUtilListsTest {
  @Test
  void rowsAddedButNeverFilledInAreDropped() {
    List<Ref<String>> rows = PhpDebugUtil.wrap(List.of("/vendor", "/tests"));
    // Empty, blank and null rows are dropped. The others keep their order.
    rows.add(Ref.create(""));
    rows.add(Ref.create("   "));
    rows.add(Ref.create(null));
    assertEquals(List.of("/vendor", "/tests"), PhpDebugUtil.unwrap(rows));
  }

  @Test
  void editedRowsAreReadBackInOrder() {
    List<Ref<String>> rows = PhpDebugUtil.wrap(List.of("a", "b"));
    // Each row is a mutable ref, so setting it changes the value read back.
    rows.get(0).set("strlen");
    assertEquals(List.of("strlen", "b"), PhpDebugUtil.unwrap(rows));
  }

  @Test
  void onlyTheXdebugIdIsXdebug() {
    assertEquals(true, PhpDebugUtil.isXDebug("php.debugger.XDebug"));
    assertEquals(false, PhpDebugUtil.isXDebug("php.debugger.ZendDebugger"));
    // A null id is not Xdebug.
    assertEquals(false, PhpDebugUtil.isXDebug(null));
  }
}
