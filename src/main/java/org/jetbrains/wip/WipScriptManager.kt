/*
 * Tracks the scripts that the remote VM reports, keyed by script id, and maps their raw URLs to
 * Url objects. scriptParsed registers a script and notifies the debug listener, and
 * executionContextDestroyed drops every script of that context. loadScriptSource fetches text,
 * while setSourceOnRemote pushes edited text for live change, using a per-script hash of the last
 * sent source to skip repeats.
 */
package org.jetbrains.wip

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.Function
import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.ScriptDebuggerUrls
import org.jetbrains.debugger.ScriptManagerBaseEx
import org.jetbrains.debugger.values.FunctionValue
import org.jetbrains.v8.HotSwapScriptManager
import org.jetbrains.v8.liveEditProtocol.ScriptLiveChangeResult
import org.jetbrains.wip.protocol.debugger.GetScriptSource
import org.jetbrains.wip.protocol.debugger.ScriptParsedEventData
import org.jetbrains.wip.protocol.debugger.SetScriptSource
import org.jetbrains.wip.protocol.debugger.SetScriptSourceResult
import org.jetbrains.wip.protocol.runtime.ExecutionContextDestroyedEventData

class WipScriptManager(private val vm: WipVm) : ScriptManagerBaseEx<WipScript>(), HotSwapScriptManager {
  companion object {
    /**
     * User data on a script holding the hash of the last source that setSourceOnRemote sent.
     */
    private val LAST_SET_SOURCE_HASHCODE_KEY = Key<Int>("js.debugger.last.set.source.hashcode")
    /**
     * Returned from every path of setSourceOnRemote, including after a successful send.
     */
    private val UNCHANGED_STATUS = object : ScriptLiveChangeResult {
      override fun getStatus() = ScriptLiveChangeResult.ChangeStatus.UNCHANGED

      override fun getStatusExplanation(): String? = null

      override fun doRecommended() {
      }
    }
  }

  override fun containsScript(script: Script): Boolean {
    if (script is WipScript) {
      // Only WipScript instances can be registered, so any other script answers false.
      return idToScript.containsKey(script.id)
    }
    else {
      return false
    }
  }

  override fun loadScriptSource(script: WipScript): Promise<String> {
    return vm.commandProcessor.send(GetScriptSource(script.id)).then(
      WipScriptManagerLoadScriptSourceClosure
    )
  }

  override fun setSourceOnRemote(script: Script, newSource: CharSequence) : Promise<ScriptLiveChangeResult> {
    val prevSourceHashCode = script.getUserData(LAST_SET_SOURCE_HASHCODE_KEY)
    val newSourceHashCode = StringUtil.stringHashCode(newSource)
    // Sending the same text twice produces one SetScriptSource, because the second call finds an
    // equal hash and resolves immediately.
    if (prevSourceHashCode == null || prevSourceHashCode != newSourceHashCode) {
      // Compare-and-set from the previous hash to the new one; it fails if another caller changed
      // the value in between.
      val replaced = script.replace(LAST_SET_SOURCE_HASHCODE_KEY, prevSourceHashCode, newSourceHashCode)
      if (!replaced) {
        // it can happen if from another thread another newSource will be sent
        return Promises.resolvedPromise<ScriptLiveChangeResult>(UNCHANGED_STATUS)
      }

      return vm.commandProcessor.send(SetScriptSource((script as WipScript).id, newSource, false)).then(object : Function<SetScriptSourceResult, ScriptLiveChangeResult> {
        override fun `fun`(it: SetScriptSourceResult): ScriptLiveChangeResult? {
          val callFrames = it.callFrames
          // The stack trace is refreshed only when the remote returned call frames.
          if (!callFrames.isNullOrEmpty()) {
            vm.suspendContextManager.updateStackTrace(callFrames, it.asyncStackTrace)
          }

          vm.debugListener.scriptContentChanged(script)
          return UNCHANGED_STATUS
        }
      })
    }
    else {
      return Promises.resolvedPromise<ScriptLiveChangeResult>(UNCHANGED_STATUS)
    }
  }

  override fun getScript(function: FunctionValue): Promise<Script?> {
    return function.resolve().then(object : Function<FunctionValue, Script?> {
      override fun `fun`(it: FunctionValue): Script? {
        return findScriptById((it as WipFunction).scriptId)
      }
    })
  }

  override fun getScript(frame: CallFrame): Script? {
    val scriptId: String
    if (frame is WipCallFrame) {
      // A WipCallFrame must carry a non-null scriptId here.
      scriptId = frame.scriptId!!
    }
    else if (frame is WipAsyncCallFrame) {
      scriptId = frame.scriptId
    }
    else {
      return null
    }

    return findScriptById(scriptId)
  }

  override fun rawUrlToOurUrl(rawUrl: String): Url {
    if (rawUrl.startsWith("extensions::")) {
      return Urls.newUnparsable(rawUrl)
    }
    // These schemes skip ScriptDebuggerUrls.parse and relative resolution and are passed to
    // Urls.newFromIdea as they stand.
    if (rawUrl.startsWith("dart:") || rawUrl.startsWith("package:") || rawUrl.startsWith("node:")) {
      return Urls.newFromIdea(rawUrl)
    }

    val parsedUrl = ScriptDebuggerUrls.parse(rawUrl, true)
    if (parsedUrl != null) {
      return parsedUrl
    }

    // resolve the raw url relative to the current tab url
    val tabUrl = vm.currentUrl
    // Relative resolution needs a current tab URL with an authority; without one the raw URL stays
    // unparsable.
    if (tabUrl == null || tabUrl.authority.isNullOrEmpty()) {
      return Urls.newUnparsable(rawUrl)
    }

    val documentUrl = tabUrl.trimParameters().toExternalForm()
    val lastSlash = documentUrl.lastIndexOf('/')
    val absoluteUrl: String
    if (lastSlash == -1) {
      absoluteUrl = "$documentUrl/$rawUrl"
    }
    else {
      absoluteUrl = documentUrl.substring(0, lastSlash + 1) + rawUrl
    }
    val url = Urls.parseEncoded(absoluteUrl)
    return url ?: Urls.newUnparsable(rawUrl)
  }

  fun scriptParsed(data: ScriptParsedEventData): Script {
    val id = data.scriptId()

    val url: Url
    if (data.url().isEmpty()) {
      // A script with an empty URL gets a "vm" URI built from its id.
      url = Urls.newUri("vm", id)
    }
    else {
      url = rawUrlToOurUrl(data.url())
    }
    val script = WipScript(id, data.executionContextId, Script.Type.NORMAL, url, data.startLine, data.startColumn, data.endLine, vm, data.length, data.hasSourceURL)
    // putIfAbsent lets the first registration win; a repeated parse event for the same id returns
    // the stored script and does not notify the listener again.
    val existingScript = idToScript.putIfAbsent(id, script)
    if (existingScript != null) {
      return existingScript
    }
    // scheme-less extension scripts and hot update chunks are not reported
    if ((url.scheme != null || !data.url().startsWith("extensions::")) && !data.url().contains(".hot-update.js")) {
      vm.debugListener.scriptAdded(vm, script, data.sourceMapURL)
    }
    return script
  }

  fun executionContextDestroyed(data: ExecutionContextDestroyedEventData) {
    val iterator = idToScript.entries.iterator()
    // Removal goes through the iterator so entries can be dropped while looping over the map.
    for (wipScript in iterator) {
      if (wipScript.value.executionContextId == data.executionContextId) {
        iterator.remove()
      }
    }
  }
}
