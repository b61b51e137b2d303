// Stand-in for the platform's JavaScript debugger library: a script manager keeping the VM's scripts by id, with their sources loaded once.
package org.jetbrains.debugger

import com.intellij.openapi.util.Key
import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

abstract class ScriptManagerBaseEx<SCRIPT : Script> : ScriptManager {
  private val sourceKey = Key<Promise<String>>("js.debugger.script.source")

  protected val idToScript: ConcurrentMap<String, SCRIPT> = ConcurrentHashMap()

  protected abstract fun loadScriptSource(script: SCRIPT): Promise<String>

  @Suppress("UNCHECKED_CAST")
  override fun getSource(script: Script): Promise<String> {
    if (!containsScript(script)) return Promises.rejectedPromise(IllegalStateException("unknown script $script"))
    script.getUserData(sourceKey)?.let { return it }
    val source = loadScriptSource(script as SCRIPT)
    return if (script.replace(sourceKey, null, source)) source else script.getUserData(sourceKey)!!
  }

  /** Turns the URL the VM reports into the debugger's URL. */
  open fun rawUrlToOurUrl(rawUrl: String): Url = Urls.parseEncoded(rawUrl) ?: Urls.newUnparsable(rawUrl)

  override fun findScriptByUrl(rawUrl: String): Script? = findScriptByUrl(rawUrlToOurUrl(rawUrl))

  override fun findScriptByUrl(url: Url): Script? = idToScript.values.firstOrNull { it.url == url || it.url.toExternalForm() == url.toExternalForm() }

  override fun findScriptById(id: String): Script? = idToScript[id]
}
