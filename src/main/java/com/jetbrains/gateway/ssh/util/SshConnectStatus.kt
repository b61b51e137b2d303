/*
 * Pairs a success flag with a nullable error message as one immutable value.
 */
package com.jetbrains.gateway.ssh.util

data class SshConnectStatus(
  val isSucceeded: Boolean,
  val errorMessage: String?
) {
}
