/*
 * Runs a local php-cgi process that answers FastCGI requests for the built-in web server. When the
 * base service needs a process, createProcessHandler finds php-cgi next to the project's
 * configured interpreter, records that path and builds a command line that binds php-cgi to a
 * loopback port. After the first successful launch, a listener is registered once; it drops the
 * running process when an interpreter change points to a different php-cgi. If php-cgi can't be
 * found, one error notification is shown, and its link opens the PHP project settings.
 */
package com.jetbrains.php.builtInWebServer

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.execution.process.OSProcessHandler
import com.intellij.notification.Notification
import com.intellij.notification.NotificationListener
import com.intellij.notification.NotificationType
import com.intellij.notification.SingletonNotificationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.PathUtil
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.config.PhpProjectConfigurable
import com.jetbrains.php.config.PhpProjectConfigurationFacade
import com.jetbrains.php.config.PhpProjectWorkspaceConfiguration
import com.jetbrains.php.config.PhpProjectWorkspaceConfigurationListener
import com.jetbrains.php.config.interpreters.PhpInterpreter
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl
import com.jetbrains.php.run.PhpExecutionUtil
import com.jetbrains.php.ui.PhpUiUtil
import com.jetbrains.php.util.pathmapper.PhpPathMapper
import icons.PhpIcons
import org.jetbrains.io.fastCgi.FastCgiService
import java.io.File
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Consumer
import javax.swing.Icon
import javax.swing.event.HyperlinkEvent

internal class PhpCgiService(project: Project) : FastCgiService(project) {
  /**
   * Path of the php-cgi last launched, or null when none is tracked; null makes interpreterChanged
   * ignore setting changes, and volatile makes the write from createProcessHandler visible to the
   * listener callback.
   */
  @Volatile
  private var currentPhpCgiPath: String? = null
  /**
   * Makes the message-bus subscription happen at most once for the life of the service, however
   * many processes are created.
   */
  private val configurationChangedListenerAdded = AtomicBoolean()
  private val notification = SingletonNotificationManager("PHP-CGI Server", NotificationType.ERROR)
  /**
   * Used by every notification here: clicking its link expires the notification and opens the PHP
   * project settings.
   */
  private val notificationListener = object : NotificationListener.Adapter() {
    override fun hyperlinkActivated(notification: Notification, e: HyperlinkEvent) {
      notification.expire()
      PhpUiUtil.editConfigurable(project, PhpProjectConfigurable(project))
    }
  }

  companion object {
    internal fun getInstance(project: Project): PhpCgiService {
      return project.service()
    }
  }

  private fun addConfigurationChangedListener() {
    // Only the first caller flips false to true; later or concurrent callers return here, so the
    // listener is never subscribed twice.
    if (!configurationChangedListenerAdded.compareAndSet(false, true)) {
      return
    }

    // The connection uses this service as its disposable, so the subscription ends when the
    // service is disposed.
    project.messageBus.connect(this)
      .subscribe(PhpProjectWorkspaceConfiguration.TOPIC,
                 object : PhpProjectWorkspaceConfigurationListener {
                   override fun interpreterChanged() {
                     val phpCgiPath: String = currentPhpCgiPath ?: return
                     // Finds php-cgi again for the new setting; the null notification keeps a
                     // settings change from showing error popups.
                     val file = getPhpCgiPath(project, null)
                     // The process is kept if the new interpreter's php-cgi has the same path; if
                     // the interpreter was removed or its php-cgi moved, the tracked path is
                     // cleared and the handler reset.
                     if (file == null || file.path != phpCgiPath) {
                       currentPhpCgiPath = null
                       processHandler.reset()
                     }
                   }
                 })
  }

  override fun createProcessHandler(project: Project, port: Int): OSProcessHandler? {
    // Returns null when there is no usable php-cgi; getPhpCgiPath has already logged and notified
    // why.
    val phpCgi: File = getPhpCgiPath(project, notification) ?: return null
    val commandLine = GeneralCommandLine()
    // Recorded before the process starts so the listener has a path to compare against.
    currentPhpCgiPath = phpCgi.path
    commandLine.setExePath(currentPhpCgiPath!!)
    addPhpIniParameters(project, commandLine)
    commandLine.addParameter("-e")
    commandLine.addParameter("-b")
    commandLine.addParameter("${InetAddress.getLoopbackAddress().hostAddress}:$port")
    val baseDir = ProjectUtil.guessProjectDir(project)
    // Uses the guessed project directory as the working directory; if no directory can be guessed,
    // none is set.
    if (baseDir != null) {
      commandLine.setWorkDirectory(PathUtil.toSystemDependentName(baseDir.path))
    }

    val handler = OSProcessHandler(commandLine)
    // Subscribed only after a handler was built, so failed lookups never add the listener.
    addConfigurationChangedListener()
    return handler
  }

  /**
   * Adds the interpreter's custom ini file with -c; nothing is added when there is no interpreter
   * or the path is null or empty.
   */
  private fun addPhpIniParameters(project: Project, commandLine: GeneralCommandLine) {
    val projectConfiguration = PhpProjectConfigurationFacade.getInstance(project).projectConfiguration
    val interpreter: PhpInterpreter? = PhpInterpretersManagerImpl.getInstance(project)
      .findInterpreter(projectConfiguration.interpreterName)
    val customIni = interpreter?.customIni

    if (StringUtil.isNotEmpty(customIni)) {
      commandLine.addParameters("-c", customIni)
    }
  }

  /**
   * Builds the path from the directory of the interpreter's php executable plus the PHP_CGI name,
   * e.g. an executable under /usr/bin gives PHP_CGI in /usr/bin. There are three failures: no
   * interpreter, a remote one, or no existing php-cgi file. Each one logs a warning, notifies only
   * when a manager is passed, and returns null.
   */
  private fun getPhpCgiPath(project: Project, notification: SingletonNotificationManager?): File? {
    val projectConfiguration = PhpProjectConfigurationFacade.getInstance(project).projectConfiguration
    val interpreterName = projectConfiguration.interpreterName
    val interpreter = PhpInterpretersManagerImpl.getInstance(project).findInterpreter(interpreterName)
    if (interpreter == null) {
      notification?.notify(PhpBundle.message("php.interpreter.not.configured.title"),
                           PhpBundle.message("php.interpreter.not.configured"),
                           project,
                           Consumer {
                             it.setSuggestionType(true)
                             it.setListener(notificationListener)
                           })
      Logger.getInstance(PhpCgiService::class.java).warn("cannot find interpreter $interpreterName")
      return null
    }

    // A remote interpreter has no local executable to launch, so it is rejected here.
    if (interpreter.isRemote) {
      notification?.notify(PhpBundle.message("php.interpreter.is.remote.title"),
                           PhpBundle.message("php.interpreter.is.remote.message"),
                           project,
                           Consumer {
                             it.setSuggestionType(true)
                             it.setListener(notificationListener)
                           })
      Logger.getInstance(PhpCgiService::class.java).warn("built-in web server does not support remote interpreters: $interpreterName")
      return null
    }

    val home = interpreter.pathToPhpExecutable
    // A missing executable path gives a null result, which goes on to the not-found notice.
    val result = if (home == null) null else File(PathUtil.getParentPath(home), PhpProjectConfigurationFacade.PHP_CGI)
    if (result != null && result.exists()) {
      return result
    }

    // Unlike the two earlier notices, this one is not marked as a suggestion.
    notification?.notify(
        PhpBundle.message("php.cgi.not.found.title", PhpProjectConfigurationFacade.PHP_CGI),
        PhpBundle.message("php.cgi.not.found"),
        project,
        Consumer { it.setListener(notificationListener) },
    )
    Logger.getInstance(PhpCgiService::class.java).warn("php-cgi not found $interpreterName")
    return null
  }

  override fun configureConsole(consoleBuilder: TextConsoleBuilder) {
    // The server console gets the PHP execution message filters, built with this project's path
    // mapper.
    consoleBuilder.filters(*PhpExecutionUtil.getConsoleMessageFilters(project, PhpPathMapper.create(project)))
  }

  override fun getConsoleToolWindowId() = "PHP-CGI Server"

  override fun getConsoleToolWindowIcon(): Icon = PhpIcons.PhpIcon
}
