/*
 * Defines the deploy failure type, which gathers diagnostic providers along its cause chain, plus
 * helpers that rethrow any block failure as one with a prefixed message and extra providers.
 */
package com.jetbrains.gateway.ssh.deploy

import com.intellij.util.Futures
import com.jetbrains.gateway.ssh.deploy.fixes.DeployDiagnosticProvider
import org.jetbrains.annotations.Nls

class DeployException(
  @Nls override val message: String,
  cause: Throwable? = null,
  fixProviders: List<DeployDiagnosticProvider>
) : RuntimeException(
  message, cause
) {
  /**
   * Own providers come first: own [A] and cause [B, C] give [A, B, C], and the cause's list
   * already holds its own cause's.
   */
  val fixProviders: List<DeployDiagnosticProvider> = fixProviders + (cause as? DeployException)?.fixProviders.orEmpty()

  constructor(@Nls message: String, cause: Throwable? = null, fixProvider: DeployDiagnosticProvider? = null) :
    this(message, cause, listOfNotNull(fixProvider))

  companion object {
    inline fun <T> decorate(fixers: List<DeployDiagnosticProvider>? = null, @Nls newError: String? = null, block: () -> T): T {
      try {
        return block()
      }
      catch (ex: DeployException) {
        throw DeployException(composeErrorMessages(ex, newError), ex, fixers.orEmpty())
      }
      catch (ex: Throwable) {
        // Cancellation passes through unwrapped rather than becoming a deploy failure.
        if (Futures.isCancellation(ex)) throw ex // Check for cancellation
        throw DeployException(composeErrorMessages(ex, newError), ex, fixers.orEmpty())
      }
    }

    inline fun <T> decorate(fixer: DeployDiagnosticProvider? = null, @Nls newError: String? = null, block: () -> T): T =
      decorate(fixer?.let { listOf(it) }, newError, block)

    fun composeErrorMessages(oldException: DeployException, @Nls newError: String?): String =
      if (newError == null) oldException.message else "$newError: ${oldException.message}"

    // "Upload failed" with "timeout" gives "Upload failed: timeout"; a null message gives just
    // "Upload failed".
    fun composeErrorMessages(oldException: Throwable, @Nls newError: String?): String = when {
      newError == null -> oldException.message.orEmpty()
      else -> oldException.message?.let { "$newError: $it" } ?: newError
    }
  }
}
