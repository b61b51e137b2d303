package com.jetbrains.rdserver

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.codeWithMe.model.RdPortType
import com.jetbrains.rdserver.portForwarding.remoteDev.RemoteDevPortForwardingConfigurable
import com.jetbrains.rdserver.portForwarding.remoteDev.RemoteDevPortForwardingPersistentSettingsManager
import com.jetbrains.rdserver.portForwarding.remoteDev.RemoteDevPortForwardingSettingsTable
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager
import com.jetbrains.rdserver.unattendedHost.UnattendedHostProjectService
import host.HostExample
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.swing.JScrollPane

class UnattendedHostTest {
    @TempDir
    lateinit var dir: Path

    private fun project(): Project {
        ApplicationImpl.getOrCreate(false)
        Files.createDirectories(dir.resolve("project/src"))
        return ProjectManager.getInstance().loadAndOpenProject(dir.resolve("project"))
    }

    /**
     * Runs the HostExample command line in-process and returns its exit code together with
     * everything it printed.
     */
    private fun run(vararg args: String): Pair<Int, String> {
        val bytes = ByteArrayOutputStream()
        val code = HostExample.run(arrayOf(*args), PrintStream(bytes, true))
        return code to bytes.toString()
    }

    private fun hostAndGuest(controller: String, guest: String): Pair<Pair<Int, String>, Pair<Int, String>> {
        Files.createDirectories(dir.resolve("src"))
        Files.writeString(dir.resolve("src/index.php"), "<?php\n")
        // Binding port 0 lets the OS choose a free port. The socket is closed again so that the
        // host can bind it.
        val port = ServerSocket(0).use { it.localPort }.toString()
        // The host runs concurrently and is awaited for up to 60 seconds after the guest returns.
        // The 300 ms pause lets it start listening before the guest connects.
        val host = CompletableFuture.supplyAsync { run("--project", dir.toString(), "cwm-host", port, "--controller", controller) }
        Thread.sleep(300)
        val guestRun = run("cwm-guest", port, guest, "open:src/index.php")
        return host.get(60, TimeUnit.SECONDS) to guestRun
    }

    @Test
    fun theGuestWithTheConnectionTokenControlsTheUnattendedHost() {
        // The controller is the connecting guest, so alice joins with the project's connection
        // token.
        val (host, alice) = hostAndGuest("alice", "alice")

        assertEquals(0, alice.first, alice.second)
        assertEquals(0, host.first, host.second)
        assertTrue(host.second.contains("[host] unattended: alice joins with the project's connection token"), host.second)
        assertTrue(host.second.contains("[host] alice is the controller of the unattended host"), host.second)
        assertTrue(host.second.contains("[host] connected clients: alice (controller)"), host.second)
    }

    @Test
    fun anotherGuestIsNoController() {
        // carol never connects, so bob joins as a plain guest.
        val (host, bob) = hostAndGuest("carol", "bob")

        assertEquals(0, bob.first, bob.second)
        assertEquals(0, host.first, host.second)
        // The trailing newline checks that nothing, such as "(controller)", follows bob on that
        // line.
        assertTrue(host.second.contains("[host] connected clients: bob\n"), host.second)
        assertFalse(host.second.contains("is the controller"), host.second)
    }

    @Test
    fun theConnectionTokenIsSpentByTheFirstClientThatUsesIt() {
        val service = UnattendedHostProjectService.getInstance(project())
        val token = service.createOrGetSingleUseConnectionToken()
        // The token stays the same until someone uses it.
        assertEquals(token, service.createOrGetSingleUseConnectionToken())
        // A wrong token is refused and does not make its client the controller.
        assertFalse(service.useConnectionToken(token + "x", ClientId("mallory")))
        assertTrue(service.useConnectionToken(token, ClientId("owner")))
        // Once used, the same token is refused.
        assertFalse(service.useConnectionToken(token, ClientId("late")))
        assertTrue(UnattendedHostManager.getInstance().isControllerClientId(ClientId("owner")))
        assertFalse(UnattendedHostManager.getInstance().isControllerClientId(ClientId("mallory")))
        // a new connection gets a new token
        assertFalse(token == service.createOrGetSingleUseConnectionToken())
    }

    @Test
    fun portForwardingPageSavesEditedPortsAndRefusesRepeatedOnes() {
        val project = project()
        val manager = RemoteDevPortForwardingPersistentSettingsManager.getInstance(project)
        // Loading an empty state clears earlier ports, so the table starts with exactly these two
        // rows.
        manager.loadState(RemoteDevPortForwardingPersistentSettingsManager.State())
        manager.addPersistentPort(8080, RdPortType.TCP)
        manager.addPersistentPort(9090, RdPortType.TCP)
        val page = RemoteDevPortForwardingConfigurable(project)
        // The page's component is a scroll pane wrapping the settings table.
        val model = ((page.createComponent() as JScrollPane).viewport.view as RemoteDevPortForwardingSettingsTable).model
        assertEquals(2, model.rowCount)
        assertFalse(page.isModified)

        // Row 0 holds 8080. The saved ports are compared sorted, so their stored order does not
        // matter.
        model.setValueAt("8081", 0, 0)
        assertTrue(page.isModified)
        page.apply()
        assertEquals(listOf(8081, 9090), manager.state.ports.map { it.port }.sorted())

        model.setValueAt("9090", 0, 0)
        // 9090 repeats the other row and 70000 is above 65535; apply refuses both. reset then
        // drops the unsaved edit.
        assertThrows(ConfigurationException::class.java) { page.apply() }
        model.setValueAt("70000", 0, 0)
        assertThrows(ConfigurationException::class.java) { page.apply() }
        page.reset()
        assertFalse(page.isModified)
    }
}
