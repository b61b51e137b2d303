package com.jetbrains.rd.platform.util.idea

import com.intellij.openapi.Disposable
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/**
 * Base of services whose subscriptions live as long as the service: [serviceLifetime] ends when
 * the platform disposes the service.
 */
abstract class LifetimedService : Disposable {
    private val serviceLifetimeDefinition = LifetimeDefinition()

    /**
     * Exposed as a plain Lifetime so callers can attach to it but cannot terminate it.
     */
    val serviceLifetime: Lifetime get() = serviceLifetimeDefinition

    /**
     * Ends serviceLifetime, so everything attached to it is torn down when the platform disposes
     * the service.
     */
    override fun dispose() {
        serviceLifetimeDefinition.terminate()
    }
}
