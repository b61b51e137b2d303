package com.jetbrains.rd

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.IdKind
import com.jetbrains.rd.framework.RdFault
import com.jetbrains.rd.framework.SocketWire
import com.jetbrains.rd.ide.model.ImplementationViewElementModel
import com.jetbrains.rd.ide.model.ImplementationViewSessionModel
import com.jetbrains.rd.ide.model.ShellIconModel
import com.jetbrains.rd.ide.model.TypeData
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import host.HostExample
import host.RdLoopbackProtocol
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class RdProtocolTest {
    /**
     * Binds port 0 for a port the OS finds free, then releases it. The port is not reserved
     * afterwards.
     */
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
        // The server runs on another thread because run blocks until its session ends.
        val server = CompletableFuture.supplyAsync { run("rd-server", port) }
        // The pause gives the server time to listen before the client connects; no signal says it
        // is ready.
        Thread.sleep(300)
        val (clientCode, client) = run("rd-client", port)
        // Bounds the wait for a backend that never finishes.
        val (serverCode, backend) = server.get(60, TimeUnit.SECONDS)

        // Each process's output is the assertion message, so a failure shows what it printed.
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
        // a root registered by the IDE root: notifications to the client, hyperlink and expiry back
        assertTrue(client.contains("[client] notification 2 (WARN): PHP: No interpreter configured [Configure -> configure-php]"), client)
        assertTrue(backend.contains("[backend] client follows hyperlink configure-php"), backend)
        assertTrue(backend.contains("[backend] client expired notification 1"), backend)
        assertTrue(backend.contains("[backend] client expired notification 2"), backend)
    }

    @Test
    fun clientReportsThatNothingListensOnThePort() {
        val port = freePort().toString()
        // Set only around this client run and cleared in finally, so other tests in this JVM do
        // not see it.
        System.setProperty("rd.connectTimeout", "700")
        try {
            val (code, out) = run("rd-client", port)
            // A connection that cannot be made gives exit code 1.
            assertEquals(1, code, out)
            assertTrue(out.contains("cannot connect to 127.0.0.1:$port: nothing listens there"), out)
        } finally {
            System.clearProperty("rd.connectTimeout")
        }
    }

    /** Both ends in this process, connected on loopback; [body] gets the backend and the client protocol. */
    private fun connected(body: (IProtocol, IProtocol) -> Unit) {
        // The lifetime owns both schedulers, wires and protocols. Terminating it in finally closes
        // both ends even when body throws.
        val lifetime = LifetimeDefinition()
        try {
            val serverScheduler = RdLoopbackProtocol.scheduler(lifetime, "test backend")
            // Port 0 lets the server wire pick its port, and the client connects to
            // serverWire.port, so the freePort gap does not arise here.
            val serverWire = SocketWire.Server(lifetime, serverScheduler, 0)
            // The two ends use different id kinds, so the ids they allocate do not collide.
            val backend = RdLoopbackProtocol.protocol("backend", IdKind.Server, serverScheduler, serverWire, lifetime)
            val clientScheduler = RdLoopbackProtocol.scheduler(lifetime, "test client")
            val client = RdLoopbackProtocol.protocol("client", IdKind.Client, clientScheduler, SocketWire.Client(lifetime, clientScheduler, serverWire.port), lifetime)
            body(backend, client)
        } finally {
            lifetime.terminate()
        }
    }

    /**
     * Changes reach the other end asynchronously, so this polls every 10 ms for up to 10 seconds.
     */
    private fun until(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    @Test
    fun failingCallHandlerReachesTheCallerAsFault() = connected { backend, client ->
        RdLoopbackProtocol.typingAssist(backend).emulateType.set { data -> if (data.typedChar == '!') throw IllegalStateException("read-only document") else true }
        // The client's end of the call. sync waits for the backend's answer.
        val call = RdLoopbackProtocol.typingAssist(client).emulateType
        assertTrue(call.sync(TypeData('a', false, 1, 0L)))
        // The exception thrown in the backend's handler reaches the caller as an RdFault carrying
        // its message.
        val fault = assertThrows(RdFault::class.java) { call.sync(TypeData('!', false, 2, 0L)) }
        assertTrue(fault.reasonMessage.contains("read-only document"), fault.message)
    }

    @Test
    fun listRemovalsAndReplacedSessionsFollowOnTheOtherEnd() = connected { backend, client ->
        val backendModel = RdLoopbackProtocol.showImplementations(backend)
        val clientModel = RdLoopbackProtocol.showImplementations(client)
        val first = ImplementationViewSessionModel(null, 1, null)
        backendModel.session.value = first
        first.items.add(ImplementationViewElementModel(1, "A", "A", null, null, null, 0, 1, 0))
        first.items.add(ImplementationViewElementModel(2, "B", "B", null, null, null, 0, 1, 0))
        // Both items must arrive before one is removed, so the next check sees a removal and not
        // just an item still in transit.
        until("two items on the client") { clientModel.session.value?.items?.size == 2 }
        first.items.removeAt(0)
        until("the removal on the client") { clientModel.session.value?.items?.map { it.id } == listOf(2) }

        // Keeps the client's copy of the first session to check after it is replaced.
        val firstOnClient = clientModel.session.value!!
        val second = ImplementationViewSessionModel(null, 2, null)
        backendModel.session.value = second
        until("the second session on the client") { clientModel.session.value?.completionId == 2 }
        // the replaced session is unbound: changes to it no longer travel
        first.text.value = "stale"
        second.text.value = "fresh"
        until("the new text on the client") { clientModel.session.value?.text?.value == "fresh" }
        // "fresh" was set after "stale", so once "fresh" has arrived, "stale" would have arrived
        // too if it still travelled.
        assertNull(firstOnClient.text.value)
    }

    @Test
    fun internedIconNamesResolveOnTheOtherEnd() = connected { backend, client ->
        for (p in listOf(backend, client)) p.serializers.register(ShellIconModel)
        val backendModel = RdLoopbackProtocol.showImplementations(backend)
        val clientModel = RdLoopbackProtocol.showImplementations(client)
        val session = ImplementationViewSessionModel(null, 1, null)
        backendModel.session.value = session
        for (id in 1..3) session.items.add(ImplementationViewElementModel(id, "F$id", "F$id", null, ShellIconModel(".php"), null, 0, 1, 0))
        until("three items on the client") { clientModel.session.value?.items?.size == 3 }
        // All three items carry the same icon value, and each must resolve on the client to an
        // equal icon.
        assertEquals(List(3) { ShellIconModel(".php") }, clientModel.session.value!!.items.map { it.locationIcon })
    }
}
