/*
 * Supplies a before-run step that starts the React Native packager, and it is offered only for
 * ReactNativeRunConfiguration runs. executeTask asks the project's ReactNativePackager to start
 * the packager. If that fails, it shows an error notification and returns false, so the launch
 * stops. If the packager was newly started, it queues
 * ReactNativePackagerBeforeRunTaskProviderExecuteTaskClosure with the process and environment.
 * configureTask opens the project-wide packager settings dialog rather than editing the task
 * object.
 */
package com.jetbrains.plugins.reactnative

import com.intellij.execution.BeforeRunTaskProvider
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.JSDebuggerUiUtil
import com.intellij.javascript.debugger.LOG
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.Key
import icons.JavaScriptLanguageIcons
import javax.swing.Icon
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

class ReactNativePackagerBeforeRunTaskProvider : BeforeRunTaskProvider<ReactNativePackagerBeforeRunTask>() {

    override fun getId(): Key<ReactNativePackagerBeforeRunTask> = ID

    override fun getName(): String = JSDebuggerBundle.message("react.native.task.bundler")

    override fun getIcon(): Icon = JavaScriptLanguageIcons.Logos.Jsx_16

    override fun createTask(runConfiguration: RunConfiguration): ReactNativePackagerBeforeRunTask? {
        // Returning null for any other configuration type keeps the task from being created for
        // it.
        return if (runConfiguration is ReactNativeRunConfiguration) {
            ReactNativePackagerBeforeRunTask()
        } else {
            null
        }
    }

    override fun executeTask(context: DataContext,
                             configuration: RunConfiguration,
                             env: ExecutionEnvironment,
                             task: ReactNativePackagerBeforeRunTask): Boolean {
        // Guards against the task being attached to an unrelated configuration: it logs an error
        // and returns false, which stops the launch.
        if (configuration !is ReactNativeRunConfiguration) {
            LOG.error("Can't apply ReactNativePackagerBeforeRunTask to ${configuration::class.java.name}")
            return false
        }
        val project = env.project
        val runner = ReactNativePackager.getInstance(project)
        val packagerState = runner.startPackager(configuration)
        // A null state means the packager could not be started, so the user is told which task and
        // configuration failed.
        if (packagerState == null) {
            JSDebuggerUiUtil.NOTIFICATION_GROUP.createNotification(
                    JSDebuggerBundle.message("react.native.task.error", name, configuration.name),
                    MessageType.ERROR
            ).notify(env.project)
            return false
        }
        val process = packagerState.process
        // An already running packager is reused as it is, so the closure is queued only for a
        // fresh start. ApplicationManager.invokeLater runs it later on the UI thread, and this
        // method returns true without waiting for it.
        if (!packagerState.alreadyStarted) {
            ApplicationManager.getApplication().invokeLater(ReactNativePackagerBeforeRunTaskProviderExecuteTaskClosure(process, env))
        }
        return true
    }

    override fun isConfigurable(): Boolean = true

    override fun configureTask(context: DataContext,
                               configuration: RunConfiguration,
                               task: ReactNativePackagerBeforeRunTask): Promise<Boolean> {
        val project = configuration.project
        ReactNativePackagerConfigurationEditor(project).show()
        // The settings live in ReactNativePackagerConfiguration and are saved by the dialog's OK
        // action, so the task itself is reported unchanged whatever the user does.
        return Promises.resolvedPromise(false)
    }

    companion object {
        /**
         * The same key is returned by getId, and internal visibility lets other code in this
         * module refer to the task type.
         */
        internal val ID = Key.create<ReactNativePackagerBeforeRunTask>("ReactNativePackager")
    }
}
