package com.jetbrains.gateway.ssh.deploy.ui

import com.jetbrains.gateway.ssh.deploy.fixes.DeployDiagnosticElement

// Formats a text output as its data followed by the indented description, if any
internal object DeployErrorReporterDialogFormatTextOutput : (DeployDiagnosticElement.TextOutput) -> CharSequence {
  override fun invoke(it: DeployDiagnosticElement.TextOutput): CharSequence {
    return if (it.description.isEmpty()) {
      it.data
    }
    else {
      // Every description line, not just the first, is indented two spaces, e.g. "a\nb" becomes
      // "\n  a\n  b".
      it.data + "\n  " + it.description.replace("\n", "\n  ")
    }
  }
}
