/*
 * Tags a raw shell string with one of three kinds, and makes equality and hashing depend on both
 * the concrete kind and the text, so equal text of different kinds stays unequal.
 */
package com.jetbrains.gateway.ssh.deploy

sealed class ShellArgument(val rawValue: String) {
  class PlainText(value: String) : ShellArgument(value)
  class Substituted(value: String) : ShellArgument(value)
  class ShellPipeline(value: String) : ShellArgument(value)

  override fun equals(other: Any?): Boolean {
    return this === other ||
           other is ShellArgument &&
           this.javaClass === other.javaClass &&
           this.rawValue == other.rawValue
  }

  override fun hashCode(): Int {
    return rawValue.hashCode().xor(this::class.java.hashCode())
  }

  override fun toString(): String {
    return "${this::class.java.simpleName}($rawValue)"
  }
}
