package com.jetbrains.rdserver.unattendedHost

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.util.SecureRandomString

/** The project's single-use connection token: the client that joins with it becomes the unattended host's controller. */
class UnattendedHostProjectService(private val project: Project) {
  /**
   * Guarded by this object's monitor, through the synchronized methods; null when no unspent token
   * exists.
   */
  private var token: String? = null

  /** The token of the next direct connection; the same one until a client has used it. */
  @Synchronized
  fun createOrGetSingleUseConnectionToken(): String = token ?: SecureRandomString.generate().also { token = it }

  /** A client joins with the token: when it is the current one, the client becomes the controller and the token is spent. */
  @Synchronized
  fun useConnectionToken(joinToken: String, clientId: ClientId): Boolean {
    // A null token, never issued or already spent, rejects every join, so each token admits one
    // client.
    if (token == null || token != joinToken) return false
    // The lock covers spending and recording, so two joins with the same token can't both succeed.
    token = null
    UnattendedHostManager.getInstance().controllerConnected(clientId)
    return true
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): UnattendedHostProjectService = project.getService(UnattendedHostProjectService::class.java)
  }
}
