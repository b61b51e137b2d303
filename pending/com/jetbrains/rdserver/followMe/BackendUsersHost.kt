/*
 * Connects one client's user model in the remote protocol to the project's FollowMeManager and
 * BackendUserOperations. At construction it mirrors the manager's users and followers into the
 * model through two view closures, and subscribes to the model's follow property and its jump,
 * following-request and stop-following signals for the given lifetime. Remote changes become
 * follower registration or user operations done for this host's client id. The public request
 * methods fire the same signals inside UserRequestFollowingCookie.using, the cookie the request
 * listeners check through isLocalChange before acting.
 */
package com.jetbrains.rdserver.followMe

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserFollowingRequest
import com.jetbrains.codeWithMe.model.RdUserFollowingRetarget
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.UserModel
import com.jetbrains.codeWithMe.model.userModel
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.platform.codeWithMe.users.UserRequestFollowingCookie
import com.jetbrains.rd.platform.codeWithMe.users.clientId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.RdServerPerClientComponents

class BackendUsersHost(lifetime: Lifetime, val project: Project, protocol: IProtocol) {
  internal val model: UserModel = protocol.userModel
  /**
   * Captured once at construction, so every listener and request method acts for this client even
   * when a different ClientId is current at call time.
   */
  internal val clientId = ClientId.current

  private class FollowPropertyListener(private val followProperty: RdProperty<Int?>, private val followMeManager: FollowMeManager,
                                       private val host: BackendUsersHost) : Function1<Int?, Unit> {
    override fun invoke(targetUserId: Int?) {
      // It's a local change
      if (followProperty.isLocalChange) return
      // No target means the user stopped following
      if (targetUserId == null) {
        followMeManager.unregisterFollower(host.clientId)
        return
      }
      // A user id missing from model.users throws a NullPointerException through the !! here, and
      // likewise in the other listeners.
      val targetUser: RdUserModel = host.model.users[targetUserId]!!
      // Registers this host's client as a follower of the target user's client, keyed by client
      // ids rather than model ids.
      followMeManager.registerFollower(host.clientId, targetUser.clientId)
    }
  }

  private class JumpToListener(private val host: BackendUsersHost): (Int) -> Unit {
    override fun invoke(targetUserId: Int) {
      val targetUser: RdUserModel = host.model.users[targetUserId]!!
      BackendUserOperations.getInstance(host.project).jump(host.clientId, targetUser)
    }
  }

  private class FollowingRequestListener(private val host: BackendUsersHost): (RdUserFollowingRequest) -> Unit {
    override fun invoke(request: RdUserFollowingRequest) {
      // It's a local request
      if (UserRequestFollowingCookie.isLocalChange)
        return
      val targetUser: RdUserModel = host.model.users[request.userId]!!
      BackendUserOperations.getInstance(host.project).requestFollowing(host.clientId, targetUser, request.force)
    }
  }

  private class StopFollowingListener(private val host: BackendUsersHost): (Int) -> Unit {
    override fun invoke(userId: Int) {
      // It's a local request
      if (UserRequestFollowingCookie.isLocalChange)
        return
      val targetUser: RdUserModel = host.model.users[userId]!!
      BackendUserOperations.getInstance(host.project).requestStopFollowing(host.clientId, targetUser)
    }
  }

  init {
    val followMeManager = FollowMeManager.getInstance(project)
    followMeManager.users.view(lifetime, BackendUsersHostSpecialInlinedViewClosure(clientId, this))
    followMeManager.followers.view(lifetime, BackendUsersHostSpecialInlinedViewClosure2(clientId, this, followMeManager))

    @Suppress("UNCHECKED_CAST")
    val followProperty = model.follow as RdProperty<Int?>
    followProperty.change.advise(lifetime, FollowPropertyListener(followProperty, followMeManager, this))
    model.jumpTo.advise(lifetime, JumpToListener(this))
    model.followingRequest.advise(lifetime, FollowingRequestListener(this))
    model.stopFollowingRequest.advise(lifetime, StopFollowingListener(this))
  }

  fun requestFollowing(who: RdUserModel, force: Boolean) {
    ClientId.withClientId(clientId) {
      UserRequestFollowingCookie.using {
        // Sends the target's model id and the force flag, the two fields FollowingRequestListener
        // reads on the receiving side.
        model.followingRequest.fire(RdUserFollowingRequest(who.id, force))
      }
    }
  }

  fun requestStopFollowing() {
    ClientId.withClientId(clientId) {
      UserRequestFollowingCookie.using {
        // Sends this client's own user id, not a target's, so the request names who stops
        // following.
        val requester = FollowMeManager.getInstance(project).getUser(clientId)
        model.stopFollowingRequest.fire(requester.id)
      }
    }
  }

  fun retargetFollowing(from: RdUserModel, to: RdUserModel) {
    ClientId.withClientId(clientId) {
      // Carries user names rather than ids, and runs without the cookie, so nothing here marks the
      // retarget as local.
      model.followingRetarget.fire(RdUserFollowingRetarget(from.name, to.name))
    }
  }


  companion object {
    /**
     * Each project and client pair gets its own instance from the per-client service registry.
     */
    fun getInstance(project: Project, clientId: ClientId): BackendUsersHost =
      RdServerPerClientComponents.getService(project, clientId, BackendUsersHost::class.java)
  }
}
