package com.jetbrains.rdserver

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.daemon.BackendMarkupSuppressor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MarkupSuppressorTest {
    @Test
    fun suppressionLastsUntilTheLastReasonEnds() {
        val suppressor = BackendMarkupSuppressor()
        val started = ArrayList<Lifetime>()
        var releases = 0
        // Registering onRelease while nothing is suppressed calls it at once, which is why
        // releases is already 1.
        suppressor.onSuppress(Lifetime.Eternal) { started.add(it) }
        suppressor.onRelease(Lifetime.Eternal) { releases++ }
        assertEquals(1, releases)

        val first = LifetimeDefinition()
        val second = LifetimeDefinition()
        // Overlapping reasons share one suppression, so onSuppress sees a single lifetime that
        // ends only with the last reason.
        suppressor.suppress(first, "typing")
        suppressor.suppress(second, "batch")
        assertTrue(suppressor.isSuppressed)
        assertEquals(1, started.size)

        first.terminate()
        assertTrue(suppressor.isSuppressed)
        assertTrue(started[0].isAlive)

        second.terminate()
        assertFalse(suppressor.isSuppressed)
        assertFalse(started[0].isAlive)
        assertEquals(2, releases)
    }

    @Test
    fun deadLifetimeDoesNotSuppressAndLateListenerJoinsRunningSuppression() {
        val suppressor = BackendMarkupSuppressor()
        // An already terminated lifetime is ignored rather than starting a suppression that could
        // never end.
        suppressor.suppress(Lifetime.Terminated, "gone")
        assertFalse(suppressor.isSuppressed)

        val running = LifetimeDefinition()
        suppressor.suppress(running, "typing")
        val started = ArrayList<Lifetime>()
        // A listener added during a running suppression is called immediately with that
        // suppression's lifetime.
        suppressor.onSuppress(Lifetime.Eternal) { started.add(it) }
        assertEquals(1, started.size)
        running.terminate()
        assertFalse(started[0].isAlive)
    }
}
