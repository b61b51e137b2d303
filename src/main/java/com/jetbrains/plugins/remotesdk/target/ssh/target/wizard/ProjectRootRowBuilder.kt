package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.lang.documentation.DocumentationMarkup
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.ssh.rsync.RsyncConfigurable
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle

/**
 * The first row of the language step's main panel: the connection the target uses and, when rsync
 * is found here, the choice to upload with it (otherwise a link to its settings).
 */
internal class ProjectRootRowBuilder(private val builder: MainPanelBuilder) : (Row) -> Unit {
  override fun invoke(row: Row) {
    val model = builder.step.model
    // Read once while the row is built; later changes to the connection data do not update the
    // label.
    row.label(model.connectionData.resultingCredentialsLine)
    // The checkbox only when rsync can be used; otherwise the same hint and settings link as on
    // the target's settings page.
    if (model.canUseRsync) {
      row.checkBox(RemoteSdkBundle.message("sst.target.language.step.checkbox.use.rsync"))
        .bindSelected(model.subject::useRsync)
    }
    else {
      row.comment(RemoteSdkBundle.message("ssh.target.rsync.label.to.reduce.upload.time.configure", DocumentationMarkup.INFORMATION_ICON),
                  action = { ShowSettingsUtil.getInstance().editConfigurable(it.source as java.awt.Component, RsyncConfigurable()) })
    }
  }
}
