package org.jetbrains.wip

import com.intellij.openapi.project.Project
import com.jetbrains.debugger.wip.WipLocalVmConnection
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.ValueType
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The inspector protocol pieces against a real Node.js process: scripts, evaluation in a frame, object properties. */
class WipNodeInspectorTest {
  private var node: Process? = null
  private val pauses = LinkedBlockingQueue<SuspendContext<*>>()
  /**
   * The proxy Project answers getName with "test" and null for every other call.
   */
  private val project = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Project::class.java)) { _, method, _ ->
    if (method.name == "getName") "test" else null
  } as Project

  @AfterEach
  fun stopNode() {
    // --inspect-brk keeps node paused, so it would not exit on its own.
    node?.destroyForcibly()
  }

  /**
   * This blocks on the promise for at most 20 seconds. An error from the promise is rethrown
   * wrapped in an ExecutionException.
   */
  private fun <T> Promise<T>.get(): T {
    val future = CompletableFuture<T>()
    onSuccess { future.complete(it) }.onError { future.completeExceptionally(it) }
    return future.get(20, TimeUnit.SECONDS)
  }

  private fun start(dir: Path): WipVm {
    val nodePath = System.getenv("PATH").orEmpty().split(File.pathSeparator).map { File(it, "node") }.firstOrNull { it.canExecute() }
    assumeTrue(nodePath != null, "node is not installed")
    // The debugger statement in show gives a second pause, with value bound to cart. That makes
    // value.tea + value.cake = 3 + 5 = 8.
    val script = Files.writeString(dir.resolve("app.js"), "const cart = {tea: 3, cake: 5};\nfunction show(value) {\n  debugger;\n  return value;\n}\nshow(cart);\n")
    val port = ServerSocket(0).use { it.localPort }
    // --inspect-brk pauses before the first line, and that pause is the one with isBreakOnStart.
    node = ProcessBuilder(nodePath!!.path, "--inspect-brk=127.0.0.1:$port", script.toString()).redirectErrorStream(true).start()
    val connection = WipLocalVmConnection()
    // The listener is added before open so that the pause at start is not missed.
    connection.addDebugListener(object : DebugEventListener {
      override fun suspended(vm: Vm, context: SuspendContext<*>) {
        pauses.add(context)
      }
    })
    return connection.open(InetSocketAddress("127.0.0.1", port)).get()
  }

  /**
   * poll gives null after 20 seconds, and the cast then throws, which fails the test.
   */
  private fun nextPause(): WipSuspendContext = pauses.poll(20, TimeUnit.SECONDS) as WipSuspendContext

  @Test
  fun scriptsAreKeptAndUrlsAreReadAsNodeReportsThem(@TempDir dir: Path) {
    val vm = start(dir)
    val first = nextPause()
    assertTrue(first.isBreakOnStart)
    // The URL is built from the real path because the test expects node to report the script with
    // the temporary folder's links resolved.
    val script = vm.scriptManager.findScriptByUrl("file://" + dir.resolve("app.js").toRealPath())
    assertTrue(script is WipScript, "app.js was reported")
    assertTrue(vm.scriptManager.containsScript(script!!))
    assertTrue(vm.scriptManager.getSource(script).get().contains("function show(value)"))
    assertSame(script, vm.scriptManager.getScript(first.topFrame!!))
    assertEquals("node:fs", vm.scriptManager.rawUrlToOurUrl("node:fs").toExternalForm())
    assertNull(vm.scriptManager.rawUrlToOurUrl("extensions::binding").scheme)
    // a relative URL without a page to resolve it against stays as it is
    assertEquals("lib/app.js", vm.scriptManager.rawUrlToOurUrl("lib/app.js").toExternalForm())
    assertNull(vm.scriptManager.rawUrlToOurUrl("lib/app.js").scheme)
  }

  @Test
  fun evaluatesInTheFrameWithObjectLiteralsAndThis(@TempDir dir: Path) {
    val vm = start(dir)
    nextPause()
    // The VM goes on from the pause at start to the debugger statement.
    vm.suspendContextManager.continueVm(org.jetbrains.debugger.StepAction.CONTINUE)
    val atDebugger = nextPause()
    assertFalse(atDebugger.isBreakOnStart)
    val context = atDebugger.topFrame!!.evaluateContext
    val sum: EvaluateResult = context.evaluate("value.tea + value.cake", null, false, project).get()
    assertEquals("8", sum.value.valueString)
    // an object literal is evaluated as one, not as a block with a label
    val literal = context.evaluate("{a: 1, b: 2}", null, false, project).get()
    assertEquals(ValueType.OBJECT, literal.value.type)
    val failed = context.evaluate("missing.x", null, false, project).get()
    assertTrue(failed.wasThrown)
    val value = context.evaluate("value", null, false, project).get().value as ObjectValue
    // "this" is bound to cart, so this.tea * 10 = 3 * 10 = 30.
    val withThis = context.evaluate("this.tea * 10", mapOf("this" to value), false, project).get()
    assertEquals("30", withThis.value.valueString)
    val properties = value.properties.get()
    // The own properties come first, in the order the literal declares them.
    assertEquals(listOf("tea", "cake"), properties.take(2).map { it.name })
    // internal properties come after the object's own ones
    assertEquals("[[Prototype]]", properties.last().name)
  }
}
