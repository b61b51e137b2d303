// Stand-in for the platform's JavaScriptDebugProcess: the debug process of a JavaScript VM connection (breakpoints, pauses, stepping, blackboxing).
package com.intellij.javascript.debugger

import com.intellij.execution.ExecutionResult
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.util.PatternUtil
import com.intellij.util.Url
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.intellij.xdebugger.frame.XSuspendContext
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.StepAction
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.debugger.sourcemap.SourceMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

abstract class JavaScriptDebugProcess<C : VmConnection<*>>(session: XDebugSession,
                                                          val finder: DebuggableFileFinder,
                                                          val connection: C,
                                                          private val executionResult: ExecutionResult?) : XDebugProcess(session) {
  /** Script ranges whose code comes from library sources (skipped when stepping). */
  class ScriptRanges(val scriptId: String) {
    val ranges: MutableList<Pair<Int, Int>> = ArrayList()
  }

  /** Shows the value the last stepped-over function returned. */
  @Deprecated("the return value is always shown")
  class WatchLastMethodReturnValueAction : ToggleAction("Show Method Return Values") {
    override fun isSelected(e: AnActionEvent): Boolean = JavaScriptDebuggerSettings.getInstance().isShowReturnValue

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      JavaScriptDebuggerSettings.getInstance().isShowReturnValue = state
    }
  }

  var cssManager: CssManager? = null

  /** The debugger console, a view of its own beside the process's console (which shows what the process writes). */
  private val debuggerConsole by lazy { com.intellij.execution.impl.ConsoleViewImpl(session.project, true) }

  val consolePrinter: ConsolePrinter = ConsolePrinter { debuggerConsole }

  val lineBreakpointManager: LineBreakpointManager = LineBreakpointManager(this)

  protected var disableDoNotStepIntoLibraries: Boolean = false

  protected var patternsUpdateNeeded: Boolean = false

  protected val blackBoxedScripts: List<ScriptRanges> = CopyOnWriteArrayList()

  /** URLs of library code. */
  protected open val libraryPatterns: List<Regex> = listOf(Regex(".*/node_modules/.*"))

  private val sourceMaps = ConcurrentHashMap<String, SourceMap>()

  val vm: Vm?
    get() = connection.vm

  val mainVm: Vm?
    get() = connection.vm

  /** The VM of the current pause, otherwise the main one. */
  val activeOrMainVm: Vm?
    get() = (session.suspendContext as? JsSuspendContext)?.context?.vm ?: mainVm

  val collectVMs: List<Vm>
    get() = listOfNotNull(mainVm)

  /** Whether breakpoints are set by a regular expression over the file path (instead of by URL). */
  open val isFilePathRegexpCreator: Boolean
    get() = false

  init {
    connection.addDebugListener(object : DebugEventListener {
      override fun suspended(vm: Vm, context: SuspendContext<*>) {
        onSuspended(vm, context)
      }

      override fun resumed(vm: Vm) {
        session.sessionResumed()
      }

      override fun disconnected(vm: Vm) {
        // a process of its own ends by itself once the debugger is gone (Node.js writes its last output then): the session ends with it
        if (executionResult?.processHandler == null) session.stop()
      }

      override fun errorOccurred(errorMessage: String) {
        session.reportError(errorMessage)
      }
    })
    connection.executeOnStart { initBreakpoints() }
    connection.addStateListener { state, message ->
      if (state == VmConnection.State.CONNECTION_FAILED) {
        session.reportError(message ?: "cannot connect")
        session.stop()
      }
    }
    executionResult?.processHandler?.addProcessListener(object : ProcessListener {
      override fun processTerminated(event: ProcessEvent) {
        session.stop()
      }
    })
  }

  private fun onSuspended(vm: Vm, context: SuspendContext<*>) {
    val frame = context.topFrame
    val script = frame?.let { vm.scriptManager.getScript(it) }
    val info = if (script == null) null else getSyntheticSuspend(context, script)
    if (info === SyntheticSuspendBreakpointInfo.SKIP) return
    val suspendContext = JsSuspendContext(this, context)
    val breakpoint = info?.breakpoint
    if (breakpoint == null) {
      session.positionReached(suspendContext)
    }
    else if (!session.breakpointReached(breakpoint, null, suspendContext)) {
      resume(vm)
    }
  }

  /** Decides about a pause: SKIP to go on silently, a breakpoint that was hit, or null for a plain stop. */
  open fun getSyntheticSuspend(context: SuspendContext<*>, script: Script): SyntheticSuspendBreakpointInfo? = processBreakpointsHit(context, script)

  /** The line breakpoint at the top frame's position, if any. */
  protected fun processBreakpointsHit(context: SuspendContext<*>, script: Script): SyntheticSuspendBreakpointInfo? {
    val frame = context.topFrame ?: return null
    val file = finder.findFile(script.url, session.project) ?: return null
    return lineBreakpointManager.findBreakpoint(file, frame.line)?.let { SyntheticSuspendBreakpointInfo(it) }
  }

  /** Sets the session's breakpoints in every VM that does not have them yet. */
  fun initBreakpoints() {
    for (vm in collectVMs) {
      beforeInitBreakpoints(vm)
    }
  }

  protected open fun beforeInitBreakpoints(vm: Vm) {
    lineBreakpointManager.setAll(vm)
  }

  fun resume(vm: Vm): Promise<*> = vm.suspendContextManager.continueVm(StepAction.CONTINUE)

  open fun compareFunctions(expectedFunction: FunctionStepIntoVariant, topFrame: CallFrame, script: Script): Boolean =
    expectedFunction.functionName == topFrame.functionName

  open fun isFilesOnlyInLocalFileSystem(): Boolean = false

  open fun registerAdditionalActions(leftToolbar: DefaultActionGroup, topToolbar: DefaultActionGroup, settings: DefaultActionGroup) {
  }

  /** Turns skipping of library code on or off. */
  open fun enableBlackboxing(state: Boolean, vm: Vm) {
    disableDoNotStepIntoLibraries = !state
  }

  /** A script's source map was read; the base keeps it by the script's URL. */
  protected open fun sourceMapFound(vm: Vm, map: SourceMap, script: Script?, scriptUrl: Url?, setPromises: List<Promise<*>>?) {
    val url = script?.url ?: scriptUrl ?: return
    sourceMaps[url.toExternalForm()] = map
  }

  /** Whether the URL matches a stepping filter of the settings. */
  protected fun matchesCustomStepFilter(url: Url): Boolean {
    val text = url.trimParameters().toDecodedForm()
    return JavaScriptDebuggerSettings.getInstance().steppingFilters
      .mapNotNull { it.urlPattern }
      .any { Regex(PatternUtil.convertToRegex(it)).matches(text) }
  }

  override fun getEditorsProvider(): XDebuggerEditorsProvider = JsDebuggerEditorsProvider

  override fun getBreakpointHandlers(): Array<XBreakpointHandler<*>> = arrayOf(lineBreakpointManager.handler)

  override fun resume(context: XSuspendContext?) {
    continueVm(context, StepAction.CONTINUE)
  }

  override fun startStepOver(context: XSuspendContext?) {
    continueVm(context, StepAction.OVER)
  }

  override fun startStepInto(context: XSuspendContext?) {
    continueVm(context, StepAction.IN)
  }

  override fun startStepOut(context: XSuspendContext?) {
    continueVm(context, StepAction.OUT)
  }

  private fun continueVm(context: XSuspendContext?, stepAction: StepAction) {
    val vm = (context as? JsSuspendContext)?.context?.vm ?: activeOrMainVm ?: return
    vm.suspendContextManager.continueVm(stepAction)
  }

  override fun stop() {
    connection.detachAndClose()
    val handler = executionResult?.processHandler
    if (handler != null && !handler.isProcessTerminated) handler.destroyProcess()
  }

  override fun doGetProcessHandler(): ProcessHandler? = executionResult?.processHandler ?: super.doGetProcessHandler()

  override fun createConsole(): ExecutionConsole = executionResult?.executionConsole ?: super.createConsole()
}
