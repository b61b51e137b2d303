// Stand-in for the remote-development backend host: hosts the project folder on a loopback port, answers join requests, keeps each guest's session and permissions and carries out what the guests ask.
package host

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.extensions.impl.ExtensionPointImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.codeWithMe.model.RdPortType
import com.jetbrains.codeWithMe.model.RemoteControlGuestJoinRequest
import com.jetbrains.rd.framework.IdKind
import com.jetbrains.rd.framework.SocketWire
import com.jetbrains.rd.platform.codeWithMe.permissions.FileAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.RunAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rd.ui.bindable.ActionFilterProvider
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.actions.BackendDelegatingActionIdsProvider
import com.intellij.openapi.client.ClientSessionsManager
import com.jetbrains.rdserver.core.GuestAppSession
import com.jetbrains.rdserver.core.GuestProjectSession
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager
import com.jetbrains.rdserver.unattendedHost.UnattendedHostProjectService
import com.jetbrains.rdserver.guests.GuestAcceptance
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.portForwarding.ForwardedPortInfo
import com.jetbrains.rdserver.portForwarding.PortForwardingManager
import com.jetbrains.rdserver.portForwarding.PortForwardingManagerImpl
import com.jetbrains.rdserver.portForwarding.remoteDev.PortEventsProcessor
import com.jetbrains.rdserver.unattendedHost.ShouldAcceptGuestFunction
import java.io.PrintStream
import java.net.InetAddress
import java.net.Socket
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Options: `--decline NAME` (the host declines this guest's join request), `--grant NAME=file:EDIT,terminal:TYPE,run:RUN` (NAME `*` for
 * everyone), `--open FILE:LINE` (where the host's editor is; more than one: the host moves on to the next after a guest follows),
 * `--run NAME=COMMAND` (a run configuration), `--guests N` (how many join requests to serve before stopping), `--controller NAME`
 * (the host runs unattended and this guest joins with the project's connection token as its controller).
 */
class CwmSessionHost(private val out: PrintStream, private val project: Project, port: Int, args: List<String>) {
    private var port = port
    private val base: Path = Path.of(project.basePath!!)
    private val sessions = ConcurrentHashMap<String, GuestProjectSession>()
    private val declined = mutableSetOf<String>()
    private val grants = mutableMapOf<String, String>()
    private val positions = mutableListOf<String>()
    private val runConfigurations = linkedMapOf<String, String>()
    private var expectedGuests = 1
    private var controller: String? = null
    private var connectionToken: String? = null
    private val sessionDisposables = ConcurrentHashMap<String, com.intellij.openapi.Disposable>()
    private val guestDone: CountDownLatch

    init {
        var i = 0
        while (i + 1 < args.size) {
            val value = args[i + 1]
            when (args[i]) {
                "--decline" -> declined += value
                "--grant" -> grants[value.substringBefore('=')] = value.substringAfter('=').also { checkLevels(it) }
                "--open" -> positions += value
                "--run" -> runConfigurations[value.substringBefore('=')] = value.substringAfter('=')
                "--guests" -> expectedGuests = value.toInt()
                "--controller" -> controller = value
                else -> throw IllegalArgumentException("unknown option ${args[i]}")
            }
            i += 2
        }
        guestDone = CountDownLatch(expectedGuests)
    }

    /** Hosts the expected guests' connections, at once or one after another, until every one has left or been declined (or [timeoutMs] passes); returns 0 when they did. */
    fun serve(timeoutMs: Long): Int {
        val disposable = Disposer.newDisposable()
        val deadline = System.currentTimeMillis() + timeoutMs
        try {
            ExtensionPointImpl.get<BackendDelegatingActionIdsProvider>(BackendDelegatingActionIdsProvider.EP_NAME.name, null).registerExtension(GuestActionIds(), disposable)
            for (actionId in GuestActionIds.ACTIONS.values) {
                if (ActionManager.getInstance().getAction(actionId) == null) ActionManager.getInstance().registerAction(actionId, object : AnAction(actionId) {
                    override fun actionPerformed(e: AnActionEvent) {}
                })
            }
            com.jetbrains.rdserver.portForwarding.remoteDev.RemoteDevExtensionPointPortsProducer.getInstance(project)
            if (controller != null) {
                UnattendedHostManager.getInstance().setDirectMode()
                connectionToken = UnattendedHostProjectService.getInstance(project).createOrGetSingleUseConnectionToken()
                out.println("[host] unattended: $controller joins with the project's connection token")
            }
            // each guest connection has a wire and protocol of its own, accepted in turn from one listening socket, so guests that connect at once wait in its queue
            val lifetimes = ArrayList<LifetimeDefinition>()
            val schedulers = ArrayList<com.jetbrains.rd.util.reactive.IScheduler>()
            val listening = java.net.ServerSocket().also { it.reuseAddress = true; it.bind(java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port)) }
            try {
                for (guest in 0 until expectedGuests) {
                    val lifetime = LifetimeDefinition().also { lifetimes += it }
                    val scheduler = RdLoopbackProtocol.scheduler(lifetime, "backend session").also { schedulers += it }
                    val wire = SocketWire.Server(lifetime, scheduler, port, "backend", listening)
                    val protocol = RdLoopbackProtocol.protocol("backend", IdKind.Server, scheduler, wire, lifetime)
                    val events = CwmChannel.hostEvents(protocol)
                    RdLoopbackProtocol.runConfigurations(protocol).runConfigurations.set(runConfigurations.keys.map {
                        com.jetbrains.rd.ide.model.RunConfiguration("ShellScript", it, base.toString(), com.jetbrains.rd.ide.model.RunConfigurationExecutorDescriptor("Run", "Run"))
                    })
                    CwmChannel.join(protocol) { joinRequest -> answer(joinRequest, protocol) }
                    CwmChannel.request(protocol) { line ->
                        ClientId.withClientId(ClientId(line.substringBefore('\t'))) { handle(line.split('\t', limit = 5)) { event -> scheduler.queue { events.fire(event) } } }
                    }
                    if (guest == 0) {
                        port = wire.port
                        out.println("[host] hosting ${base.fileName} on 127.0.0.1:$port")
                        out.println("[host] run configurations: ${runConfigurations.keys.joinToString().ifEmpty { "none" }}")
                        out.println("[host] forwarded ports: ${PortForwardingManager.getInstance(project).ports.joinToString { "${it.hostPort} (${it.origin})" }.ifEmpty { "none" }}")
                    }
                    out.flush()
                    val connected = CountDownLatch(1)
                    wire.connected.advise(lifetime) { if (it) connected.countDown() }
                    while (!connected.await(50, TimeUnit.MILLISECONDS) && guestDone.count > 0 && System.currentTimeMillis() < deadline) continue
                }
                val ok = guestDone.await(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                schedulers.forEach { it.flush() }
                Thread.sleep(200)
                if (!ok) {
                    out.println("[host] not every guest was done within $timeoutMs ms")
                    out.flush()
                    return 1
                }
            } finally {
                listening.close()
                lifetimes.forEach { it.terminate() }
            }
            out.flush()
            return 0
        } finally {
            sessionDisposables.values.forEach { Disposer.dispose(it) }
            Disposer.dispose(disposable)
        }
    }

    private fun answer(joinRequest: RemoteControlGuestJoinRequest, protocol: com.jetbrains.rd.framework.IProtocol): String {
        out.println("[host] join request from ${joinRequest.name} (${joinRequest.clientId}, key ${joinRequest.fingerprint})")
        val acceptance = ShouldAcceptGuestFunction.apply(joinRequest.name !in declined)
        if (acceptance == GuestAcceptance.Declined) {
            out.println("[host] declined ${joinRequest.name}")
            guestDone()
        } else {
            val session = GuestProjectSession(project, ClientId(joinRequest.clientId), joinRequest.name, protocol)
            val sessionDisposable = Disposer.newDisposable()
            sessionDisposables[joinRequest.clientId] = sessionDisposable
            ClientSessionsManager.registerProjectSession(session, sessionDisposable)
            ClientSessionsManager.registerAppSession(GuestAppSession(session.clientId, joinRequest.name, protocol), sessionDisposable)
            if (joinRequest.name == controller && UnattendedHostProjectService.getInstance(project).useConnectionToken(connectionToken!!, session.clientId)) {
                out.println("[host] ${joinRequest.name} is the controller of the unattended host")
            }
            val permissions = ClientPermissionManager.getInstance(session)
            (grants["*"]?.split(',').orEmpty() + grants[joinRequest.name]?.split(',').orEmpty()).filter { it.isNotBlank() }.forEach { grant ->
                val level = grant.substringAfter(':')
                when (grant.substringBefore(':')) {
                    "file" -> permissions.fileAccess = FileAccessLevel.valueOf(level)
                    "terminal" -> permissions.terminalAccess = TerminalAccessLevel.valueOf(level)
                    "run" -> permissions.runAccess = RunAccessLevel.valueOf(level)
                }
            }
            sessions[joinRequest.clientId] = session
            out.println("[host] accepted ${joinRequest.name}: files ${permissions.fileAccess ?: "none"}, terminal ${permissions.terminalAccess ?: "none"}, run ${permissions.runAccess ?: "none"}")
            out.println("[host] connected clients: ${ClientSessionsManager.getProjectSessions(project, false).joinToString { (it as GuestProjectSession).name + if (UnattendedHostManager.getInstance().isControllerClientId(it.clientId)) " (controller)" else "" }}")
        }
        out.flush()
        return acceptance.name
    }

    private fun guestDone() = guestDone.countDown()

    /** Refuses a grant whose kind or level does not exist, naming those that do. */
    private fun checkLevels(grant: String) = grant.split(',').filter { it.isNotBlank() }.forEach {
        val levels = mapOf("file" to FileAccessLevel.values(), "terminal" to TerminalAccessLevel.values(), "run" to RunAccessLevel.values())[it.substringBefore(':')]
            ?: throw IllegalArgumentException("--grant: no access kind ${it.substringBefore(':')} (kinds: file, terminal, run)")
        require(levels.any { level -> level.name == it.substringAfter(':') }) { "--grant: no ${it.substringBefore(':')} access level ${it.substringAfter(':')} (levels: ${levels.joinToString()})" }
    }

    private fun handle(fields: List<String>, fire: (String) -> Unit): String {
        val session = sessions[fields[0]] ?: return "error: not joined"
        val verb = fields.getOrElse(1) { "" }
        val actionId = GuestActionIds.ACTIONS[verb]
        if (actionId != null) {
            val action = ActionManager.getInstance().getAction(actionId)!!
            if (!ActionFilterProvider.isAllowed(session, actionId, action)) {
                out.println("[host] ${session.name} may not $verb (action $actionId)")
                out.flush()
                return "forbidden: $verb needs access the host has not given"
            }
        }
        val rest = fields.drop(2).joinToString("\t")
        val result = try {
            when (verb) {
                "open" -> open(session, rest)
                "edit" -> edit(session, fields[2], fields[3].toInt(), fields[4])
                "follow" -> follow(session, fire)
                "terminal" -> terminal(rest)
                "forward" -> forward(session, fields[2].toInt())
                "forwarded" -> { (PortForwardingManager.getInstance(project) as PortForwardingManagerImpl).portForwarded(fields[2].toInt(), fields[3].toIntOrNull(), fields.getOrNull(4)); "ok" }
                "run" -> run(rest)
                "leave" -> { sessions.remove(fields[0]); sessionDisposables.remove(fields[0])?.let { Disposer.dispose(it) }; out.println("[host] ${session.name} left"); guestDone(); "bye" }
                else -> "error: unknown request $verb"
            }
        } catch (e: Exception) {
            "error: $e"
        }
        out.flush()
        return result
    }

    private fun file(session: GuestProjectSession, path: String) =
        LocalFileSystem.getInstance().findFileByPath(base.resolve(path).normalize().toString())?.takeIf { ClientPermissionManager.getInstance(session).isVisible(it) }

    private fun open(session: GuestProjectSession, path: String): String {
        val file = file(session, path) ?: return "error: no file $path in the project"
        out.println("[host] ${session.name} opened $path")
        return String(file.contentsToByteArray(), Charsets.UTF_8).removePrefix("\uFEFF")
    }

    @Synchronized
    private fun edit(session: GuestProjectSession, path: String, line: Int, text: String): String {
        val file = file(session, path) ?: return "error: no file $path in the project"
        // each line keeps its own end (the new one takes the file's first), and a final one only where it had one: the last element is "" after a final line end
        val content = Files.readString(Path.of(file.path))
        val lines = content.removePrefix("\uFEFF").split(Regex("(?<=\n)|(?<=\r)(?!\n)")).toMutableList()
        if (line < 1 || line > lines.size + if (lines.last().isEmpty()) 0 else 1) return "error: $path has no line $line"
        val end = Regex("\r\n|\n|\r").find(content)?.value ?: "\n"
        if (line > lines.size) lines[line - 2] += end
        lines.add(line - 1, text + if (line > lines.size) "" else end)
        Files.writeString(Path.of(file.path), (if (content.startsWith('\uFEFF')) "\uFEFF" else "") + lines.joinToString(""))
        out.println("[host] ${session.name} inserted line $line of $path: $text")
        return lines.joinToString("").lines().joinToString("\n")
    }

    @Synchronized
    private fun follow(session: GuestProjectSession, fire: (String) -> Unit): String {
        if (positions.isEmpty()) return "error: the host has no editor open"
        val here = position(positions[0])
        out.println("[host] ${session.name} follows the host")
        if (positions.size > 1) {
            positions.removeAt(0)
            val next = position(positions[0])
            out.println("[host] host moves to ${positions[0]}")
            fire(next)
        }
        return here
    }

    private fun position(spec: String): String {
        val path = spec.substringBefore(':')
        val line = spec.substringAfter(':', "1").toInt()
        val text = Files.readString(base.resolve(path)).removePrefix("\uFEFF").lines().getOrElse(line - 1) { "" }
        return "$path:$line: $text"
    }

    private fun terminal(command: String): String {
        val process = ProcessBuilder("sh", "-c", command).directory(base.toFile()).redirectErrorStream(true).start()
        val output = process.inputStream.readAllBytes().toString(Charsets.UTF_8)
        process.waitFor(10, TimeUnit.SECONDS)
        return output + "[exit ${process.exitValue()}]"
    }

    private fun forward(session: GuestProjectSession, hostPort: Int): String {
        try { Socket(InetAddress.getLoopbackAddress(), hostPort).close() } catch (e: java.io.IOException) { return "error: nothing listens on host port $hostPort" }
        PortForwardingManager.getInstance(project).forwardPort(ForwardedPortInfo(hostPort, RdPortType.TCP, session.name, eventsProcessor = object : PortEventsProcessor {
            override fun onPortForwarded(hostPort: Int, clientPort: Int) = out.println("[host] port $hostPort is forwarded to ${session.name}'s port $clientPort")
            override fun onPortForwardingEnded(hostPort: Int) = out.println("[host] port $hostPort is no longer forwarded")
            override fun onPortForwardingFailed(hostPort: Int, reason: String) = out.println("[host] forwarding port $hostPort failed: $reason")
        }))
        return "ok: forwarded ports ${PortForwardingManager.getInstance(project).ports.map { it.hostPort }}"
    }

    private fun run(name: String): String {
        val command = runConfigurations[name] ?: return "error: no run configuration $name"
        out.println("[host] running $name for the guest")
        return terminal(command)
    }
}
