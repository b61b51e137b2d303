/*
 * Compares the PHP extensions an interpreter reports as loaded with those the project configures,
 * and writes the differences into the settings form. Core-category extensions are dropped from
 * both sides first. Extensions that are loaded but configured off become enabled, and configured
 * ones the interpreter lacks become disabled. A balloon above the anchor component then reports
 * the enabled and disabled counts, or that nothing changed.
 */
package com.jetbrains.php.config.library

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.config.PhpExtensionsManager
import com.jetbrains.php.config.PhpProjectConfigurableForm
import com.jetbrains.php.config.PhpRuntimeConfiguration
import com.jetbrains.php.config.phpInfo.PhpInfo
import java.awt.Component
import java.awt.Point

fun detectAndApply(
  project: Project,
  configurable: PhpProjectConfigurableForm,
  phpInfo: PhpInfo,
  balloonAnchor: Component,
) {
  val loaded = getLoadedExtensions(phpInfo)
  val configured = getConfiguredExtensions(project)

  val modifications = mutableMapOf<String, Boolean>()
  // Each diff entry pairs the loaded value (first) with the configured value (second), with null
  // on the side that lacks the key.
  for ((key, value) in ContainerUtil.diff(loaded, configured)) {
    // Loaded values are always true, so both sides present means the extension is configured
    // false; for example, extension a, loaded but configured false, becomes true.
    if (value.first != null && value.second != null)
      modifications[key] = true

    //enabled in the configuration but not loaded by the interpreter
    if (value.first == null && value.second!!)
      modifications[key] = false
  }

  if (modifications.isNotEmpty()) {
    // Right-hand entries win, so configured {a=false, b=true} plus modifications {a=true} gives
    // {a=true, b=true}.
    configurable.extensions = configured + modifications

    // For example, {a=true, b=false, c=true} gives 2 enabled and 1 disabled.
    val enabled = modifications.values.count { it }
    val disabled = modifications.size - enabled

    showBalloon(
      PhpBundle.message("popup.content.enabled.disabled.extensions", enabled, disabled),
      balloonAnchor, project)
  }
  else {
    showBalloon(
      PhpBundle.message("popup.content.configuration.remains.unchanged"),
      balloonAnchor, project)
  }
}

private fun getLoadedExtensions(phpInfo: PhpInfo): Map<String, Boolean> {
  val extToCategory = PhpProjectConfigurableForm.getExtensionToCategory()
  return phpInfo.loadedExtensions
    .filter { extToCategory[it] != PhpExtensionsManager.ExtensionCategory.CORE }
    .associateWith { true }
}

private fun getConfiguredExtensions(project: Project): Map<String, Boolean> {
  val extToCategory = PhpProjectConfigurableForm.getExtensionToCategory()
  val ext = PhpRuntimeConfiguration.getInstance(project).extensions
  // Library root file names serve as the configured extension names, each true unless the runtime
  // configuration holds a value for it.
  return PhpRuntimeLibraryRootsProvider.getLibraryRootsBeforeFiltering(project)
    .map(VirtualFile::getName)
    .filter { extToCategory[it] != PhpExtensionsManager.ExtensionCategory.CORE }
    .associateWith { ext[it] ?: true }
}

private fun showBalloon(@NlsContexts.PopupContent message: String, anchor: Component, project: Project) {
  val type = MessageType.INFO
  val balloonBuilder = JBPopupFactory.getInstance().createHtmlTextBalloonBuilder(
    message, type.defaultIcon, type.popupBackground, null)

  balloonBuilder.setFadeoutTime(3_000)

  val balloon = balloonBuilder.createBalloon()

  val point: RelativePoint = RelativePoint(anchor, Point(0, 0))
  val phpRuntimeConfiguration = PhpRuntimeConfiguration.getInstance(project)
  // Ties the balloon's disposal to the project's runtime configuration.
  Disposer.register(phpRuntimeConfiguration, balloon)
  balloon.show(point, Balloon.Position.above)
}
