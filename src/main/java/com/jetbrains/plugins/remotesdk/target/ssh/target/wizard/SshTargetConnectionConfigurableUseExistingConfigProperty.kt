/*
 * Exposes the connection data's useExistingConfig flag as a mutable property reference whose get
 * and set read and write the flag directly.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class SshTargetConnectionConfigurableUseExistingConfigProperty(data: ConnectionData) :
  MutablePropertyReference0Impl(data, ConnectionData::class.java, "useExistingConfig", "getUseExistingConfig()Z", 0) {
  override fun get(): Any? {
    return (receiver as ConnectionData).useExistingConfig
  }

  /**
   * A null or non-Boolean value fails the cast.
   */
  override fun set(value: Any?) {
    (receiver as ConnectionData).useExistingConfig = value as Boolean
  }
}
