/*
 * Registers the Gateway launcher as the handler for the jetbrains-gateway URL scheme on Linux
 * desktops. install first writes a per-user .desktop entry under ~/.local/share/applications that
 * runs gateway.sh from the bin directory with the URL as its argument. It then runs xdg-mime to
 * make that entry the default for the scheme, echoing the command and its output to stdout.
 * Entries already in the file are read back and merged, with this code's keys taking priority.
 */
package com.jetbrains.gateway.protocolHandlers

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandlerFactory
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.io.NioFiles
import java.io.File

object LinuxProtocolHandler {

  fun install() {
    writeDesktopFile()
    val commandLine = GeneralCommandLine("xdg-mime")
      .addParameters("default", "jetbrains-gateway.desktop", "x-scheme-handler/jetbrains-gateway")
    println(commandLine)
    val processHandler = ProcessHandlerFactory.getInstance().createProcessHandler(commandLine)
    processHandler.addProcessListener(object : ProcessAdapter() {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        val text = event.text
        println(text)
      }
    })
    processHandler.startNotify()
    // Waits up to 10000 ms for xdg-mime to finish before install returns.
    processHandler.waitFor(10000)
  }

  fun uninstall() {
  }

  private fun getInstallationPath(): String {
    return "${PathManager.getBinPath()}/gateway.sh"
  }

  private fun writeDesktopFile() {
    val desktopFile = File(System.getProperty("user.home")).resolve(".local").resolve("share").resolve("applications").resolve("jetbrains-gateway.desktop")
    println("Generating desktop file: ${desktopFile.absolutePath}")

    // The launcher replaces %u with the opened URL, and quoting the path keeps it a single
    // argument if the bin path contains spaces.
    val props = mapOf(
      "Exec" to "\"${getInstallationPath()}\" %u",
      "Version" to "1.0",
      "Type" to "Application",
      "Categories" to "Development",
      "Name" to "JetBrains Gateway",
      "StartupWMClass" to "jetbrains-ide",
      "Terminal" to "false",
      "MimeType" to "x-scheme-handler/jetbrains-gateway;",
    )

    // Keys from the existing file survive, and each key in props replaces any old value; for
    // example, an old Exec line is updated while a user-added Icon key is kept.
    val resultProps = getCurrentProperties(desktopFile).toMutableMap()
    props.forEach { (key, value) ->
      val current = resultProps[key]
      if (current == null || current != value) {
        resultProps[key] = value
      }
    }

    // Existing keys come first in their file order, followed by new keys; comments and blank lines
    // from the old file are not written back.
    val content = "[Desktop Entry]\n" + resultProps.map { "${it.key}=${it.value}" }.joinToString(separator = "\n")
    NioFiles.createDirectories(desktopFile.toPath().parent)
    desktopFile.writeText(content)

    // Set access rights
    desktopFile.setReadable(true, false)
    desktopFile.setWritable(true, true)
    desktopFile.setExecutable(true, true)
  }

  private fun getCurrentProperties(file: File): Map<String, String> {
    val result = mutableMapOf<String, String>()

    if (!file.exists()) {
      return result
    }

    file.readLines().filterNot { it.isBlank() }.forEach { line ->
      if (!line.startsWith("#") && line != "[Desktop Entry]") {
        // Limit 2 splits on the first '=' only, so 'Exec=a=b' yields key Exec and value 'a=b'.
        val split = line.split('=', limit = 2)
        if (split.size != 2) {
          // Any other non-comment line without '=', such as a second section header, stops install
          // with this exception before the file is rewritten.
          throw IllegalArgumentException("Corrupted .desktop file: ${file.absolutePath}")
        }
        result[split[0]] = split[1]
      }
    }

    return result
  }
}
