/*
 * Sealed result of path validation, where ResolvedPath carries a path; flatMap runs further checks
 * only on a resolved path.
 */
package com.jetbrains.gateway.ssh.util

sealed class PathValidationResult {
  suspend fun flatMap(function: suspend ResolvedPath.() -> PathValidationResult): PathValidationResult {
    // Errors pass through unchanged, so the first failure in a chain is the one returned.
    return if (this is ResolvedPath) function() else this
  }

  fun getPathOrNull() = (this as? ResolvedPath)?.path

  fun getErrorOrNull() = (this as? PathValidationError)?.error
}
