/*
 * Sealed set of items a diagnostic provider can return: text with an optional description and
 * icon, a named file of raw bytes, or a fix action the user can run.
 */
package com.jetbrains.gateway.ssh.deploy.fixes

import com.intellij.openapi.util.NlsSafe
import javax.swing.Icon
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls

@ApiStatus.Internal
sealed class DeployDiagnosticElement {
    class TextOutput(
      @Nls val data: String,
      val description: String = "",
      val icon: Icon? = null,
    ): DeployDiagnosticElement()

    class AttachedFile(
      @NlsSafe val fileName: String,
      val fileData: ByteArray
    ): DeployDiagnosticElement()

    class FixAction(
      val action: DeployFixAction
    ): DeployDiagnosticElement()
}
