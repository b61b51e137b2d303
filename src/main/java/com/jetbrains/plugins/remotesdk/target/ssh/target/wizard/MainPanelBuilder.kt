/*
 * Builds the SSH wizard panel. The first row is filled by ProjectRootRowBuilder, and the second
 * holds a labelled path field with a browse button. The field is bound to
 * step.model.subject.projectRootOnTarget. Its browse action asks SshTargetType.handleBrowsing to
 * pick a directory over the step's SSH connection and write it into the field.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.openapi.ui.TextComponentAccessor
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetType
import java.awt.event.ActionListener

/**
 * Implements (Panel) -> Unit, so an instance can be used wherever a panel-building lambda is
 * expected.
 */
internal class MainPanelBuilder(internal val step: SshTargetLanguageStep) : (Panel) -> Unit {

  override fun invoke(panel: Panel) {
    panel.row {
      // Passes this builder so the row builder can reach the step and its model.
      ProjectRootRowBuilder(this@MainPanelBuilder)(this)
    }
    panel.row(RemoteSdkBundle.message("sst.target.language.step.description.label.project.path.on.target")) {
      cell(TextFieldWithBrowseButton().apply {
        addActionListener(ActionListener {
          SshTargetType.handleBrowsing(step.model.connectionData.resultingSshUiData, step.model.project,
                                       RemoteSdkBundle.message("title.application.directory"),
                                       textField, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT)
        })
        // The field starts out showing the model's current value, and bindText writes edits back
        // to the same property.
        text = step.model.subject.projectRootOnTarget
      })
        .bindText(step.model.subject::projectRootOnTarget)
        .horizontalAlign(HorizontalAlign.FILL)
        .comment(
          RemoteSdkBundle.message(
            "sst.target.language.step.comment.text.files.required.to.run.application.on.target.will.be.copied.to.this.directory"))
    }
  }
}
