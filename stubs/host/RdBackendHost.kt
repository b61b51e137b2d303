// Stand-in for the remote-development backend's protocol host: serves the models on a loopback port, puts a session and a search popup into them and prints what the thin client sends back.
package host

import com.jetbrains.rd.framework.IdKind
import com.jetbrains.rd.framework.SocketWire
import com.jetbrains.ide.model.notifications.NotificationHyperlink
import com.jetbrains.ide.model.notifications.NotificationModel
import com.jetbrains.ide.model.notifications.RdNotificationEntryType
import com.jetbrains.rd.ide.model.ImplementationViewElementModel
import com.jetbrains.rd.ide.model.ImplementationViewSessionModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.io.PrintStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class RdBackendHost(private val out: PrintStream, port: Int) {
    private val lifetime = LifetimeDefinition()
    private val scheduler = RdLoopbackProtocol.scheduler(lifetime, "backend protocol")
    private val wire = SocketWire.Server(lifetime, scheduler, port, "backend")
    val port: Int get() = wire.port
    private val protocol = RdLoopbackProtocol.protocol("backend", IdKind.Server, scheduler, wire, lifetime)

    /** Serves one thin client until it reports the search done (or [timeoutMs] passes); returns 0 when it did. */
    fun serve(timeoutMs: Long): Int {
        try {
            val done = CountDownLatch(1)
            val showImplementations = RdLoopbackProtocol.showImplementations(protocol)
            val typingAssist = RdLoopbackProtocol.typingAssist(protocol)
            out.println("[backend] listening on 127.0.0.1:$port")
            out.flush()

            val notifications = RdLoopbackProtocol.notifications(protocol)
            notifications.executeHyperlink.advise(lifetime) { out.println("[backend] client follows hyperlink $it") }
            notifications.notificationExpired.advise(lifetime) { out.println("[backend] client expired notification $it") }

            val session = ImplementationViewSessionModel(null, 1, 7)
            session.text.change.advise(lifetime) { out.println("[backend] text is now: $it") }
            session.navigate.advise(lifetime) { out.println("[backend] client navigates to item ${it.id} (focus ${it.requestFocus})") }
            // signals reach only those who listen: the notifications go out once the client has shown it is there
            session.navigate.advise(lifetime) {
                notifications.notification.fire(NotificationModel("Indexing", "Indexing finished", false, RdNotificationEntryType.INFO, emptyList(), 1))
                notifications.notification.fire(NotificationModel("PHP", "No interpreter configured", true, RdNotificationEntryType.WARN,
                    listOf(NotificationHyperlink("Configure", "configure-php", "ShowSettings")), 2))
                out.println("[backend] sent notifications 1 and 2")
            }
            session.searchDone.advise(lifetime) { out.println("[backend] client reports the search done"); done.countDown() }
            showImplementations.session.value = session
            out.println("[backend] set session ${session.rdid}")
            session.items.add(ImplementationViewElementModel(1, "Foo", "Foo", "src/Foo.php", null, null, 10, 40, 16))
            session.items.add(ImplementationViewElementModel(2, "FooImpl", "FooImpl", "src/FooImpl.php", null, null, 5, 90, 11))
            out.println("[backend] added ${session.items.size} items")
            session.text.value = "Implementations of Foo"

            val typed = StringBuilder()
            typingAssist.emulateType.set { data ->
                typed.append(data.typedChar)
                out.println("[backend] client types '${data.typedChar}' at ${data.timestamp}: text typed so far '$typed'")
                !data.isCompletionTerminator
            }
            typingAssist.readonlyType.advise(lifetime) { out.println("[backend] client typed '${it.typedChar}' into a read-only editor") }

            out.flush()

            val ok = done.await(timeoutMs, TimeUnit.MILLISECONDS)
            scheduler.flush()
            if (!ok) out.println("[backend] no client finished within $timeoutMs ms")
            out.flush()
            return if (ok) 0 else 1
        } finally {
            lifetime.terminate()
        }
    }
}
