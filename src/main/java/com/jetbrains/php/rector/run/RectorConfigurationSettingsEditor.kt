/*
 * Builds the settings form for a Rector run configuration, with editable fields for the paths to
 * process, the config path and extra arguments, plus a read-only row of fixed arguments. The
 * fields are first filled from the options object passed to the constructor. resetEditorFrom
 * refreshes the paths and config path, and applyEditorTo writes all three editable fields back
 * into the configuration's options. Paths are shown joined by spaces and parsed back into a list
 * on apply.
 */
package com.jetbrains.php.rector.run

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.textFieldWithBrowseButton
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.jetbrains.php.rector.RectorBundle

import java.io.File
import javax.swing.JPanel

class RectorConfigurationSettingsEditor(
    private val project: Project,
    private val options: RectorRunConfigurationOptions
) : SettingsEditor<RectorRunConfiguration>() {

    /**
     * The chooser picks a single file or folder, but several paths can also be typed here as
     * space-separated text.
     */
    private val dirToProcess = textFieldWithBrowseButton(
        project,
        RectorBundle.message("rector.dir.selector.title"),
        FileChooserDescriptorFactory.createSingleFileOrFolderDescriptor()
    ).apply {
        // When no paths are stored, the field starts at the project directory, or blank if no
        // project directory can be guessed.
        text = options.pathsToProcess.takeIf { it.isNotEmpty() }?.joinToString(" ")
            ?: project.guessProjectDir()?.path ?: ""
    }

    private val rectorConfigPath = textFieldWithBrowseButton(
        project,
        RectorBundle.message("rector.config.selector.title"),
        FileChooserDescriptorFactory.createSingleFileOrFolderDescriptor()
    ).apply {
        text = options.rectorConfigPath ?: ""
    }

    /**
     * Extra arguments are kept as one string and are not split or checked here.
     */
    private val additionalArgs = JBTextField(options.additionalOptions ?: "")
    private val mainPanel = panel {
        row(RectorBundle.message("rector.dir.to.process.field")) {
            cell(dirToProcess).horizontalAlign(HorizontalAlign.FILL)
        }
        row(RectorBundle.message("rector.config.path.field")) {
            cell(rectorConfigPath).horizontalAlign(HorizontalAlign.FILL)
        }
        row(RectorBundle.message("rector.additional.args.field")) {
            cell(additionalArgs).horizontalAlign(HorizontalAlign.FILL)
        }
        row(RectorBundle.message("rector.hardcoded.args.field")) {
            // This text is only shown to the user: the field cannot be edited or focused, and its
            // text is never written to the options.
            val hardCodedArguments = JBTextField("--output-format=json --dry-run").apply {
                isEditable = false
                isFocusable = false
            }
            cell(hardCodedArguments).horizontalAlign(HorizontalAlign.FILL)
        }
    }

    override fun resetEditorFrom(configuration: RectorRunConfiguration) {
        // An empty stored list leaves the field blank here, whereas the constructor falls back to
        // the project directory.
        dirToProcess.text = options.pathsToProcess.takeIf { it.isNotEmpty() }?.joinToString(" ") ?: ""
        rectorConfigPath.text = configuration.options.rectorConfigPath ?: ""
    }

    override fun applyEditorTo(configuration: RectorRunConfiguration) {
        // A field naming one existing file or directory is kept whole; otherwise paths are split on
        // spaces, and empty entries are dropped.
        val pathsText = dirToProcess.text.trim()
        configuration.options.pathsToProcess = when {
            pathsText.isEmpty() -> mutableListOf()
            // For example, an existing "src/My Dir" becomes one entry, while "src tests", which is
            // not an existing path, becomes ["src", "tests"].
            File(pathsText).exists() -> mutableListOf(pathsText)
            else -> pathsText.split(" ").filter { it.isNotEmpty() }.toMutableList()
        }
        configuration.options.additionalOptions = additionalArgs.text
        // The text is stored as typed, so an empty field stores an empty string rather than null.
        configuration.options.rectorConfigPath = rectorConfigPath.text
    }

    override fun createEditor(): JPanel = mainPanel
}
