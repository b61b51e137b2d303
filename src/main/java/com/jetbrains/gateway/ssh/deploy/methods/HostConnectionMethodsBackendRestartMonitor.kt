/*
 * Watches a remote IDE backend for restarts by polling its process id every five seconds while the
 * lifetime is alive. Failed lookups spend tries from a shared budget, and an unchanged pid refills
 * it. When the pid changes, the thin client is told to reconnect, and a modal progress loop then
 * polls host status for this project's join link and passes it to the client. Running out of tries
 * closes the client and shows an error dialog.
 */
package com.jetbrains.gateway.ssh.deploy.methods

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.rd.util.withModalProgressContext
import com.intellij.openapi.ui.Messages
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.RemoteCommandException
import com.jetbrains.gateway.thinClientLink.ThinClientHandle
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import java.net.URI

internal class HostConnectionMethodsBackendRestartMonitor(
  private val startingBackendPid: Long,
  private val lifetime: Lifetime,
  private val remoteCommandsExecutor: HighLevelHostAccessor,
  private val remoteIdePath: String,
  private val remoteProjectPath: String,
  private val thinClientHandle: ThinClientHandle
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    val logger = HostConnectionMethods.logger
    logger.info("Starting remote backend monitoring")
    // Thirteen tries at five seconds each gives about 65 seconds before giving up.
    val maxTries = 13 //~1min
    var lastBackendPid = startingBackendPid
    var remainingTries = maxTries
    try {
      while (lifetime.isAlive && remainingTries > 0) {
        delay(5000L)

        logger.debug("Performing remote backend restart check")
        val currentBackendPid = try {
          remoteCommandsExecutor.getBackendPid(remoteIdePath, remoteProjectPath)
        }
        catch (e: IllegalStateException) {
          remainingTries--
          logger.warn("Remote backend died. waiting for the new pid!")
          continue
        }
        catch (e: RemoteCommandException) {
          remainingTries--
          logger.warn("Remote backend died, but looks like it's not started yet!", e)
          continue
        }

        if (lastBackendPid == currentBackendPid) {
          remainingTries = maxTries //reset remainingTries count
          logger.debug("Remote backend has the same pid as before. This is fine.")
          continue
        }

        // A different pid means the backend restarted, and the client is told before the new join
        // link is looked up.
        thinClientHandle.notifyReconnect()

        val message = GatewayBundle.message("reconnecting.to.project.0", remoteProjectPath)
        val isRestartedSuccessfully = withModalProgressContext(message) {
          // Recording the new pid first makes later polls compare against the restarted backend.
          lastBackendPid = currentBackendPid
          logger.info("New backend pid: $lastBackendPid")
          // This loop draws from the same counter as the outer one, so two failed pid lookups
          // beforehand leave 11 of 13 tries for the link search.
          while (lifetime.isAlive && remainingTries > 0) {
            remainingTries--
            try {
              // look up the status entry that belongs to this project
              val suitableStatus = HostRunMethods.getStatusWithSuitableRemoteProject(remoteCommandsExecutor, remoteIdePath, remoteProjectPath, false)
              if (suitableStatus != null) {
                // If the project is listed zero or several times, single throws, and the catch
                // below counts that as a spent try.
                val newJoinLinkString = suitableStatus.projects!!.single { p -> p.projectPath == remoteProjectPath }.joinLink
                val newJoinLink = URI.create(newJoinLinkString)
                logger.info("Found new join link! passing it to client. link=${newJoinLinkString}")
                thinClientHandle.updateJoinLink(newJoinLink, true)

                break
              }
              logger.info("Status for project \"$remoteProjectPath\" is not ready. waiting...")
            }
            catch (t: Throwable) {
              logger.warn("Failed to get status for project \"$remoteProjectPath\". exception:", t)
            }

            delay(5000L)
          }

          remainingTries > 0 //remainingTries should be positive value if reconnected.
        }
        logger.debug("isRestartedSuccessfully=$isRestartedSuccessfully")
        if (!isRestartedSuccessfully) {
          thinClientHandle.close()
          // Queues the dialog on the application's UI thread instead of showing it from this
          // coroutine.
          ApplicationManager.getApplication().invokeLater {
            Messages.showErrorDialog(GatewayBundle.message("dialog.message.failed.to.reconnect.to.remote.project.try.connecting.again"),
                                     GatewayBundle.message("dialog.title.unable.to.reconnect"))
          }

          break
        }

        // A successful reconnect restores the full budget for watching the new backend.
        remainingTries = maxTries //reset remaining tries count.
      }

      // The counter is at zero both when pid lookups kept failing and when a reconnect used up its
      // tries.
      if (remainingTries <= 0) {
        logger.warn("Remote backend monitoring failed. stopping")
      }
    }
    catch (t: Throwable) {
      // Any other failure ends monitoring with only this log entry.
      logger.warn("Unhandled exception in remote host monitoring", t)
    }
  }
}
