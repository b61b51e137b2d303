package com.jetbrains.rdserver.portForwarding.remoteDev

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdPortType
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.portForwarding.ForwardedPortInfo
import com.jetbrains.rdserver.portForwarding.PortForwardingManager
import com.jetbrains.rdserver.portForwarding.PortForwardingManagerImpl

/**
 * The ports the user chose to keep forwarded in a project: each stays forwarded until it is removed, and a loaded state
 * replaces the ports of the state loaded before.
 */
class RemoteDevPortForwardingPersistentSettingsManager(private val project: Project) :
  PersistentStateComponent<RemoteDevPortForwardingPersistentSettingsManager.State> {

  class State {
    var ports: MutableList<PersistentPort> = mutableListOf()
  }

  class PersistentPort {
    var port: Int = 0
    var type: RdPortType = RdPortType.TCP
  }

  private val portLifetimes = LinkedHashMap<Int, Pair<RdPortType, LifetimeDefinition>>()

  @Synchronized
  fun addPersistentPort(portNumber: Int, portType: RdPortType) {
    val lifetime = LifetimeDefinition()
    portLifetimes.put(portNumber, portType to lifetime)?.second?.terminate()
    val manager = PortForwardingManager.getInstance(project)
    if (lifetime.onTerminationIfAlive(RemoteDevPortForwardingPersistentSettingsManagerRemovePort(manager, portNumber))) {
      RemoteDevPortForwardingPersistentSettingsManagerForwardPort(manager, portNumber, portType).invoke()
    }
  }

  @Synchronized
  fun removePersistentPort(portNumber: Int) {
    portLifetimes.remove(portNumber)?.second?.terminate()
  }

  @Synchronized
  override fun getState(): State = State().also { state ->
    portLifetimes.forEach { (port, value) -> state.ports.add(PersistentPort().also { it.port = port; it.type = value.first }) }
  }

  @Synchronized
  override fun loadState(state: State) {
    portLifetimes.values.forEach { it.second.terminate() }
    portLifetimes.clear()
    val portForwardingManager = PortForwardingManager.getInstance(project) as PortForwardingManagerImpl
    for (persistent in state.ports) {
      val port = ForwardedPortInfo(persistent.port, persistent.type, "")
      val lifetime = LifetimeDefinition()
      portLifetimes[port.hostPort] = port.type to lifetime
      if (lifetime.onTerminationIfAlive(RemoteDevPortForwardingPersistentSettingsManagerRemoveLoadedPort(port, this, portForwardingManager))) {
        RemoteDevPortForwardingPersistentSettingsManagerForwardLoadedPort(port, this, portForwardingManager).invoke()
      }
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): RemoteDevPortForwardingPersistentSettingsManager =
      project.getService(RemoteDevPortForwardingPersistentSettingsManager::class.java)
  }
}
