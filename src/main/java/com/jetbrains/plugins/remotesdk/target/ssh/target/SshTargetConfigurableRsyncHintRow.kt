package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.lang.documentation.DocumentationMarkup
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.ssh.rsync.RsyncConfigurable
import com.intellij.ssh.rsync.RsyncStatusService
import com.intellij.ui.dsl.builder.Row
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle

/**
 * The rsync row: when rsync is not found here, a hint with a link to its settings.
 */
internal object SshTargetConfigurableRsyncHintRow : (Row) -> Unit {
  override fun invoke(row: Row) {
    if (RsyncStatusService.getInstance().getCachedRsyncStatus() == RsyncStatusService.Status.INSTALLED_AND_CONFIGURED) return
    row.comment(RemoteSdkBundle.message("ssh.target.rsync.label.to.reduce.upload.time.configure", DocumentationMarkup.INFORMATION_ICON),
                action = { ShowSettingsUtil.getInstance().editConfigurable(it.source as java.awt.Component, RsyncConfigurable()) })
  }
}
