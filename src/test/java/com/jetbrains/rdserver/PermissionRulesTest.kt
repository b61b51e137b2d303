package com.jetbrains.rdserver

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.extensions.impl.ExtensionPointImpl
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.codeWithMe.model.RdPortType
import com.jetbrains.rd.platform.codeWithMe.permissions.FileAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.RunAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.ToolWindowAccessLevel
import com.jetbrains.rd.ui.bindable.ActionFilterResult
import com.jetbrains.rdserver.actions.AccessActionFilterProvider
import com.jetbrains.rdserver.actions.BackendDelegatingActionIdsProvider
import com.jetbrains.rdserver.core.GuestProjectSession
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.portForwarding.ForwardedPortInfo
import com.jetbrains.rdserver.portForwarding.PortForwardingManager
import com.jetbrains.rdserver.portForwarding.PortForwardingManagerImpl
import com.jetbrains.rdserver.portForwarding.remoteDev.AdditionalPortsProvider
import com.jetbrains.rdserver.portForwarding.remoteDev.RemoteDevExtensionPointPortsProducer
import com.jetbrains.rdserver.portForwarding.remoteDev.RemoteDevPortForwardingPersistentSettingsManager
import com.jetbrains.rdserver.portForwarding.remoteDev.RemoteDevExtensionPointPortsProducerTerminateRemovedProvider
import com.jetbrains.rdserver.portForwarding.remoteDev.PortEventsProcessor
import host.GuestActionIds
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class PermissionRulesTest {
    @TempDir
    lateinit var dir: Path

    private fun session(): GuestProjectSession {
        ApplicationImpl.getOrCreate(false)
        Files.createDirectories(dir.resolve("project/src"))
        Files.writeString(dir.resolve("project/src/a.php"), "<?php\n")
        Files.writeString(dir.resolve("secret.txt"), "x")
        return GuestProjectSession(ProjectManager.getInstance().loadAndOpenProject(dir.resolve("project")), ClientId("guest-1"), "guest", null)
    }

    private fun action(id: String): AnAction = ActionManager.getInstance().getAction(id) ?: object : AnAction(id) {
        override fun actionPerformed(e: AnActionEvent) {}
    }.also { ActionManager.getInstance().registerAction(id, it) }

    @Test
    fun actionsNeedTheAccessTheirRequirementsList() {
        val session = session()
        val disposable = Disposer.newDisposable()
        try {
            ExtensionPointImpl.get<BackendDelegatingActionIdsProvider>(BackendDelegatingActionIdsProvider.EP_NAME.name, null).registerExtension(GuestActionIds(), disposable)
            val filter = AccessActionFilterProvider()
            val permissions = ClientPermissionManager.getInstance(session)
            assertEquals(ActionFilterResult.OK, filter.filterAction(session, "OpenFile", action("OpenFile")))
            assertEquals(ActionFilterResult.FORBIDDEN, filter.filterAction(session, "EditorTyping", action("EditorTyping")))
            permissions.fileAccess = FileAccessLevel.EDIT
            assertEquals(ActionFilterResult.OK, filter.filterAction(session, "EditorTyping", action("EditorTyping")))
            // a lower level does not satisfy a higher requirement, no level at all satisfies none
            permissions.terminalAccess = TerminalAccessLevel.READ
            assertEquals(ActionFilterResult.FORBIDDEN, filter.filterAction(session, "ActivateTerminalToolWindow", action("ActivateTerminalToolWindow")))
            permissions.fileAccess = null
            assertEquals(ActionFilterResult.FORBIDDEN, filter.filterAction(session, "OpenFile", action("OpenFile")))
            // a registered action nobody lists, and a black-listed one, need full access
            assertEquals(ActionFilterResult.FORBIDDEN, filter.filterAction(session, "SomethingElse", action("SomethingElse")))
            assertEquals(ActionFilterResult.FORBIDDEN, filter.filterAction(session, "Exit", action("Exit")))
            permissions.fileAccess = FileAccessLevel.EDIT
            permissions.terminalAccess = TerminalAccessLevel.TYPE
            permissions.runAccess = RunAccessLevel.RUN
            permissions.toolWindowAccess = ToolWindowAccessLevel.FULL
            assertTrue(permissions.hasFullAccess())
            assertEquals(ActionFilterResult.OK, filter.filterAction(session, "SomethingElse", action("SomethingElse")))
            assertEquals(ActionFilterResult.OK, filter.filterAction(session, "Exit", action("Exit")))
        } finally {
            Disposer.dispose(disposable)
        }
    }

    @Test
    fun guestsSeeOnlyTheProjectsFilesAndKeepTheirOwnServices() {
        val session = session()
        val permissions = ClientPermissionManager.getInstance(session)
        assertSame(permissions, ClientPermissionManager.getInstance(session))
        val lfs = LocalFileSystem.getInstance()
        assertTrue(permissions.isVisible(lfs.findFileByPath(dir.resolve("project/src/a.php").toString())!!))
        assertFalse(permissions.isVisible(lfs.findFileByPath(dir.resolve("secret.txt").toString())!!))
        permissions.fileAccess = null
        assertFalse(permissions.isVisible(lfs.findFileByPath(dir.resolve("project/src/a.php").toString())!!))
        val other = GuestProjectSession(session.project, ClientId("guest-2"), "other", null)
        assertTrue(ClientPermissionManager.getInstance(other).fileAccess == FileAccessLevel.READ)
    }

    @Test
    fun forwardedPortsAreKeptOncePerHostPortAndReportBack() {
        val events = mutableListOf<String>()
        val processor = object : PortEventsProcessor {
            override fun onPortForwarded(hostPort: Int, clientPort: Int) { events += "forwarded $hostPort->$clientPort" }
            override fun onPortForwardingEnded(hostPort: Int) { events += "ended $hostPort" }
            override fun onPortForwardingFailed(hostPort: Int, reason: String) { events += "failed $hostPort: $reason" }
        }
        val manager = PortForwardingManagerImpl()
        manager.forwardPort(ForwardedPortInfo(8080, RdPortType.HTTP, "alice", eventsProcessor = processor))
        manager.forwardPortIfNeeded(ForwardedPortInfo(8080, RdPortType.TCP, "bob"))
        manager.forwardPortIfNeeded(ForwardedPortInfo(5432, RdPortType.TCP, "bob"))
        assertEquals(listOf(5432 to "bob", 8080 to "alice"), manager.ports.map { it.hostPort to it.origin })
        manager.portForwarded(8080, 50001, null)
        manager.portForwarded(8080, null, "address in use")
        manager.portForwarded(9999, 1, null)
        manager.removePort(8080)
        manager.removePort(8080)
        assertEquals(listOf("forwarded 8080->50001", "failed 8080: address in use", "ended 8080"), events)
        assertThrows(IllegalArgumentException::class.java) { manager.forwardPort(ForwardedPortInfo(70000, RdPortType.TCP, "x")) }
    }
}

class AdditionalPortsTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun portsOfRegisteredProvidersAreForwardedWhileTheProviderLives() {
        ApplicationImpl.getOrCreate(false)
        val project = ProjectManager.getInstance().loadAndOpenProject(dir)
        val disposable = Disposer.newDisposable()
        try {
            val point = ExtensionPointImpl.get<AdditionalPortsProvider>(RemoteDevExtensionPointPortsProducer.EP_NAME.name, null)
            point.registerExtension(object : AdditionalPortsProvider {
                override val portsForForwarding = listOf(ForwardedPortInfo(3000, RdPortType.HTTP, "dev server"))
            }, disposable)
            val producer = RemoteDevExtensionPointPortsProducer.getInstance(project)
            val manager = PortForwardingManager.getInstance(project)
            assertEquals(listOf(3000), manager.ports.map { it.hostPort })
            val late = object : AdditionalPortsProvider {
                override val portsForForwarding = listOf(ForwardedPortInfo(9229, RdPortType.TCP, "debugger"), ForwardedPortInfo(5005, RdPortType.TCP, "debugger"))
            }
            point.registerExtension(late, disposable)
            assertEquals(listOf(3000, 5005, 9229), manager.ports.map { it.hostPort })
            RemoteDevExtensionPointPortsProducerTerminateRemovedProvider(producer, late).run()
            RemoteDevExtensionPointPortsProducerTerminateRemovedProvider(producer, late).run()
            assertEquals(listOf(3000), manager.ports.map { it.hostPort })
        } finally {
            Disposer.dispose(disposable)
        }
    }
}

class PersistentPortsTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun persistentPortsStayForwardedAndALoadedStateReplacesThem() {
        ApplicationImpl.getOrCreate(false)
        val project = ProjectManager.getInstance().loadAndOpenProject(dir)
        val settings = RemoteDevPortForwardingPersistentSettingsManager.getInstance(project)
        val manager = PortForwardingManager.getInstance(project)
        settings.addPersistentPort(8080, RdPortType.HTTP)
        settings.addPersistentPort(5432, RdPortType.TCP)
        settings.addPersistentPort(8080, RdPortType.TCP)
        assertEquals(listOf(5432 to RdPortType.TCP, 8080 to RdPortType.TCP), manager.ports.map { it.hostPort to it.type })
        val saved = settings.state
        assertEquals(listOf(8080, 5432), saved.ports.map { it.port })

        settings.removePersistentPort(5432)
        assertEquals(listOf(8080), manager.ports.map { it.hostPort })

        // loading the saved state brings 5432 back; a later state without 8080 stops forwarding it
        settings.loadState(saved)
        assertEquals(listOf(5432, 8080), manager.ports.map { it.hostPort })
        settings.loadState(RemoteDevPortForwardingPersistentSettingsManager.State().also { s ->
            s.ports.add(RemoteDevPortForwardingPersistentSettingsManager.PersistentPort().also { it.port = 5432 })
        })
        assertEquals(listOf(5432), manager.ports.map { it.hostPort })
        assertEquals(listOf(5432), settings.state.ports.map { it.port })
    }
}
