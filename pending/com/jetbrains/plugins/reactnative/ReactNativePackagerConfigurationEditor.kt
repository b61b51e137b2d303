/*
 * Shows a modal dialog that edits the project's ReactNativePackagerConfiguration. It covers how
 * the packager is launched (an npm script or a react-native package), extra arguments, the Node
 * interpreter, the working directory and environment variables. createCenterPanel builds the form
 * and loads the stored values. doValidateAll checks the interpreter and the field that belongs to
 * the chosen runner. doOKAction writes every field back. The runner mode has no stored flag of its
 * own: an empty script list is read as BUILT_IN and a non-empty one as NPM.
 */
package com.jetbrains.plugins.reactnative

import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.javascript.debugger.JSDebuggerBundle.message
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.lang.javascript.buildTools.npm.rc.NpmRunConfigurationEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.ui.RawCommandLineEditor
import com.intellij.util.execution.ParametersListUtil
import java.awt.GridBagLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class ReactNativePackagerConfigurationEditor(private val project: Project) : DialogWrapper(project) {
    private val packagerRunnerPanel = JPanel(GridBagLayout())
    /**
     * The selected PackagerRunner decides which fields are visible, which field is validated and
     * whether any scripts are saved.
     */
    private val packagerRunnerModel = createRadioButtonGroup(PackagerRunner::class.java, packagerRunnerPanel)
    private val packagerScriptSelectorLabel = JLabel(message("react.native.packager.config.script"))
    /**
     * The lambda reads workingDirField only when it runs, so the script list comes from
     * package.json in whatever directory is currently typed. This works even though that field is
     * declared further down.
     */
    private val packagerScriptSelector = NpmRunConfigurationEditor.createRunScriptsField(project) {
        FileUtil.join(workingDirField.text, "package.json")
    }
    private val nodeInterpreterField = NodeJsInterpreterField(project, false)

    private val reactNativeFieldLabel = JLabel(message("react.native.packager.config.package"))
    private val reactNativeField = nodeInterpreterField.createReactNativePackageField()

    private val packagerArgumentsField = RawCommandLineEditor()
    private val workingDirField = TextFieldWithBrowseButton()
    private val envVarsComponent = EnvironmentVariablesTextFieldWithBrowseButton()

    /**
     * init() must come after all the property initializers, because DialogWrapper builds the
     * center panel from these fields. Kotlin runs initializers and init blocks in textual order,
     * so placing this block after the fields guarantees they exist.
     */
    init {
        init()
        title = message("react.native.packager.config.title")
    }

    /**
     * This key is where the dialog's size and position are remembered between openings.
     */
    override fun getDimensionServiceKey(): String {
        return "#com.jetbrains.plugins.reactnative.ReactNativePackagerConfigurationEditor"
    }

    /**
     * NPM shows only the script selector and its label; BUILT_IN shows only the react-native
     * package field and its label.
     */
    private fun updatePackagerRunnerVisibility() {
        val npm = packagerRunnerModel.selected == PackagerRunner.NPM
        packagerScriptSelector.isVisible = npm
        packagerScriptSelectorLabel.isVisible = npm
        reactNativeField.isVisible = !npm
        reactNativeFieldLabel.isVisible = !npm
    }

    override fun createCenterPanel(): JComponent? {
        packagerScriptSelectorLabel.labelFor = packagerScriptSelector
        packagerRunnerModel.addActionListener { updatePackagerRunnerVisibility() }

        val builder = ReactNativePackagerConfigurationEditorCreateCenterPanelFormBuilderClosure()
                .addLabeledComponent(message("react.native.packager.config.command"), packagerRunnerPanel)
                .addLabeledComponent(packagerScriptSelectorLabel, packagerScriptSelector)
                .addLabeledComponent(reactNativeFieldLabel, reactNativeField)
                .addLabeledComponent(message("react.native.config.arguments"), packagerArgumentsField)
                .addLabeledComponent(message("react.native.config.interpreter"), nodeInterpreterField, 12)
                .addLabeledComponent(message("react.native.config.directory"), workingDirField)
                .addLabeledComponent(message("react.native.config.env"), envVarsComponent)

        val packagerConfiguration = ReactNativePackagerConfiguration.getInstance(project)
        val scripts = packagerConfiguration.scripts
        // For example, stored scripts ["start"] select NPM and show "start" in the selector, while
        // an empty list selects BUILT_IN and leaves the selector blank.
        if (scripts.isEmpty()) {
            packagerRunnerModel.selected = PackagerRunner.BUILT_IN
        } else {
            packagerRunnerModel.selected = PackagerRunner.NPM
            packagerScriptSelector.setTextAndAddToHistory(ParametersListUtil.join(scripts))
        }
        packagerArgumentsField.text = packagerConfiguration.arguments
        packagerConfiguration.reactNativePackage?.let {
            reactNativeField.setSelected(it)
        }

        nodeInterpreterField.interpreterRef = packagerConfiguration.nodeInterpreter
        // The stored directory is resolved through findEffectiveWorkingDirectory with the project
        // before it is displayed.
        workingDirField.text = findEffectiveWorkingDirectory(packagerConfiguration.workingDirectory, project)
        envVarsComponent.data = packagerConfiguration.envData
        // Applied once here for the loaded selection, so the form opens in a consistent state
        // before any click reaches the listener.
        updatePackagerRunnerVisibility()
        return builder.panel
    }

    override fun doOKAction() {
        // For example, the text "start --reset" is parsed into ["start", "--reset"]. BUILT_IN
        // saves an empty list, which is exactly what createCenterPanel later reads back as
        // BUILT_IN.
        val args = if (packagerRunnerModel.selected == PackagerRunner.NPM) {
            ParametersListUtil.parse(packagerScriptSelector.text)
        } else {
            emptyList<String>()
        }
        val packagerConfiguration = ReactNativePackagerConfiguration.getInstance(project)

        with (packagerConfiguration){
            // Copied into a new ArrayList, so the configuration holds its own mutable list rather
            // than the parse result.
            scripts = ArrayList(args)
            arguments = packagerArgumentsField.text
            nodeInterpreter = nodeInterpreterField.interpreterRef
            reactNativePackage = reactNativeField.selected
            workingDirectory = workingDirField.text
            envData = envVarsComponent.data
        }
        // All values are written before super closes the dialog with the OK result.
        super.doOKAction()
    }

    /**
     * Interpreter errors and runner-field errors are collected separately, so the list can hold
     * zero, one or two entries. An empty list lets the OK action proceed.
     */
    override fun doValidateAll() : MutableList<ValidationInfo> {
        val result = ArrayList<ValidationInfo>()
        try {
            NodeJsLocalInterpreter.checkForRunConfiguration(nodeInterpreterField.interpreter)
        } catch (e: RuntimeConfigurationException) {
            result.add(ValidationInfo(e.localizedMessage, nodeInterpreterField))
        }

        var err: String? = null
        // comp records which field to highlight, so an error points at the script selector or the
        // package field to match the selected runner.
        val comp: JComponent
        if (packagerRunnerModel.selected == PackagerRunner.BUILT_IN) {
            comp = reactNativeField
            val pkg = reactNativeField.selected
            val path = pkg.systemDependentPath
            // An empty system-dependent path is treated as no react-native package chosen.
            if (path.isEmpty()) {
                err = message("react.native.packager.config.validation.react")
            }
        } else {
            comp = packagerScriptSelector
            if (packagerScriptSelector.text.isEmpty())
                err = message("react.native.packager.config.validation.npm")
        }

        if (err == null)
            return result
        
        result.add(ValidationInfo(err, comp))

        return result
    }

}
