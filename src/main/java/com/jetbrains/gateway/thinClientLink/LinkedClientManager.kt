/*
 * Application service that registers each linked thin client under a random uid. startNewClient
 * builds a gwws link to the local built-in server that carries the uid and the original link's
 * fragment, then creates a ThinClientHandle under a nested lifetime. When that lifetime ends, the
 * handle is removed from both uid-keyed maps. ClientRequestHandler uses isKnownClientUid and
 * getState to accept connections. Clients reporting the same "cb" fragment value share one
 * ClientVersionContext.
 */
package com.jetbrains.gateway.thinClientLink

import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.getFragmentParameters
import com.jetbrains.rd.util.lifetime.Lifetime
import java.net.URI
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmOverloads
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.ide.BuiltInServerManager

@Service
@ApiStatus.Experimental
class LinkedClientManager {

  private val knownClients = ConcurrentHashMap<String, ThinClientHandle>()
  /**
   * Removal on lifetime termination uses the client uid, so only entries added under that uid are
   * cleared with it.
   */
  private val projectInfoByUUID = ConcurrentHashMap<String, ThinClientProjectInfo>()
  /**
   * One context per version string, created on first use and reused by later clients of that
   * version.
   */
  private val perVersionContexts = ConcurrentHashMap<String, ClientVersionContext>()


  companion object {
    fun getInstance(): LinkedClientManager = service()

    private val logger = logger<LinkedClientManager>()
  }

  internal fun isKnownClientUid(uid: String): Boolean {
    return knownClients.containsKey(uid)
  }

  @JvmOverloads
  fun startNewClient(lifetime: Lifetime,
                     initialLink: URI,
                     remoteIdentity: String? = null,
                     onStarted: () -> Unit = {}): ThinClientHandle {

    val uid = UUID.randomUUID().toString()
    val port = BuiltInServerManager.getInstance().port
    val fragment = initialLink.rawFragment
    val version = ApplicationInfo.getInstance()

    val linkToClient = URI.create("gwws://127.0.0.1:$port/gateway/clientLink?uid=$uid#$fragment&gtw_build=${version.build.asStringWithoutProductCode()}${if (remoteIdentity == null) "" else "&remoteId=$remoteIdentity"}")
    logger.debug("Starting new linked client uid=$uid initialLink=$initialLink replacedUri=$linkToClient")
    val clientVersion = getFragmentParameters(initialLink)["cb"] ?: "unknown"

    // The handle is registered only while the lifetime is alive; if it has already ended,
    // executeIfAlive yields null and a CancellationException is thrown.
    val newClientState = lifetime.executeIfAlive {
      val perVersionContext = perVersionContexts.getOrPut(clientVersion) {
        ClientVersionContext(clientVersion)
      }

      val clientStateLifetimeDef = lifetime.createNested()
      val newClientState = ThinClientHandle(uid, clientStateLifetimeDef, linkToClient, perVersionContext)
      knownClients[uid] = newClientState
      // Ending the nested lifetime, whether directly or through the outer one, removes the uid
      // from both maps.
      clientStateLifetimeDef.onTermination {
        logger.debug("Linked client $uid lifetime terminated, removing")
        knownClients.remove(uid)
        projectInfoByUUID.remove(uid)
      }
      return@executeIfAlive newClientState
    } ?: throw CancellationException()

    newClientState.updateJoinLink(initialLink, false)

    // The launch is skipped only for an internal, non-test application whose cb contains
    // "SNAPSHOT"; in that case the handle just starts pinging.
    if (ApplicationManager.getApplication().isUnitTestMode || !clientVersion.contains("SNAPSHOT") || !ApplicationManager.getApplication().isInternal)
      newClientState.onClientLaunch(onStarted)
    else {
      logger.info("Not launching SNAPSHOT client for link $linkToClient")
      newClientState.startPingingClient()
    }
    return newClientState
  }

  internal fun getState(uid: String?): ThinClientHandle? {
    if (uid != null) {
      return knownClients[uid]
    }
    return null
  }

  fun addProjectInfo(uuid: String, info: ThinClientProjectInfo) {
    projectInfoByUUID[uuid] = info
  }

  fun findByProjectInfo(info: ThinClientProjectInfo): ThinClientHandle? {
    projectInfoByUUID.forEach { (uid, projectInfo) ->
      if (projectInfo == info) {
        // Returns the uid of the first equal info found in map iteration order, logging a warning
        // if its handle is already gone.
        return getState(uid).also { handle ->
          if (handle == null) logger.warn("Inconsistent state: UID '$uid' was found in project info map, but is missing in knownClients map.")
        }
      }
    }
    return null
  }

}
