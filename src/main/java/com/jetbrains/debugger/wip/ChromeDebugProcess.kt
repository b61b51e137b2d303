/*
 * Drives a JavaScript debug session over WIP (Chrome protocol) VMs, including Node ones. The
 * constructor wires connection start, page navigation and session muting to methods here.
 * `onStart` then routes console, log and exception events to the console and sets the async stack
 * depth. Breakpoint setup pushes the muted state, blackboxing and any break-on-first-statement to
 * each VM. `sourceMapFound` turns source maps into per-script blackboxed ranges in
 * `blackBoxedScripts` and sets `patternsUpdateNeeded`, which `setBlackboxing` and
 * `clearBlackboxing` read and reset when they send those ranges.
 */
package com.jetbrains.debugger.wip

import com.intellij.execution.ExecutionResult
import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.javascript.debugger.FunctionStepIntoVariant
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.JavaScriptDebugProcess.ScriptRanges
import com.intellij.javascript.debugger.JavaScriptDebugProcess.WatchLastMethodReturnValueAction
import com.intellij.javascript.debugger.SyntheticSuspendBreakpointInfo
import com.intellij.javascript.debugger.V8ValueMarkerProvider
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration
import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings
import com.intellij.openapi.actionSystem.Constraints
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.PatternUtil
import com.intellij.util.Url
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import java.util.WeakHashMap
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.wip.NodeWipVm
import org.jetbrains.wip.WipCallFrame
import org.jetbrains.wip.WipFunction
import org.jetbrains.wip.WipScript
import org.jetbrains.wip.WipSuspendContext
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.org.jetbrains.wip.WipCssManager
import org.jetbrains.wip.protocol.console.MessageAddedEventData
import org.jetbrains.wip.protocol.debugger.LocationValue
import org.jetbrains.wip.protocol.debugger.ScriptPosition
import org.jetbrains.wip.protocol.debugger.SetAsyncCallStackDepth
import org.jetbrains.wip.protocol.debugger.SetBlackboxPatterns
import org.jetbrains.wip.protocol.debugger.SetBlackboxedRanges
import org.jetbrains.wip.protocol.debugger.SetSkipAllPauses
import org.jetbrains.wip.protocol.log.EntryAddedEventData
import org.jetbrains.wip.protocol.runtime.ConsoleAPICalledEventData
import org.jetbrains.wip.protocol.runtime.ExceptionThrownEventData

open class ChromeDebugProcess : JavaScriptDebugProcess<VmConnection<out WipVm>> {
  /**
   * Memoizes the `needsBlackboxing` result per source URL; the keys are weak, so entries can go
   * away once a `Url` is no longer referenced elsewhere.
   */
  private val blackBoxCache = WeakHashMap<Url, Boolean>()

  /**
   * Built on first access by a factory that receives this process.
   */
  val valueMarkerProvider: V8ValueMarkerProvider by lazy(ChromeDebugProcessCreateValueMarkerProvider(this))

  constructor(session: XDebugSession, finder: DebuggableFileFinder, connection: VmConnection<out WipVm>, executionResult: ExecutionResult? = null) : super(session, finder, connection, executionResult) {
    // Runs `onStart` with the connection's VM once the connection starts.
    connection.executeOnStart { onStart(it) }

    cssManager = WipCssManager(this)

    connection.addDebugListener(object : DebugEventListener {
      // A new page makes the previous page's console output and CSS state stale, so both are
      // cleared.
      override fun navigated(newUrl: String) {
        consolePrinter.clear()
        cssManager?.clear()
      }
    })
    session.addSessionListener(object : XDebugSessionListener {
      // Muting or unmuting breakpoints in the session is forwarded to every collected VM.
      override fun breakpointsMuted(muted: Boolean) {
        setMuteBreakpoints(muted)
      }
    })
  }

  fun onStart(vm: WipVm) {
    registerVmPrintEvents(vm)
    // Besides registering now, the VM is handed the same registration as a callback.
    vm.setRegisterVmPrintEvents { registerVmPrintEvents(it) }

    @Suppress("Duplicates")
    val asyncCallStackDepth = Registry.get("js.debugger.async.call.stack.depth").asInteger()
    vm.commandProcessor.send(SetAsyncCallStackDepth(asyncCallStackDepth))
  }

  private fun registerVmPrintEvents(vm: WipVm) {
    // One handler bound to this process and VM wires each of the four event types to its own
    // message adapter.
    val addMessageHandler = ChromeDebugProcessAddMessageHandler(this, vm)
    addMessageHandler(ConsoleAPICalledEventData.TYPE, ChromeDebugProcessConsoleApiCallMessage(vm))
    addMessageHandler(EntryAddedEventData.TYPE, ChromeDebugProcessLogEntryMessage(vm))
    addMessageHandler(ExceptionThrownEventData.TYPE, ChromeDebugProcessExceptionThrownMessage(vm))
    addMessageHandler(MessageAddedEventData.TYPE, ChromeDebugProcessConsoleDomainMessage(vm))
  }

  val currentLocationUrl: Url?
    get() = (activeOrMainVm as WipVm?)?.currentUrl

  override fun getSyntheticSuspend(context: SuspendContext<*>, script: Script): SyntheticSuspendBreakpointInfo? {
    val vm = context.vm
    if (context is WipSuspendContext) {
      // The break-on-start pause is absorbed: breakpoints are initialized, the VM is resumed and
      // SKIP keeps the debugger from showing a stop. Every other suspend goes to
      // `processBreakpointsHit`.
      if (context.isBreakOnStart) {
        initBreakpoints()

        // a non-main Node VM is resumed only after its process name has been evaluated
        if (vm != mainVm && vm is NodeWipVm) {
          val asyncResult = evaluateProcessName(vm)
          // `onProcessed` fires whether the promise resolves or rejects, so the VM resumes even if
          // the evaluation fails.
          asyncResult.onProcessed { resume(vm) }
        }
        else {
          resume(vm)
        }
        return SyntheticSuspendBreakpointInfo.SKIP
      }
    }

    return processBreakpointsHit(context, script)
  }

  override fun compareFunctions(expectedFunction: FunctionStepIntoVariant, topFrame: CallFrame, script: Script): Boolean {
    val expectedRuntimeMethodInfo = expectedFunction.runtimeMethodInfo as? WipFunction
    val currentFunctionLocation: LocationValue? = (topFrame as WipCallFrame).functionLocation
    return if (expectedRuntimeMethodInfo == null || currentFunctionLocation == null)
      super.compareFunctions(expectedFunction, topFrame, script)
    else
      expectedRuntimeMethodInfo.openParenColumn == currentFunctionLocation.columnNumber &&
      expectedRuntimeMethodInfo.openParenLine == currentFunctionLocation.lineNumber &&
      expectedRuntimeMethodInfo.scriptId == currentFunctionLocation.scriptId()
  }

  fun evaluateProcessName(vm: WipVm): Promise<Unit> {
    // Throws if the VM has no evaluate context. The expression yields the pid, a bar, then the
    // comma-joined argv, for example "1234|node,app.js".
    val evaluateContext = vm.evaluateContext!!
    return evaluateContext.evaluate("process.pid + \"|\" + process.argv.join(\",\")").then(ChromeDebugProcessApplyProcessName(vm))
  }

  /**
   * True only when `vm` is a NodeWipVm.
   */
  override fun isFilesOnlyInLocalFileSystem() = vm is NodeWipVm

  override fun registerAdditionalActions(leftToolbar: DefaultActionGroup, topToolbar: DefaultActionGroup, settings: DefaultActionGroup) {
    super.registerAdditionalActions(leftToolbar, topToolbar, settings)
    // Puts the action first in the settings group.
    @Suppress("DEPRECATION")
    settings.addAction(WatchLastMethodReturnValueAction(), Constraints.FIRST)
  }

  override fun beforeInitBreakpoints(vm: Vm) {
    @Suppress("UNCHECKED_CAST")
    val wipVm = vm as WipVm
    // The skip-all-pauses state is sent first so the VM matches the session's muted state before
    // breakpoints are set.
    wipVm.commandProcessor.send(SetSkipAllPauses(session.areBreakpointsMuted()))

    val instance = JavaScriptDebuggerSettings.getInstance()
    if (instance.isDoNotStepIntoLibraryCode) {
      setBlackboxing(wipVm)
    }
    super.beforeInitBreakpoints(vm)

    val runProfile = session.runProfile
    // A JavaScriptDebugConfiguration decides through its own flag; any other run profile falls
    // back to the registry key.
    val breakOnFirstStatement = if (runProfile is JavaScriptDebugConfiguration)
      runProfile.isUseFirstLineBreakpoints
    else
      Registry.`is`("js.debugger.break.on.first.statement")
    if (breakOnFirstStatement) {
      if (vm is NodeWipVm) {
        // Node VMs get a first-line breakpoint whose pattern ".*" matches any script; other VMs
        // use the protocol's break-on-first-statement.
        lineBreakpointManager.setAnyFirstLineBreakpoint(vm, ".*")
      }
      else {
        wipVm.breakpointManager.setBreakOnFirstStatement()
      }
    }
  }

  override fun enableBlackboxing(state: Boolean, vm: Vm) {
    // The current state is `!disableDoNotStepIntoLibraries`. Work is done only when the request
    // changes it or patterns are pending. For example, state true with the flag false acts only if
    // `patternsUpdateNeeded` is set.
    if (state != !disableDoNotStepIntoLibraries || patternsUpdateNeeded) {
      if (state) {
        val instance = JavaScriptDebuggerSettings.getInstance()
        if (instance.isDoNotStepIntoLibraryCode) {
          setBlackboxing(vm as WipVm)
        }
        else {
          clearBlackboxing(vm as WipVm)
        }
      }
      else {
        clearBlackboxing(vm as WipVm)
      }
    }

    // The base method runs whatever branch was taken above.
    super.enableBlackboxing(state, vm)
  }

  private fun clearBlackboxing(vm: WipVm) {
    // The patterns are emptied. Each recorded script gets one boundary beyond any real position,
    // so none of its code lies in a blackboxed range.
    vm.commandProcessor.send(SetBlackboxPatterns(emptyList()))
    @Suppress("USELESS_CAST")
    val boxedScripts = blackBoxedScripts as MutableList<ScriptRanges>
    for (boxed in boxedScripts) {
      vm.commandProcessor.send(SetBlackboxedRanges(boxed.scriptId, listOf(ScriptPosition(Int.MAX_VALUE, Int.MAX_VALUE))))
    }
    patternsUpdateNeeded = false
  }

  private fun setBlackboxing(vm: WipVm) {
    // Library patterns plus each stepping filter's URL pattern converted to a regex; filters
    // without a URL pattern are skipped.
    val patterns = libraryPatterns.mapTo(mutableListOf<String>()) { it.toString() }

    val instance = JavaScriptDebuggerSettings.getInstance()
    val customStepFilters = instance
      .steppingFilters
      .mapNotNull { it.urlPattern }
      .map { PatternUtil.convertToRegex(it) }

    patterns.addAll(customStepFilters)

    vm.commandProcessor.send(SetBlackboxPatterns(patterns))
    @Suppress("USELESS_CAST")
    val boxedScripts = blackBoxedScripts as MutableList<ScriptRanges>
    // Resends each recorded script's boundaries, converting every (line, column) pair to a
    // ScriptPosition.
    for (boxed in boxedScripts) {
      vm.commandProcessor.send(
          SetBlackboxedRanges(boxed.scriptId, boxed.ranges.map { (line, column) -> ScriptPosition(line, column) }))
    }
    patternsUpdateNeeded = false
  }

  public override fun sourceMapFound(vm: Vm, map: SourceMap, script: Script?, scriptUrl: Url?, setPromises: List<Promise<*>>?) {
    super.sourceMapFound(vm, map, script, scriptUrl, setPromises)

    // A null script is looked up by URL; this throws if both script and URL are null. Non-WIP
    // scripts get no ranges.
    val s = script ?: vm.scriptManager.findScriptByUrl(scriptUrl!!)
    val wipScript = s as? WipScript ?: return

    @Suppress("USELESS_CAST")
    val boxedScripts = blackBoxedScripts as MutableList<ScriptRanges>
    val scriptRanges = ScriptRanges(wipScript.id)

    var currentRegionBlackboxed = false

    var currentMapping = map.generatedMappings.getByIndex(0)
    // Throws if the map has no mappings. Generated code before the first mapping has no source, so
    // a boundary at 0:0 opens a blackboxed region there.
    if (currentMapping!!.generatedLine != 0 || currentMapping.generatedColumn != 0) {
      scriptRanges.ranges.add(Pair(0, 0))
      currentRegionBlackboxed = true
    }

    // record a range boundary wherever the generated code switches between blackboxed and not blackboxed sources
    while (currentMapping != null) {
      val currentSource: Int = currentMapping.source
      // Source index -1 means the mapping has no original source, and it is treated as blackboxed.
      val boxed = currentSource == -1 || needsBlackboxing(map.sources[currentSource])
      if (boxed != currentRegionBlackboxed) {
        // Boundaries toggle the state. Library code at 0:0 followed by app code at 5:3 gives
        // [(0,0),(5,3)], so everything from 0:0 up to 5:3 is blackboxed.
        scriptRanges.ranges.add(Pair(currentMapping.generatedLine, currentMapping.generatedColumn))
        currentRegionBlackboxed = !currentRegionBlackboxed
      }
      var entry: MappingEntry? = null

      // Skips following mappings from the same source, so only source changes are examined;
      // reaching null ends the outer loop too.
      do {
        currentMapping = currentMapping!!.nextGenerated
        entry = currentMapping
      } while (entry != null && entry.source == currentSource)
    }

    // Only scripts with at least one boundary are kept. The flag makes the next
    // `enableBlackboxing` resend them.
    if (scriptRanges.ranges.isNotEmpty()) {
      boxedScripts.add(scriptRanges)
      patternsUpdateNeeded = true
    }
  }

  private fun needsBlackboxing(sourceUrl: Url): Boolean {
    if (blackBoxCache.containsKey(sourceUrl)) {
      return blackBoxCache[sourceUrl]!!
    }
    else {
      // Library patterns are matched against the decoded URL without parameters; the custom step
      // filter check gets the URL as is.
      val result = libraryPatterns
        .any { it.matches(sourceUrl.trimParameters().toDecodedForm()) } || matchesCustomStepFilter(sourceUrl)
      blackBoxCache[sourceUrl] = result
      return result
    }
  }

  fun setMuteBreakpoints(state: Boolean) {
    // VMs that are not WipVm are skipped.
    for (vm in collectVMs) {
      (vm as? WipVm)?.commandProcessor?.send(SetSkipAllPauses(state))
    }
  }

  override val isFilePathRegexpCreator: Boolean
    get() = mainVm is NodeWipVm
}
