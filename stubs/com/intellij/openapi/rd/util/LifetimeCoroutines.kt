// Stand-in for the IDE platform's lifetime-bound coroutine launchers and progress contexts (headless: progress goes to the log).
@file:JvmName("LifetimeCoroutinesKt")

package com.intellij.openapi.rd.util

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.Toolkit
import java.util.concurrent.CountDownLatch
import javax.swing.SwingUtilities
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

private val LOG = Logger.getInstance("#com.intellij.openapi.rd.util.progress")

private fun Lifetime.scope(dispatcher: CoroutineDispatcher): CoroutineScope {
  val scope = CoroutineScope(dispatcher)
  if (!onTerminationIfAlive { scope.coroutineContext[Job]?.cancel() }) scope.coroutineContext[Job]?.cancel()
  return scope
}

fun Lifetime.launchIOBackground(action: suspend CoroutineScope.() -> Unit): Job = scope(Dispatchers.IO).launch(block = action)

fun Lifetime.launchNonUrgentBackground(action: suspend CoroutineScope.() -> Unit): Job = scope(Dispatchers.Default).launch(block = action)

fun Lifetime.launchLongBackground(action: suspend CoroutineScope.() -> Unit): Job = scope(Dispatchers.IO).launch(block = action)

fun Lifetime.launchOnUi(action: suspend CoroutineScope.() -> Unit): Job = scope(Dispatchers.Main).launch(block = action)

fun <T> Lifetime.startIOBackgroundAsync(action: suspend CoroutineScope.() -> T): Deferred<T> = scope(Dispatchers.IO).async(block = action)

suspend fun <T> withIOBackgroundContext(action: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, action)

suspend fun <T> withLongBackgroundContext(action: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, action)

suspend fun <T> withUiContext(lifetime: Lifetime = Lifetime.Eternal, action: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, action)

/** Indicator that writes its texts to the log, so a headless run shows the steps. */
private class LoggingProgressIndicator(private val title: String) : EmptyProgressIndicator() {
  override fun setText(text: String?) {
    super.setText(text)
    if (!text.isNullOrEmpty()) LOG.info("[$title] $text")
  }

  override fun setText2(text: String?) {
    super.setText2(text)
    if (!text.isNullOrEmpty()) LOG.info("[$title]   $text")
  }
}

private suspend fun <T> withProgress(title: String, isIndeterminate: Boolean, action: suspend ProgressCoroutineScope.() -> T): T =
  withContext(Dispatchers.Default) {
    val indicator: ProgressIndicator = LoggingProgressIndicator(title)
    indicator.isIndeterminate = isIndeterminate
    val job = coroutineContext[Job]
    job?.invokeOnCompletion { if (it != null) indicator.cancel() }
    val progressLifetime = LifetimeDefinition()
    try {
      ProgressCoroutineScope(coroutineContext, indicator, progressLifetime).action()
    }
    finally {
      progressLifetime.terminate()
    }
  }

/**
 * canBeCancelled is ignored and progress only goes to the log; the platform shows it in the status
 * bar.
 */
suspend fun <T> withBackgroundProgressContext(title: String, canBeCancelled: Boolean = true, isIndeterminate: Boolean = true,
                                              action: suspend ProgressCoroutineScope.() -> T): T =
  withProgress(title, isIndeterminate, action)

/**
 * This stub shows no dialog and ignores canBeCancelled and lifetime; the platform runs the action
 * under a modal progress dialog.
 */
suspend fun <T> withModalProgressContext(title: String, canBeCancelled: Boolean = true, isIndeterminate: Boolean = true,
                                         lifetime: Lifetime = Lifetime.Eternal, action: suspend ProgressCoroutineScope.() -> T): T =
  withProgress(title, isIndeterminate, action)

fun Lifetime.launchUnderBackgroundProgress(title: String, canBeCancelled: Boolean = true, isIndeterminate: Boolean = true,
                                           action: suspend ProgressCoroutineScope.() -> Unit): Job =
  launchIOBackground { withProgress(title, isIndeterminate, action) }

/** Modal: the caller waits until the work ends (the event thread keeps handling events meanwhile). */
fun Lifetime.launchUnderModalProgress(title: String, canBeCancelled: Boolean = true, isIndeterminate: Boolean = true,
                                      action: suspend ProgressCoroutineScope.() -> Unit): Job {
  val job = launchIOBackground { withProgress(title, isIndeterminate, action) }
  if (SwingUtilities.isEventDispatchThread()) {
    val loop = Toolkit.getDefaultToolkit().systemEventQueue.createSecondaryLoop()
    job.invokeOnCompletion { SwingUtilities.invokeLater { loop.exit() } }
    loop.enter()
  }
  else {
    val done = CountDownLatch(1)
    job.invokeOnCompletion { done.countDown() }
    done.await()
  }
  return job
}

fun Lifetime.launchOnUi(start: CoroutineStart, action: suspend CoroutineScope.() -> Unit): Job = scope(Dispatchers.Main).launch(start = start, block = action)

fun Lifetime.launchIOBackground(start: CoroutineStart, action: suspend CoroutineScope.() -> Unit): Job = scope(Dispatchers.IO).launch(start = start, block = action)

fun Lifetime.launchLongBackground(start: CoroutineStart, action: suspend CoroutineScope.() -> Unit): Job = scope(Dispatchers.IO).launch(start = start, block = action)

fun Lifetime.launchNonUrgentBackground(start: CoroutineStart, action: suspend CoroutineScope.() -> Unit): Job = scope(Dispatchers.Default).launch(start = start, block = action)

fun <T> Lifetime.startOnUiAsync(start: CoroutineStart, action: suspend CoroutineScope.() -> T): Deferred<T> = scope(Dispatchers.Main).async(start = start, block = action)

fun <T> Lifetime.startIOBackgroundAsync(start: CoroutineStart, action: suspend CoroutineScope.() -> T): Deferred<T> = scope(Dispatchers.IO).async(start = start, block = action)

fun <T> Lifetime.startLongBackgroundAsync(start: CoroutineStart, action: suspend CoroutineScope.() -> T): Deferred<T> = scope(Dispatchers.IO).async(start = start, block = action)

fun <T> Lifetime.startNonUrgentBackgroundAsync(start: CoroutineStart, action: suspend CoroutineScope.() -> T): Deferred<T> = scope(Dispatchers.Default).async(start = start, block = action)

/** A child of this scope on the given dispatcher, cancelled when the lifetime ends. */
private fun <J : Job> Lifetime.bindChild(job: J): J {
  if (!onTerminationIfAlive { job.cancel() }) job.cancel()
  return job
}

fun CoroutineScope.launchChildOnUi(lifetime: Lifetime, start: CoroutineStart, action: suspend CoroutineScope.() -> Unit): Job =
  lifetime.bindChild(launch(Dispatchers.Main, start, action))

fun CoroutineScope.launchChildIOBackground(lifetime: Lifetime, start: CoroutineStart, action: suspend CoroutineScope.() -> Unit): Job =
  lifetime.bindChild(launch(Dispatchers.IO, start, action))

fun CoroutineScope.launchChildLongBackground(lifetime: Lifetime, start: CoroutineStart, action: suspend CoroutineScope.() -> Unit): Job =
  lifetime.bindChild(launch(Dispatchers.IO, start, action))

fun CoroutineScope.launchChildNonUrgentBackground(lifetime: Lifetime, start: CoroutineStart, action: suspend CoroutineScope.() -> Unit): Job =
  lifetime.bindChild(launch(Dispatchers.Default, start, action))

fun <T> CoroutineScope.startChildOnUiAsync(lifetime: Lifetime, start: CoroutineStart, action: suspend CoroutineScope.() -> T): Deferred<T> =
  lifetime.bindChild(async(Dispatchers.Main, start, action))

fun <T> CoroutineScope.startChildIOBackgroundAsync(lifetime: Lifetime, start: CoroutineStart, action: suspend CoroutineScope.() -> T): Deferred<T> =
  lifetime.bindChild(async(Dispatchers.IO, start, action))

fun <T> CoroutineScope.startChildLongBackgroundAsync(lifetime: Lifetime, start: CoroutineStart, action: suspend CoroutineScope.() -> T): Deferred<T> =
  lifetime.bindChild(async(Dispatchers.IO, start, action))

fun <T> CoroutineScope.startChildNonUrgentBackgroundAsync(lifetime: Lifetime, start: CoroutineStart, action: suspend CoroutineScope.() -> T): Deferred<T> =
  lifetime.bindChild(async(Dispatchers.Default, start, action))

suspend fun <T> withIOBackgroundContext(lifetime: Lifetime, action: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, action)

suspend fun <T> withLongBackgroundContext(lifetime: Lifetime, action: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, action)

suspend fun <T> withNonUrgentBackgroundContext(lifetime: Lifetime, action: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Default, action)

fun <T> Deferred<T>.toPromise(): Promise<T> {
  val promise = AsyncPromise<T>()
  invokeOnCompletion { cause -> if (cause == null) promise.setResult(getCompleted()) else promise.setError(cause) }
  return promise
}

fun <T> CompletableFuture<T>.toPromise(): Promise<T> {
  val promise = AsyncPromise<T>()
  whenComplete { value, error -> if (error == null) promise.setResult(value) else promise.setError(error) }
  return promise
}
