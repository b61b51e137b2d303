package com.jetbrains.rd

import com.jetbrains.rd.platform.codeWithMe.network.turn.TurnMessageUtil
import com.jetbrains.rd.platform.codeWithMe.protocol.ConnectionState
import com.jetbrains.rd.platform.codeWithMe.protocol.IsConnected
import com.jetbrains.rd.platform.codeWithMe.protocol.IsNotNotConnected
import com.jetbrains.rd.platform.codeWithMe.toolbar.CodeWithMeToolbarUpdater
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The session platform's connection states, toolbar refresh and TURN channel numbers. */
class RdPlatformTest {
  @Test
  fun connectionStatePredicates() {
    // Among these states only CONNECTED counts as connected.
    assertTrue(IsConnected(ConnectionState.CONNECTED))
    assertFalse(IsConnected(ConnectionState.NOT_CONNECTED))
    assertFalse(IsConnected(ConnectionState.FAULTED(RuntimeException("x"))))
    // Every state here except NOT_CONNECTED passes, CLOSED and FAULTED included.
    assertFalse(IsNotNotConnected(ConnectionState.NOT_CONNECTED))
    assertTrue(IsNotNotConnected(ConnectionState.CLOSED))
    assertTrue(IsNotNotConnected(ConnectionState.FAULTED(RuntimeException("x"))))
  }

  @Test
  fun toolbarUpdaterRefreshesRegisteredToolbarsUntilRemoved() {
    var refreshes = 0
    // Closing the returned handle stops refreshes: two updates before close count, the one after
    // does not.
    val handle = CodeWithMeToolbarUpdater.register { refreshes++ }
    CodeWithMeToolbarUpdater.updateAllToolbars()
    CodeWithMeToolbarUpdater.updateAllToolbars()
    handle.close()
    CodeWithMeToolbarUpdater.updateAllToolbars()
    assertEquals(2, refreshes)
  }

  @Test
  fun channelNumberIsShownAsFourHexDigits() {
    assertEquals("0x4000", TurnMessageUtil.toHex('\u4000'))
    assertEquals("0x7fff", TurnMessageUtil.toHex('\u7fff'))
  }
}
