package com.jetbrains.rd

import host.HostExample
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class RdProtocolTest {
    private fun freePort(): Int = ServerSocket(0).use { it.localPort }

    private fun run(vararg args: String): Pair<Int, String> {
        val bytes = ByteArrayOutputStream()
        val out = PrintStream(bytes, true)
        val code = HostExample.run(arrayOf(*args), out)
        return code to bytes.toString()
    }

    @Test
    fun backendAndThinClientExchangeModelChangesBothWays() {
        val port = freePort().toString()
        val server = CompletableFuture.supplyAsync { run("rd-server", port) }
        Thread.sleep(300)
        val (clientCode, client) = run("rd-client", port)
        val (serverCode, backend) = server.get(60, TimeUnit.SECONDS)

        assertEquals(0, clientCode, client)
        assertEquals(0, serverCode, backend)
        // backend -> client: the session, its items and its text
        assertTrue(client.contains("[client] received session"), client)
        assertTrue(client.contains("item arrived: Foo in src/Foo.php"), client)
        assertTrue(client.contains("item arrived: FooImpl in src/FooImpl.php"), client)
        assertTrue(client.contains("text = \"Implementations of Foo\""), client)
        // client -> backend: a property, a signal, calls with answers, and the done flag
        assertTrue(backend.contains("[backend] text is now: Foo (2 found)"), backend)
        assertTrue(backend.contains("client navigates to item 2 (focus true)"), backend)
        assertTrue(backend.contains("text typed so far 'Foo('"), backend)
        assertTrue(client.contains("[client] typed 'o': backend answered true"), client)
        assertTrue(client.contains("[client] typed '(': backend answered false"), client)
        assertTrue(backend.contains("client typed 'x' into a read-only editor"), backend)
        assertTrue(backend.contains("client reports the search done"), backend)
    }

    @Test
    fun clientReportsThatNothingListensOnThePort() {
        val port = freePort().toString()
        System.setProperty("rd.connectTimeout", "700")
        try {
            val (code, out) = run("rd-client", port)
            assertEquals(1, code, out)
            assertTrue(out.contains("cannot connect to 127.0.0.1:$port: nothing listens there"), out)
        } finally {
            System.clearProperty("rd.connectTimeout")
        }
    }
}
