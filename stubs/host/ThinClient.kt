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
            val notificationsSeen = java.util.concurrent.LinkedBlockingQueue<com.jetbrains.ide.model.notifications.NotificationModel>()
            // models are bound and advised on the protocol's thread, where their changes arrive
            val typingAssistReady = CompletableFuture<com.jetbrains.rd.ide.model.TypingAssistModel>()
            scheduler.queue {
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
                typingAssistReady.complete(typingAssist)
                RdLoopbackProtocol.notifications(protocol).notification.advise(lifetime) { n ->
                    out.println("[client] notification ${n.id} (${n.type}): ${n.title}: ${n.message}${n.hyperlinks.joinToString("") { " [${it.text} -> ${it.id}]" }}")
                    notificationsSeen.add(n)
                }
            }
            val typingAssist = typingAssistReady.get(timeoutMs, TimeUnit.MILLISECONDS)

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

            val notifications = RdLoopbackProtocol.notifications(protocol)
            repeat(2) {
                val n = notificationsSeen.poll(timeoutMs, TimeUnit.MILLISECONDS) ?: return 1
                n.hyperlinks.forEach { notifications.executeHyperlink.fire(it.id); out.println("[client] followed hyperlink ${it.id}") }
                n.id?.let { notifications.notificationExpired.fire(it); out.println("[client] expired notification $it") }
            }

            session.searchDone.set(Unit)
            out.println("[client] set searchDone")
            scheduler.flush()
            Thread.sleep(100)
            return 0
        } finally {
            lifetime.terminate()
        }
    }

    /**
     * Joins the backend's session as the guest [name], then runs each step (`open:PATH`, `edit:PATH:LINE:TEXT`, `follow`, `terminal:COMMAND`,
     * `forward:PORT`, `run:NAME`) and prints what it sees; returns 0 when the host let it in and every step went through.
     */
    fun guest(name: String, steps: List<String>, connectMs: Long, timeoutMs: Long): Int {
        try {
            val connected = CompletableFuture<Boolean>()
            wire.connected.advise(lifetime) { if (it) connected.complete(true) }
            if (!waitFor(connected, connectMs)) {
                out.println("[guest] cannot connect to 127.0.0.1:$port: nothing listens there (${wire.lastError?.message ?: "no answer"})")
                return 1
            }
            val clientId = "$name-${ProcessHandle.current().pid()}"
            val hostMoves = java.util.concurrent.LinkedBlockingQueue<String>()
            CwmChannel.hostEvents(protocol).advise(lifetime) { hostMoves.add(it) }
            val runConfigurations = CompletableFuture<List<com.jetbrains.rd.ide.model.RunConfiguration>>()
            RdLoopbackProtocol.runConfigurations(protocol).runConfigurations.advise(lifetime) { runConfigurations.complete(it) }
            val request = CwmChannel.request(protocol)
            com.jetbrains.rd.framework.impl.RdCall.syncTimeoutMs = timeoutMs
            val answer = CwmChannel.join(protocol).sync(com.jetbrains.codeWithMe.model.RemoteControlGuestJoinRequest(name, clientId, Integer.toHexString(clientId.hashCode())))
            out.println("[guest] asked to join as $name: $answer")
            if (answer != "Accepted") return 1
            val listed = try { runConfigurations.get(2, TimeUnit.SECONDS) } catch (e: java.util.concurrent.TimeoutException) { emptyList() }
            out.println("[guest] run configurations of the host: ${listed.joinToString { "${it.name} (${it.typeId}, ${it.executor.displayName})" }.ifEmpty { "none" }}")
            var code = 0
            for (step in steps) {
                val verb = step.substringBefore(':')
                val args = if (':' in step) step.substringAfter(':').split(':', limit = if (verb == "edit") 3 else 1) else emptyList()
                val result = request.sync((listOf(clientId, verb) + args).joinToString("\t"))
                out.println("[guest] $step ->")
                out.println(result.trimEnd().prependIndent("    "))
                if (result.startsWith("error") || result.startsWith("forbidden")) code = 1
                if (verb == "follow") hostMoves.poll(2, TimeUnit.SECONDS)?.let { out.println("[guest] following the host: now at $it") }
                if (verb == "forward" && result.startsWith("ok")) forwardLocally(request, clientId, args[0].toInt())
            }
            out.println("[guest] leave -> ${request.sync("$clientId\tleave")}")
            scheduler.flush()
            return code
        } finally {
            lifetime.terminate()
        }
    }

    /** Serves the forwarded host port on a free local port (one connection), tells the backend, and fetches through it. */
    private fun forwardLocally(request: com.jetbrains.rd.framework.impl.RdCall<String, String>, clientId: String, hostPort: Int) {
        val loopback = java.net.InetAddress.getLoopbackAddress()
        val local = java.net.ServerSocket(0, 1, loopback)
        Thread {
            local.use { server ->
                server.accept().use { client -> java.net.Socket(loopback, hostPort).use { remote ->
                    val up = Thread { runCatching { client.getInputStream().transferTo(remote.getOutputStream()) } }.apply { start() }
                    runCatching { remote.getInputStream().transferTo(client.getOutputStream()) }
                    up.join(1000)
                } }
            }
        }.apply { isDaemon = true; start() }
        request.sync("$clientId\tforwarded\t$hostPort\t${local.localPort}")
        out.println("[guest] host port $hostPort is at 127.0.0.1:${local.localPort}")
        java.net.Socket(loopback, local.localPort).use { s ->
            s.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".toByteArray())
            s.getOutputStream().flush()
            out.println("[guest] through the forwarded port: ${s.getInputStream().bufferedReader().readLine()}")
        }
    }

    private fun waitFor(f: CompletableFuture<Boolean>, ms: Long): Boolean =
        try { f.get(ms, TimeUnit.MILLISECONDS) } catch (e: java.util.concurrent.TimeoutException) { false }
}
