/*
 * Launches a separate Gateway JVM from the running IDE. runGatewayProcess finds a usable Java home
 * and prepares config and system folders under the temp path plus a log folder per launch. It
 * copies saved options and selected key or password files, writes a disabled-plugin list and an
 * application info file built by getGatewayAppInfo, and adds class path and VM options from either
 * the installed plugin or the build output. It then starts the process with a listener that gets
 * the log folder and the success callback, and appends the launch details to launch.log.
 */
package com.jetbrains.gateway.impl

import com.intellij.configurationStore.StoreUtil
import com.intellij.execution.ShortenCommandLine
import com.intellij.execution.configurations.SimpleJavaParameters
import com.intellij.ide.BootstrapClassLoaderUtil
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.impl.ApplicationInfoImpl
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.projectRoots.JdkUtil
import com.intellij.openapi.projectRoots.SimpleJavaSdkType
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.application
import com.intellij.util.PlatformUtils
import com.intellij.util.io.exists
import com.intellij.util.io.isFile
import com.intellij.util.io.readText
import com.jetbrains.gateway.statistics.GatewayUsagesCollector
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.io.path.extension
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object GatewayStarter {
  /**
   * Extra plugin ids that stay enabled in the child next to the discovered Gateway plugins; used
   * only in production mode.
   */
  private val gatewaySupportedPluginIds = listOf(
    "intellij.terminal",
    "intellij.gateway.terminal"
  )

  // Plugins that register any of these extension points are treated as Gateway plugins.
  private val gatewayExtensionPoints = hashSetOf(
    "com.jetbrains.gatewayConnector",
    "com.jetbrains.gatewayConnectionProvider",
    "com.jetbrains.gatewayUrlHandler",
  )

  private val logger = Logger.getInstance(GatewayStarter::class.java)

  /**
   * url becomes the only program argument, and extraEnv is one name/value environment variable for
   * the child. A missing JRE, plugin folder, template or vmoptions resource throws before the
   * process starts.
   */
  fun runGatewayProcess(url: String, extraEnv: Pair<String, String>, onSuccessfulDeploy: (String) -> Unit) {
    GatewayUsagesCollector.onGtwFromStandaloneIdeStarted()

    val isInDevServerMode = java.lang.Boolean.getBoolean("idea.use.dev.build.server")
    // Running with the dev build server is handled like production mode.
    val isProductionMode = isInDevServerMode || !PluginManagerCore.isRunningFromSources()
    // java.home may point at a JRE nested in a JDK, so the parent folder is tried once; if both
    // checks fail, error() throws IllegalStateException naming the original path.
    var javaHome = File(System.getProperty("java.home"))
    if (!JdkUtil.checkForJre(javaHome.toPath())) {
      javaHome = javaHome.parentFile
      if (!JdkUtil.checkForJre(javaHome.toPath())) {
        error("Invalid Java home ${System.getProperty("java.home")}")
      }
    }

    val javaParameters = SimpleJavaParameters()
    val sdkType = SimpleJavaSdkType()
    val jdk = sdkType.createJdk("", javaHome.path)

    // Config and system folders have fixed names under the temp path, so they are reused across
    // launches, while each launch gets a new log folder.
    val rootTempDir = File(PathManager.getTempPath(), "JetBrainsGateway")
    rootTempDir.mkdirs()

    val configDir = File(rootTempDir, "config")
    configDir.mkdirs()

    val systemDir = File(rootTempDir, "system")
    systemDir.mkdirs()

    val logDir = File(File(PathManager.getLogPath(), "gateway"), getCurrentTimeString())
    logDir.mkdirs()

    // Settings are forced to disk first, so the options copy below reflects the current in-memory
    // state.
    StoreUtil.saveSettings(application as ComponentManager, forceSavingAllSettings = true)

    val currentOptionsDir = File(PathManager.getOptionsPath())
    if (currentOptionsDir.isDirectory) {
      FileUtil.copyDir(currentOptionsDir, File(configDir, "options"))
    }

    val currentConfigPath = File(PathManager.getConfigPath())
    if (currentConfigPath.isDirectory) {
      // listFiles can return null on an I/O error, which is treated as an empty folder. The name
      // test ignores case, so "x.KDBX" is copied and "x.xml" is skipped.
      for (configFile in (currentConfigPath.listFiles() ?: emptyArray())) {
        if (!(configFile.name.endsWith("key", true) || configFile.name.endsWith("kdbx", true) || configFile.name.endsWith("pwd", true))) {
          continue
        }
        val target = configDir.resolve(configFile.name)
        try {
          logger.info("Copy \"$configFile\" -> \"$target\"")
          // With overwrite = false, copyTo throws if the file is left from an earlier launch; the
          // catch only logs it, so one failed file does not stop the launch.
          configFile.copyTo(target, overwrite = false)
        }
        catch (ex: Exception) {
          logger.warn(ex)
        }
      }
    }

    if (isProductionMode) {
      // Keeps modules that register any extension under gatewayExtensionPoints. The id
      // com.jetbrains.gateway is left out here, so it ends up in the disabled list like every
      // other plugin not matched.
      val nodes = PluginManagerCore.getPluginSet().moduleGraph.nodes
      val extensionNodes = nodes.filter {
        it.epNameToExtensions?.isNotEmpty() == true && it.epNameToExtensions?.entries?.any { ep -> gatewayExtensionPoints.contains(ep.key) } == true
      }
      val gatewayPlugins = extensionNodes
        .filter { it.pluginId.idString != "com.jetbrains.gateway" }
        .map { it.pluginId.idString }
        .toHashSet()
      gatewayPlugins.addAll(gatewaySupportedPluginIds)

      val disabledPlugins = mutableListOf<String>()
      for (plugin in PluginManagerCore.getPlugins()) {
        if (!gatewayPlugins.contains(plugin.pluginId.idString)) {
          disabledPlugins.add(plugin.pluginId.idString)
        }
      }

      // One id per line, rewritten on each launch; an empty list gives an empty file.
      configDir.resolve("disabled_plugins.txt").writeText(disabledPlugins.joinToString("\n"))
    }

    // The child reuses the host product class path, minus any entry named intellij.gateway.plugin
    // (ignoring case).
    for (file in BootstrapClassLoaderUtil.getProductClassPath()) {
      if (file.name.equals("intellij.gateway.plugin", ignoreCase = true)) continue
      javaParameters.classPath.add(file.toFile())
    }

    // Regenerated on every launch; the same text is also copied into launch.log at the end.
    val gatewayAppInfoPath = configDir.resolve("info.xml")
    val gatewayAppInfo = getGatewayAppInfo()
    gatewayAppInfoPath.writeText(gatewayAppInfo)
    javaParameters.vmParametersList.defineProperty("idea.application.info.value", gatewayAppInfoPath.path)

    if (isProductionMode) {
      // In production the Gateway code comes from the installed plugin's folder, and a missing
      // plugin or folder throws here.
      val plugin = PluginManagerCore.getPlugin(PluginId.findId("com.jetbrains.gateway")) ?: throw Exception("Can not start gateway: plugin com.jetbrains.gateway is not found.")

      val gatewayStandaloneDirectory = plugin.pluginPath.resolve("lib").resolve("gateway-standalone")
      if (!gatewayStandaloneDirectory.exists()) {
        throw Exception("Can not start gateway: directory \"$gatewayStandaloneDirectory\" is not found in plugin com.jetbrains.gateway.")
      }

      val additionalClassPath = mutableListOf<String>()
      // Only regular files ending in .jar (any case) directly in the folder are used, and
      // subfolders are not searched. Each jar goes on the class path and into
      // idea.additional.classpath joined by the platform separator, e.g. "a.jar:b.jar" on Unix.
      for (standaloneFile in gatewayStandaloneDirectory.listDirectoryEntries()) {
        if (standaloneFile.isFile() && standaloneFile.extension.equals("jar", ignoreCase = true)) {
          javaParameters.classPath.add(standaloneFile.toFile())
          additionalClassPath.add(standaloneFile.toString())
        }
      }

      javaParameters.vmParametersList.defineProperty("com.jetbrains.gateway.plugin.path.for.remote.dev.workers", plugin.pluginPath.toAbsolutePath().toString())
      javaParameters.vmParametersList.defineProperty("idea.additional.classpath", additionalClassPath.joinToString(File.pathSeparator))

      val vmOptionsPath = plugin.pluginPath.resolve("resources").resolve("gateway.vmoptions")
      if (!vmOptionsPath.exists()) {
        throw Exception("Can not start gateway: resource \"$vmOptionsPath\" is not found in plugin com.jetbrains.gateway.")
      }

      logger.info("Use vmOptions: $vmOptionsPath")

      // The vmoptions are appended after any VM properties already defined above.
      addDefaultVmOptions(javaParameters, vmOptionsPath.readText())
    } else {
      // When running from sources, the intellij.gateway module output beside this class's output
      // root is used. The !! throws NullPointerException if that location cannot be found.
      val jarForClass = PathManager.getJarForClass(GatewayStarter::class.java)!!
      val root = jarForClass.parent
      val modulePath = root.resolve("intellij.gateway")
      if (!modulePath.exists()) {
        throw Exception("Can not find \"intellij.gateway\" in \"$root\", try rebuild whole project and restart IDE.")
      }

      javaParameters.classPath.add(modulePath.toFile())

      val vmOptionsPath = GatewayStarter::class.java.getResource("/gateway.vmoptions")
        ?: throw Exception("Can not find \"gateway.vmoptions\" in resources, try rebuild whole project and restart IDE.")

      logger.info("Use vmOptions from resources")

      addDefaultVmOptions(javaParameters, vmOptionsPath.readBytes().toString(Charsets.UTF_8))
    }
    javaParameters.jdk = jdk

    javaParameters.mainClass = "com.intellij.idea.Main"
    // ARGS_FILE passes the long class path through an argument file instead of the raw command
    // line.
    javaParameters.setShortenCommandLine(ShortenCommandLine.ARGS_FILE, null)

    javaParameters.vmParametersList.defineProperty("idea.platform.prefix", "Gateway")
    javaParameters.vmParametersList.defineProperty("idea.parent.product", PlatformUtils.getPlatformPrefix())

    javaParameters.vmParametersList.defineProperty("idea.config.path", configDir.path)
    javaParameters.vmParametersList.defineProperty("idea.system.path", systemDir.path)
    javaParameters.vmParametersList.defineProperty("idea.log.path", logDir.path)
    // The internal flag is set only when running from sources without the dev build server.
    if (!isProductionMode) {
      javaParameters.vmParametersList.defineProperty("idea.is.internal", true.toString())
    }
    javaParameters.vmParametersList.defineProperty("ide.mac.transparentTitleBarAppearance", false.toString())

    val licensePropertyName = "eap.require.license"
    val licenseProperty = System.getProperty(licensePropertyName)
    if (licenseProperty != null && licenseProperty.isNotEmpty()) {
      // Pass the property to the Gateway process only if it is set for this process.
      javaParameters.vmParametersList.defineProperty(licensePropertyName, licenseProperty)
    }

    javaParameters.programParametersList.add(url)
    javaParameters.addEnv(extraEnv.first, extraEnv.second)

    logger.info("Start Gateway process, log directory: $logDir")
    // The process is created and started before launch.log is written, so the log is filled after
    // the child is already running.
    val processHandler = javaParameters.createOSProcessHandler()
    processHandler.addProcessListener(GatewayStarterProcessOutputListener(logDir, onSuccessfulDeploy))
    processHandler.startNotify()

    // Write the command line, class path and application info to launch.log.
    val launchLogFile = logDir.resolve("launch.log")
    // appendText adds to an existing file; launches within the same second share a log folder and
    // so append to one launch.log.
    launchLogFile.appendText(processHandler.commandLine)
    launchLogFile.appendText("\n")
    launchLogFile.appendText("\nClassPath:")
    for (path in javaParameters.classPath.pathList) {
      launchLogFile.appendText("\n$path")
    }
    launchLogFile.appendText("\n")
    launchLogFile.appendText("\nApplicationInfo:")
    launchLogFile.appendText("\n")
    launchLogFile.appendText(gatewayAppInfo)
  }

  /**
   * Reads the template.xml resource and replaces each placeholder with the host's version data.
   * replace substitutes every occurrence, and __EAP__ becomes the literal "true" or "false". A
   * missing template throws.
   */
  private fun getGatewayAppInfo(): String {
    val appInfo = ApplicationInfoImpl.getShadowInstance()
    val gatewayAppInfoResource = GatewayStarter::class.java.getResource("/template.xml") ?: throw Exception("Can not start gateway: template.xml is not found in plugin com.jetbrains.gateway.")
    val gatewayAppInfoTemplate = gatewayAppInfoResource.readBytes().toString(Charsets.UTF_8)
    return gatewayAppInfoTemplate
      .replace("__MAJOR__", appInfo.majorVersion)
      .replace("__MINOR__", appInfo.minorVersion)
      .replace("__EAP__", if (appInfo.isEAP) "true" else "false")
      .replace("__BUILD__", appInfo.build.asStringWithoutProductCode())
      .replace("__BUILTIN_PLUGINS_URL__", appInfo.pluginManagerUrl)
  }

  /**
   * Each non-blank line of the vmoptions text becomes one VM parameter as is, without trimming;
   * empty or whitespace-only lines are dropped.
   */
  private fun addDefaultVmOptions(javaParameters: SimpleJavaParameters, options: String) {
    for (option in options.lines()) {
      if (option.isBlank()) continue

      javaParameters.vmParametersList.add(option)
    }
  }

  /**
   * Uses local time with one-second resolution, e.g. the folder name has the form yyyyMMdd-HHmmss,
   * so two launches in the same second map to the same log folder.
   */
  private fun getCurrentTimeString() : String {
    val formatter = SimpleDateFormat("yyyyMMdd-HHmmss")
    return formatter.format(Date())
  }
}
