package com.jetbrains.rdserver.core

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.framework.IProtocol
import java.util.concurrent.ConcurrentHashMap

/**
 * A guest's session in the backend's application: who the guest is, the protocol it talks over, and the application-level
 * services the backend keeps for this guest alone (each created once, on first use, from a constructor taking the session or none).
 */
class GuestAppSession(override val clientId: ClientId, val name: String, val protocol: IProtocol?) : ClientAppSession {
  /**
   * This map holds one service instance per class for this session.
   */
  private val services = ConcurrentHashMap<Class<*>, Any>()

  override fun <T : Any> getService(serviceClass: Class<T>): T {
    // The factory runs inside computeIfAbsent. A service constructor must not request another
    // service from this same session, because ConcurrentHashMap forbids that kind of reentrant
    // update.
    return serviceClass.cast(services.computeIfAbsent(serviceClass) {
      // Any one-parameter constructor whose parameter accepts a GuestAppSession qualifies,
      // including one declared with ClientAppSession or Any.
      val withSession = serviceClass.declaredConstructors.firstOrNull { c ->
        c.parameterCount == 1 && c.parameterTypes[0].isAssignableFrom(GuestAppSession::class.java)
      }
      // With no such constructor and no no-arg one, getDeclaredConstructor throws
      // NoSuchMethodException.
      val constructor = withSession ?: serviceClass.getDeclaredConstructor()
      // This lets private and internal constructors be used.
      constructor.isAccessible = true
      if (withSession != null) constructor.newInstance(this) else constructor.newInstance()
    })
  }

  override fun toString(): String = "GuestAppSession($name, ${clientId.value})"
}
