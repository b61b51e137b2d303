/*
 * Builds the Swing form for editing a React Native run configuration, with two flows:
 * resetEditorFrom copies a configuration's values into the fields, and applyEditorTo writes them
 * back. The build-and-launch checkbox drives updateBuildConfigurationVisibility, which greys out
 * the platform and arguments rows and hides the interpreter, package, directory and environment
 * rows. The platform radio group feeds the completion items of the arguments field, and the
 * package field follows the interpreter field. All components are built in property initializers
 * and init before createEditor lays them out.
 */
package com.jetbrains.plugins.reactnative

import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.BrowserSelector
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField
import com.intellij.javascript.nodejs.util.NodePackageField
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextComponentAccessor
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.panel.ComponentPanelBuilder
import com.intellij.ui.PortField
import com.intellij.ui.TextFieldWithAutoCompletion
import com.intellij.ui.components.JBCheckBox
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.UIUtil

import java.awt.GridBagLayout

import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

class ReactNativeConfigurationEditor(project: Project) : SettingsEditor<ReactNativeRunConfiguration>() {

  private val buildAndLaunch = JBCheckBox(JSDebuggerBundle.message("react.native.config.launch"))
  private val isHermesEngineEnabled = JBCheckBox(JSDebuggerBundle.message("react.native.config.hermes"))

  private val platformLabel = JLabel(JSDebuggerBundle.message("react.native.config.platform"))
  private val platformPanel = JPanel(GridBagLayout())
  /**
   * Kotlin runs property initializers in declaration order, so platformPanel must be declared
   * above this line: the helper adds one radio button per platform constant to it and casts its
   * layout to GridBagLayout.
   */
  private val platformModel = createRadioButtonGroup(ReactNativePlatform::class.java, platformPanel)

  private val runArgumentsLabel = JLabel(JSDebuggerBundle.message("react.native.config.arguments"))
  private val runArgumentsField: TextFieldWithCompletion

  private val browserSelectorLabel: JLabel
  private val browserSelector: BrowserSelector

  private val debugHostLabel: JLabel
  private val debugHost: JTextField
  private val debugPortLabel: JLabel
  private val debugPort: PortField

  private val reactNativeFieldLabel = JLabel(JSDebuggerBundle.message("react.native.config.package"))
  private val reactNativeField: NodePackageField
  private val nodeInterpreterFieldLabel = JLabel(JSDebuggerBundle.message("react.native.config.interpreter"))
  /**
   * Built before init runs because the package field created there is bound to this interpreter
   * field.
   */
  private val nodeInterpreterField = NodeJsInterpreterField(project, false)
  private val workingDirFieldLabel = JLabel(JSDebuggerBundle.message("react.native.config.directory"))
  private val workingDirField = TextFieldWithBrowseButton()
  private val envVarsComponentLabel = JLabel(JSDebuggerBundle.message("react.native.config.env"))
  private val envVarsComponent = EnvironmentVariablesTextFieldWithBrowseButton()

  init {
    // The package field reads its interpreter from nodeInterpreterField, so package lookups follow
    // the interpreter the user picks.
    reactNativeField = createReactNativePackageField(nodeInterpreterField)

    val descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor()
    // The browse dialog and the typed-path completion on the next line share one single-folder
    // descriptor, so both accept only one directory.
    workingDirField.addBrowseFolderListener(null, null, project, descriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT)
    FileChooserFactory.getInstance().installFileCompletion(workingDirField.textField, descriptor, false, workingDirField)

    // Each toggle of the checkbox re-applies which launch-related rows are enabled or shown.
    buildAndLaunch.addChangeListener { updateBuildConfigurationVisibility() }
    // Completion starts with the first platform's arguments; the listener two lines below replaces
    // them when the user picks another platform.
    val provider = TextFieldWithAutoCompletion.StringsCompletionProvider(ReactNativePlatform.values()[0].possibleArguments, null)
    runArgumentsField = TextFieldWithCompletion(project, provider, "", true, false, false)
    platformModel.addActionListener { provider.setItems(platformModel.selected.possibleArguments) }

    // Only Chrome-family browsers are offered in the selector.
    browserSelector = BrowserSelector { it.family == BrowserFamily.CHROME }
    browserSelectorLabel = JLabel(JSDebuggerBundle.message("react.native.config.browser")).apply {
      labelFor = browserSelector.mainComponent
    }

    debugHost = JTextField()
    debugHostLabel = JLabel(JSDebuggerBundle.message("react.native.config.debug.host")).apply { labelFor = debugHost }

    debugPort = PortField()
    debugPortLabel = JLabel(JSDebuggerBundle.message("react.native.config.debug.port")).apply { labelFor = debugPort }

    // The checkbox starts unchecked, so this first call greys out or hides the launch rows until a
    // configuration is loaded.
    updateBuildConfigurationVisibility()
  }

  /**
   * The interpreter is set first because the package fallback below searches with
   * nodeInterpreterField.interpreter. With no stored package, the detected CLI package is
   * preferred over the plain react-native one. If neither is found, the package field keeps its
   * current value.
   */
  override fun resetEditorFrom(s: ReactNativeRunConfiguration) {
    nodeInterpreterField.interpreterRef = s.nodePath
    s.reactNativePackage?.let {
      reactNativeField.selected = it
    } ?: s.project.findReactNativePackage(nodeInterpreterField.interpreter)?.let { reactNativeField.selected = it }
    workingDirField.text = s.effectiveWorkingDirectory
    buildAndLaunch.isSelected = s.buildAndLaunch
    isHermesEngineEnabled.isSelected = s.isHermesEngine
    platformModel.selected = s.platform
    runArgumentsField.text = s.runArguments
    envVarsComponent.data = s.envData
    browserSelector.selected = s.browser
    debugHost.text = s.packagerHost
    debugPort.number = s.packagerPort

    // Refreshes the rows after loading so they match the loaded buildAndLaunch value.
    updateBuildConfigurationVisibility()
  }

  /**
   * Every field is written back, including rows hidden while build-and-launch is off, so their
   * values are kept.
   */
  override fun applyEditorTo(s: ReactNativeRunConfiguration) {
    s.reactNativePackage = reactNativeField.selected
    s.nodePath = nodeInterpreterField.interpreterRef
    // An empty value is stored when the directory matches the detected one
    s.workingDirectory = if (workingDirField.text == s.findWorkingDirectory()) "" else workingDirField.text
    s.buildAndLaunch = buildAndLaunch.isSelected
    s.isHermesEngine = isHermesEngineEnabled.isSelected
    s.platform = platformModel.selected
    s.runArguments = runArgumentsField.text
    s.envData = envVarsComponent.data
    // Stored as a browser id, while resetEditorFrom reads the browser back through s.browser.
    s.browserId = browserSelector.selectedBrowserId
    s.packagerHost = debugHost.text
    s.packagerPort = debugPort.number
  }

  /**
   * Platform and argument rows stay visible but are disabled; interpreter, package, directory and
   * environment rows are hidden. Hermes, browser, host and port rows are never changed here.
   */
  private fun updateBuildConfigurationVisibility() {
    val launch = buildAndLaunch.isSelected
    // Disables or enables each radio button in the platform panel one by one.
    platformPanel.components.forEach({it.isEnabled = launch})
    platformLabel.isEnabled = launch
    runArgumentsField.isEnabled = launch
    runArgumentsLabel.isEnabled = launch
    reactNativeFieldLabel.isVisible = launch
    reactNativeField.isVisible = launch
    nodeInterpreterFieldLabel.isVisible = launch
    nodeInterpreterField.isVisible = launch
    workingDirFieldLabel.isVisible = launch
    workingDirField.isVisible = launch
    envVarsComponentLabel.isVisible = launch
    envVarsComponent.isVisible = launch
  }

  /**
   * The left indent is set to the checkbox's text offset so the platform and arguments rows line
   * up under the checkbox label, then reset to 0. The 24 values add top spacing before the Hermes
   * row and the interpreter group.
   */
  override fun createEditor(): JComponent {
    return FormBuilder.createFormBuilder()
      .addComponent(ComponentPanelBuilder(buildAndLaunch).withComment(JSDebuggerBundle.message("react.native.config.launch.description")).createPanel())
      .setFormLeftIndent(UIUtil.getCheckBoxTextHorizontalOffset(buildAndLaunch))
      .addLabeledComponent(platformLabel, platformPanel)
      .addLabeledComponent(runArgumentsLabel, runArgumentsField)
      .setFormLeftIndent(0)
      .addComponent(isHermesEngineEnabled, 24)
      .addLabeledComponent(browserSelectorLabel, browserSelector.mainComponent)
      .addLabeledComponent(debugHostLabel, debugHost)
      .addLabeledComponent(debugPortLabel, debugPort)
      .addLabeledComponent(nodeInterpreterFieldLabel, nodeInterpreterField, 24)
      .addLabeledComponent(reactNativeFieldLabel, reactNativeField)
      .addLabeledComponent(workingDirFieldLabel, workingDirField)
      .addLabeledComponent(envVarsComponentLabel, envVarsComponent).panel
  }

}
