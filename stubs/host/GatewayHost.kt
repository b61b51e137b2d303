// The host example's part for the SSH connector: connects to hosts as the connector does and opens its connection panel.
package host

import com.google.gson.JsonParser
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.remote.AuthType
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.jetbrains.gateway.ssh.CachingProductsJsonWrapper
import com.jetbrains.gateway.ssh.DeployFlowUtil
import com.jetbrains.gateway.ssh.DeployTargetOS
import com.jetbrains.gateway.ssh.FileSystemItem
import com.jetbrains.gateway.ssh.GoWorkerDeployer
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.HostDeployInputs
import com.jetbrains.gateway.ssh.IdeInfo
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import com.jetbrains.gateway.ssh.SshDeployFlowUtil
import com.jetbrains.gateway.ssh.SshMultistagePanelContext
import com.jetbrains.gateway.ssh.deploy.DeployTargetInfo
import com.jetbrains.gateway.ssh.deploy.guessOs
import com.jetbrains.gateway.ssh.deploy.homeDir
import com.jetbrains.gateway.ssh.deploy.methods.DeployMethods
import com.jetbrains.gateway.ssh.deploy.methods.HostRunMethods
import com.jetbrains.gateway.ssh.dialogs.SshConnectionDialog
import com.jetbrains.gateway.ssh.util.checkSshConnection
import com.jetbrains.gateway.ssh.util.generateSshConfigName
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import java.awt.Component
import java.awt.Container
import java.awt.Window
import java.io.PrintStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration
import javax.swing.AbstractButton
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JOptionPane
import javax.swing.JTextField
import javax.swing.SwingUtilities

object GatewayHost {
  /** One host entry of the command line: user@host:port with a key file or a password. */
  data class Target(val user: String, val host: String, val port: Int, val keyFile: String?, val password: String?)

  fun parseTargets(args: List<String>): List<Target> {
    val targets = ArrayList<Target>()
    var i = 0
    while (i < args.size) {
      val spec = args[i++]
      if (spec.startsWith("--")) { i++; continue }
      val user = spec.substringBefore('@')
      val hostPort = spec.substringAfter('@')
      var key: String? = null
      var password: String? = null
      while (i + 1 < args.size && (args[i] == "--key" || args[i] == "--password")) {
        if (args[i] == "--key") key = args[i + 1] else password = args[i + 1]
        i += 2
      }
      targets += Target(user, hostPort.substringBefore(':'), hostPort.substringAfter(':', "22").toInt(), key, password)
    }
    return targets
  }

  private fun option(args: List<String>, name: String): String? = args.indexOf(name).takeIf { it >= 0 && it + 1 < args.size }?.let { args[it + 1] }

  /** The products list and backend archive of the loopback deploy, served by the JDK's HTTP server. */
  class BackendServer(backendDir: Path) : AutoCloseable {
    val productCode: String
    val buildNumber: String
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val productsUrl: String

    init {
      val info = JsonParser.parseString(Files.readString(backendDir.resolve("product-info.json"))).asJsonObject
      productCode = info.get("productCode").asString
      buildNumber = info.get("buildNumber").asString
      val version = info.get("version").asString
      val archiveName = "backend-$productCode-$buildNumber.tar.gz"
      val archive = Files.createTempDirectory("gateway-backend").resolve(archiveName)
      val tar = ProcessBuilder("tar", "-czf", archive.toString(), "-C", backendDir.toString(), ".").inheritIO().start()
      check(tar.waitFor() == 0) { "cannot pack $backendDir" }
      val products = """[{"code":"$productCode","releases":[{"build":"$buildNumber","version":"$version","type":"release",""" +
                     """"downloads":{"linux":{"link":"download/$archiveName","size":${Files.size(archive)}}}}]}]"""
      server.createContext("/products") { exchange ->
        val body = products.toByteArray()
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
      }
      server.createContext("/download/") { exchange ->
        val file = archive.resolveSibling(exchange.requestURI.path.substringAfterLast('/'))
        if (Files.isRegularFile(file)) {
          exchange.sendResponseHeaders(200, Files.size(file))
          exchange.responseBody.use { Files.copy(file, it) }
        }
        else {
          exchange.sendResponseHeaders(404, -1)
          exchange.close()
        }
      }
      server.start()
      productsUrl = "http://127.0.0.1:${server.address.port}/products"
    }

    override fun close() = server.stop(0)
  }

  private fun setDefaults() {
    System.setProperty("java.awt.headless", System.getProperty("java.awt.headless") ?: (System.getenv("DISPLAY") == null).toString())
    if (System.getProperty(GoWorkerDeployer.pluginPathSystemProperty) == null) {
      System.setProperty(GoWorkerDeployer.pluginPathSystemProperty, Path.of("stubs/gateway-plugin").toAbsolutePath().toString())
    }
  }

  fun register(target: Target): SshConfig {
    val authType = if (target.keyFile != null) AuthType.KEY_PAIR else AuthType.PASSWORD
    return SshConfigManager.getInstance(null).register(false, target.host, target.port.toString(), "", target.user, authType,
                                                       target.password, null, false, false, target.keyFile, null)
  }

  /**
   * gateway-connect [--project PATH] TARGET [--key FILE|--password PW]...: for each host entry connects over SSH, detects the
   * remote system, deploys the worker, lists the installed backends, deploys the backend from the local server if missing,
   * starts it on the project, prints the join link and checks it through a forwarded local port.
   */
  fun connect(args: List<String>, out: PrintStream): Int {
    setDefaults()
    val targets = parseTargets(args)
    if (targets.isEmpty()) {
      out.println("usage: gateway-connect [--project PATH] user@host:port [--key FILE|--password PW]...")
      return 2
    }
    BackendServer(Path.of(option(args, "--backend") ?: "stubs/gateway-backend").toAbsolutePath()).use { server ->
      System.setProperty("remotedev.products.url", server.productsUrl)
      out.println("product list: ${server.productsUrl}")
      var code = 0
      for (target in targets) {
        val config = register(target)
        out.println("== ${generateSshConfigName(target.host, target.user, target.port)} (${config.authType})")
        val status = checkSshConnection(config.copyToCredentials())
        if (!status.isSucceeded) {
          out.println("connection failed: ${status.errorMessage}")
          code = 1
          continue
        }
        try {
          runBlocking { connectOne(config, server, option(args, "--project"), out) }
        }
        catch (e: Exception) {
          out.println("failed: $e")
          code = 1
        }
      }
      return code
    }
  }

  private suspend fun connectOne(config: SshConfig, server: BackendServer, projectOption: String?, out: PrintStream) {
    val indicator: ProgressIndicator = EmptyProgressIndicator()
    val context = SshMultistagePanelContext(HostDeployInputs.WithHostInfo(config)).also { it.sshConfig = config }
    val executor = context.loggingCommandExecutor!!
    val os = executor.guessOs()
    out.println("remote system: $os")
    // the connector deploys only to Linux x86_64; on other hosts its worker still runs, so the loopback run goes on
    val accessor: HighLevelHostAccessor = if (SshDeployFlowUtil.checkRemoteOS(indicator, executor)) {
      DeployFlowUtil.checkHostAndDeployWorker(indicator, context) ?: error("worker deploy failed")
    }
    else {
      out.println("deploy gate: the connector supports Linux x86_64 hosts only; continuing with the worker for $os")
      GoWorkerDeployer.deployWithUserVisibleError(indicator, executor)?.also {
        context.deployData = (context.deployData as HostDeployInputs.WithHostInfo).upgrade(it)
      } ?: error("worker deploy failed")
    }
    val installed = accessor.getInstalledIDEs()
    out.println("installed backends: " + if (installed.isEmpty()) "none" else installed.joinToString { "${it.product.productCode}-${it.buildNumber} at ${it.pathToIde}" })
    val product = IntelliJPlatformProduct.fromProductCode(server.productCode) ?: error("unknown product ${server.productCode}")
    val present = installed.firstOrNull { it.product == product && it.buildNumber == server.buildNumber }
    val target = if (present != null) DeployTargetInfo.NoDeploy(present.pathToIde, present)
    else {
      val available = CachingProductsJsonWrapper.getInstance().getDownloadForIde(product, DeployTargetOS(DeployTargetOS.OSKind.Linux, DeployTargetOS.OSArch.X86_64), null)
                      ?: error("no ${product.productCode} download in the product list")
      out.println("deploying ${product.productCode}-${available.buildNumber} from ${available.download.link}")
      DeployTargetInfo.DeployWithDownload(URI(available.download.link), null, IdeInfo(product, available.buildNumber))
    }
    val projectPath = projectOption ?: "${executor.homeDir()}/gateway-project"
    accessor.createPathOnRemote(projectPath, FileSystemItem.Directory)
    context.deployData = (context.deployData as HostDeployInputs.WithDeployedWorker).upgrade(projectPath, target)
    val idePath = DeployMethods.deployHostToRemote(indicator, accessor, target)
    out.println("backend: $idePath")
    val realProjectPath = SshDeployFlowUtil.getRealProjectPath(accessor, projectPath)
    val hostStatus = HostRunMethods.ensureHostRunningOnProject(indicator, context.deployData as HostDeployInputs.FullySpecified,
                                                               realProjectPath, idePath, Duration.ofMinutes(1)) ?: error("backend did not start")
    val project = hostStatus.projects!!.first { it.projectPath == realProjectPath }
    out.println("backend ${hostStatus.appVersion} running on $realProjectPath (pid ${hostStatus.appPid})")
    out.println("join link: ${project.joinLink}")
    val remoteLink = URI(project.joinLink)
    val lifetime = LifetimeDefinition()
    try {
      val localPort = executor.tunnelConnector.connect(lifetime, remoteLink.port)
      out.println("forwarded join link: " + URI(remoteLink.scheme, null, "127.0.0.1", localPort, remoteLink.path, null, remoteLink.fragment))
      Socket("127.0.0.1", localPort).use { socket ->
        out.println("through the tunnel: " + socket.getInputStream().bufferedReader().readLine())
      }
    }
    finally {
      lifetime.terminate()
    }
  }

  private fun describe(component: Component, out: PrintStream, indent: String = "") {
    val text = when (component) {
      is JLabel -> if (component.text == null) "icon" else "label '${component.text}'"
      is JCheckBox -> "checkbox '${component.text}' ${if (component.isSelected) "[x]" else "[ ]"}"
      is AbstractButton -> if (component.text.isNullOrEmpty()) null else "button '${component.text}'${if (component.isEnabled) "" else " (disabled)"}"
      is JTextField -> "field '${component.text}'${if (component.isEnabled) "" else " (disabled)"}"
      is JComboBox<*> -> "picker '${component.selectedItem}' of ${component.itemCount}"
      else -> null
    }
    var childIndent = indent
    if (text != null && component.isShowing) {
      out.println("$indent$text")
      childIndent = "$indent  "
    }
    if (component is Container && component !is JComboBox<*>) component.components.forEach { describe(it, out, childIndent) }
  }

  private fun <T : Component> find(root: Component, type: Class<T>, predicate: (T) -> Boolean): T? {
    if (type.isInstance(root) && predicate(type.cast(root))) return type.cast(root)
    if (root is Container) root.components.forEach { child -> find(child, type, predicate)?.let { return it } }
    return null
  }

  /**
   * gateway-panel user@host:port [--key FILE]: opens the connection panel (under a display), fills it, presses its
   * forward button and reports how the check of the host ends.
   */
  /** gateway-welcome: the welcome frame that the registered provider makes, with its tabs and connectors, under a display. */
  fun welcome(out: PrintStream): Int {
    setDefaults()
    if (java.awt.GraphicsEnvironment.isHeadless()) {
      out.println("no display: run under Xvfb (DISPLAY)")
      return 2
    }
    SwingUtilities.invokeAndWait { com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame.showNow() }
    val frame = com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame.getInstance() ?: run {
      out.println("no welcome frame was made")
      return 1
    }
    SwingUtilities.invokeAndWait {
      out.println("welcome frame ${frame.javaClass.simpleName}:")
      describe(frame, out, "  ")
      frame.dispose()
    }
    return 0
  }

  fun panel(args: List<String>, out: PrintStream): Int {
    setDefaults()
    val target = parseTargets(args).firstOrNull() ?: run {
      out.println("usage: gateway-panel user@host:port [--key FILE]")
      return 2
    }
    if (java.awt.GraphicsEnvironment.isHeadless()) {
      out.println("no display: run under Xvfb (DISPLAY)")
      return 2
    }
    var dialog: SshConnectionDialog? = null
    SwingUtilities.invokeAndWait { dialog = SshConnectionDialog(target.host, target.user, target.port) }
    val shown = Thread { dialog!!.show() }.apply { start() }
    var window: Window? = null
    for (i in 0 until 100) {
      window = Window.getWindows().firstOrNull { it.isShowing && it is JDialog }
      if (window != null) break
      Thread.sleep(100)
    }
    if (window == null) {
      out.println("the panel did not open")
      return 1
    }
    out.println("panel '${(window as JDialog).title}':")
    SwingUtilities.invokeAndWait {
      if (target.keyFile != null) {
        find(window, JCheckBox::class.java) { true }?.let { if (!it.isSelected) it.doClick() }
        find(window, JTextField::class.java) { it.isEnabled && it.isShowing && it.text.isNullOrEmpty() }?.text = target.keyFile
      }
      describe(window, out, "  ")
    }
    // the panel's components are walked on the event thread, where the dialog changes them
    var next: AbstractButton? = null
    SwingUtilities.invokeAndWait { next = find(window, AbstractButton::class.java) { it.isShowing && it.text == com.jetbrains.gateway.GatewayBundle.message("ssh.check.and.continue") } }
    out.println("pressing '${next?.text}'")
    SwingUtilities.invokeAndWait { next?.doClick() }
    var code = 1
    for (i in 0 until 600) {
      var shownMessage: String? = null
      SwingUtilities.invokeAndWait {
        shownMessage = Window.getWindows().filter { it.isShowing && it !== window }.firstNotNullOfOrNull { w ->
          find(w, JOptionPane::class.java) { true }?.let { pane -> (w as? JDialog)?.title + ": " + pane.message }
        }
      }
      val message = shownMessage
      if (message != null) {
        out.println("message: $message")
        SwingUtilities.invokeAndWait { Window.getWindows().filter { it !== window }.forEach { it.dispose() } }
        code = if (message.contains(com.jetbrains.gateway.GatewayBundle.message("ssh.deploy.unsupported.os.error.dialog.title"))) 0 else 1
        break
      }
      if (!window.isShowing) {
        out.println("panel closed: ssh config ${dialog!!.sshConfig}")
        code = 0
        break
      }
      Thread.sleep(100)
    }
    SwingUtilities.invokeAndWait { if (window.isShowing) dialog!!.close(1) }
    shown.join(5000)
    return code
  }
}
