// Stand-in for the thin client: connects to the backend's protocol on a loopback port, prints the models it receives and what it sets on them.
package host

import com.jetbrains.rd.framework.IdKind
import com.jetbrains.rd.framework.SocketWire
import com.jetbrains.rd.ide.model.ImplementationViewNavigateToModel
import com.jetbrains.rd.ide.model.ImplementationViewSessionModel
import com.jetbrains.rd.ide.model.TypeData
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.string.PrettyPrinter
import java.io.PrintStream
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class ThinClient(private val out: PrintStream, private val port: Int) {
    private val lifetime = LifetimeDefinition()
    private val scheduler = RdLoopbackProtocol.scheduler(lifetime, "client protocol")
    private val wire = SocketWire.Client(lifetime, scheduler, port, "client")
    private val protocol = RdLoopbackProtocol.protocol("client", IdKind.Client, scheduler, wire, lifetime)

    /** Connects within [connectMs], answers the backend's session and search popup; returns 0 when all went through. */
    fun run(connectMs: Long, timeoutMs: Long): Int {
        try {
            val connected = CompletableFuture<Boolean>()
            wire.connected.advise(lifetime) { if (it) connected.complete(true) }
            if (!waitFor(connected, connectMs)) {
                val reason = wire.lastError?.message ?: "no answer"
                out.println("[client] cannot connect to 127.0.0.1:$port: nothing listens there ($reason)")
                return 1
            }
            out.println("[client] connected to 127.0.0.1:$port")

            val sessionReady = CompletableFuture<ImplementationViewSessionModel>()
            val showImplementations = RdLoopbackProtocol.showImplementations(protocol)
            val typingAssist = RdLoopbackProtocol.typingAssist(protocol)
            showImplementations.session.advise(lifetime) { session ->
                if (session == null) return@advise
                out.println("[client] received session ${session.rdid} (completion ${session.completionId}, popup ${session.popupId})")
                session.items.advise(lifetime) { e -> out.println("[client] item arrived: ${e.newValueOpt?.presentableText} in ${e.newValueOpt?.locationText}") }
                session.text.advise(lifetime) { text ->
                    if (text != null && session.items.size == 2 && !sessionReady.isDone) sessionReady.complete(session)
                }
            }

            val session = sessionReady.get(timeoutMs, TimeUnit.MILLISECONDS)
            out.println("[client] session now:")
            out.println(PrettyPrinter().also { session.print(it) }.toString().prependIndent("    "))
            session.text.value = "Foo (2 found)"
            out.println("[client] set text = Foo (2 found)")
            session.navigate.fire(ImplementationViewNavigateToModel(2, true))
            out.println("[client] fired navigate to item 2")

            for ((i, c) in "Foo(".withIndex()) {
                val accepted = typingAssist.emulateType.sync(TypeData(c, c == '(', i + 1, System.currentTimeMillis()))
                out.println("[client] typed '$c': backend answered $accepted")
            }
            typingAssist.readonlyType.fire(TypeData('x', false, 5, System.currentTimeMillis()))
            out.println("[client] fired readonlyType 'x'")

            session.searchDone.set(Unit)
            out.println("[client] set searchDone")
            scheduler.flush()
            Thread.sleep(100)
            return 0
        } finally {
            lifetime.terminate()
        }
    }

    private fun waitFor(f: CompletableFuture<Boolean>, ms: Long): Boolean =
        try { f.get(ms, TimeUnit.MILLISECONDS) } catch (e: java.util.concurrent.TimeoutException) { false }
}
