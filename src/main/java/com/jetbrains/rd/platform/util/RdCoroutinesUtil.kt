/*
 * Keeps older call sites in this package compiling by forwarding each coroutine helper, with its
 * arguments unchanged, to the function of the same name in com.intellij.openapi.rd.util, imported
 * under a "platform" alias. The aliases keep the platform names apart from the wrappers declared
 * here, so every body reads as a call to the platform function. The helpers come in four forms:
 * Lifetime extensions that launch a Job or start a Deferred, CoroutineScope extensions that do the
 * same as children and take an optional Lifetime, suspending with...Context functions that return
 * the action's value directly, and two toPromise conversions. Every wrapper is deprecated with a
 * ReplaceWith naming the platform function, so the IDE can rewrite callers, and none holds state
 * or adds behaviour of its own.
 */
package com.jetbrains.rd.platform.util

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import org.jetbrains.concurrency.Promise
import com.intellij.openapi.rd.util.launchOnUi as platformLaunchOnUi
import com.intellij.openapi.rd.util.launchIOBackground as platformLaunchIOBackground
import com.intellij.openapi.rd.util.launchLongBackground as platformLaunchLongBackground
import com.intellij.openapi.rd.util.launchNonUrgentBackground as platformLaunchNonUrgentBackground
import com.intellij.openapi.rd.util.startOnUiAsync as platformStartOnUiAsync
import com.intellij.openapi.rd.util.startIOBackgroundAsync as platformStartIOBackgroundAsync
import com.intellij.openapi.rd.util.startLongBackgroundAsync as platformStartLongBackgroundAsync
import com.intellij.openapi.rd.util.startNonUrgentBackgroundAsync as platformStartNonUrgentBackgroundAsync
import com.intellij.openapi.rd.util.launchChildOnUi as platformLaunchChildOnUi
import com.intellij.openapi.rd.util.launchChildIOBackground as platformLaunchChildIOBackground
import com.intellij.openapi.rd.util.launchChildLongBackground as platformLaunchChildLongBackground
import com.intellij.openapi.rd.util.launchChildNonUrgentBackground as platformLaunchChildNonUrgentBackground
import com.intellij.openapi.rd.util.startChildOnUiAsync as platformStartChildOnUiAsync
import com.intellij.openapi.rd.util.startChildIOBackgroundAsync as platformStartChildIOBackgroundAsync
import com.intellij.openapi.rd.util.startChildLongBackgroundAsync as platformStartChildLongBackgroundAsync
import com.intellij.openapi.rd.util.startChildNonUrgentBackgroundAsync as platformStartChildNonUrgentBackgroundAsync
import com.intellij.openapi.rd.util.withUiContext as platformWithUiContext
import com.intellij.openapi.rd.util.withIOBackgroundContext as platformWithIOBackgroundContext
import com.intellij.openapi.rd.util.withLongBackgroundContext as platformWithLongBackgroundContext
import com.intellij.openapi.rd.util.withNonUrgentBackgroundContext as platformWithNonUrgentBackgroundContext
import com.intellij.openapi.rd.util.toPromise as platformToPromise

/**
 * The launch variants on Lifetime return a Job and take an action that returns Unit; the start
 * mode defaults to CoroutineStart.DEFAULT and is passed on unchanged, so a caller passing
 * CoroutineStart.LAZY gets back whatever Job the platform function returns for that mode.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("launchOnUi", imports = ["com.intellij.openapi.rd.util"]))
fun Lifetime.launchOnUi(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job = this.platformLaunchOnUi(start, action)

/**
 * Same shape as launchOnUi, forwarding to the IO background variant; only the delegated platform
 * function differs.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("launchIOBackground", imports = ["com.intellij.openapi.rd.util"]))
fun Lifetime.launchIOBackground(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job = this.platformLaunchIOBackground(start, action)

/**
 * Forwards to the long background launch variant with the receiver Lifetime, start mode and action
 * exactly as given.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("launchLongBackground", imports = ["com.intellij.openapi.rd.util"]))
fun Lifetime.launchLongBackground(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job = this.platformLaunchLongBackground(start, action)

/**
 * Forwards to the non-urgent background launch variant; like the other launch wrappers it returns
 * the platform Job directly.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("launchNonUrgentBackground", imports = ["com.intellij.openapi.rd.util"]))
fun Lifetime.launchNonUrgentBackground(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job = this.platformLaunchNonUrgentBackground(start, action)

/**
 * The start...Async variants differ from launch only in that the action yields a T and the caller
 * receives a Deferred<T>, which is returned from the platform call as is.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("startOnUiAsync", imports = ["com.intellij.openapi.rd.util"]))
fun <T> Lifetime.startOnUiAsync(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> = this.platformStartOnUiAsync(start, action)

/**
 * Deferred-returning counterpart of launchIOBackground, delegating to the IO background async
 * platform function.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("startIOBackgroundAsync", imports = ["com.intellij.openapi.rd.util"]))
fun <T> Lifetime.startIOBackgroundAsync(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> = this.platformStartIOBackgroundAsync(start, action)

/**
 * Deferred-returning counterpart of launchLongBackground; type parameter T flows from the action
 * to the returned Deferred unchanged.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("startLongBackgroundAsync", imports = ["com.intellij.openapi.rd.util"]))
fun <T> Lifetime.startLongBackgroundAsync(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> = this.platformStartLongBackgroundAsync(start, action)

/**
 * Deferred-returning counterpart of launchNonUrgentBackground, the last of the Lifetime-receiver
 * wrappers.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("startNonUrgentBackgroundAsync", imports = ["com.intellij.openapi.rd.util"]))
fun <T> Lifetime.startNonUrgentBackgroundAsync(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> = this.platformStartNonUrgentBackgroundAsync(start, action)

/**
 * The child variants use the CoroutineScope as receiver and take the Lifetime as a parameter
 * instead; when it is omitted the default Lifetime.eternal is what gets forwarded, so the only
 * lifetime passed along is the eternal one.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("launchChildOnUi", imports = ["com.intellij.openapi.rd.util"]))
fun CoroutineScope.launchChildOnUi(lifetime: Lifetime = Lifetime.eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job = this.platformLaunchChildOnUi(lifetime, start, action)

/**
 * Child launch on the IO background variant; lifetime, start mode and action are forwarded
 * positionally in that order.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("launchChildIOBackground", imports = ["com.intellij.openapi.rd.util"]))
fun CoroutineScope.launchChildIOBackground(lifetime: Lifetime = Lifetime.eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job = this.platformLaunchChildIOBackground(lifetime, start, action)

/**
 * Child launch on the long background variant, with the same Lifetime.eternal and
 * CoroutineStart.DEFAULT defaults.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("launchChildLongBackground", imports = ["com.intellij.openapi.rd.util"]))
fun CoroutineScope.launchChildLongBackground(lifetime: Lifetime = Lifetime.eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job = this.platformLaunchChildLongBackground(lifetime, start, action)

/**
 * Child launch on the non-urgent background variant, returning the platform Job.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("launchChildNonUrgentBackground", imports = ["com.intellij.openapi.rd.util"]))
fun CoroutineScope.launchChildNonUrgentBackground(lifetime: Lifetime = Lifetime.eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job = this.platformLaunchChildNonUrgentBackground(lifetime, start, action)

/**
 * Child form of startOnUiAsync: the receiver scope and the lifetime parameter are both forwarded,
 * and the Deferred<T> is returned unchanged.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("startChildOnUiAsync", imports = ["com.intellij.openapi.rd.util"]))
fun <T> CoroutineScope.startChildOnUiAsync(lifetime: Lifetime = Lifetime.eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> = this.platformStartChildOnUiAsync(lifetime, start, action)

/**
 * Child async start on the IO background variant.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("startChildIOBackgroundAsync", imports = ["com.intellij.openapi.rd.util"]))
fun <T> CoroutineScope.startChildIOBackgroundAsync(lifetime: Lifetime = Lifetime.eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> = this.platformStartChildIOBackgroundAsync(lifetime, start, action)

/**
 * Child async start on the long background variant.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("startChildLongBackgroundAsync", imports = ["com.intellij.openapi.rd.util"]))
fun <T> CoroutineScope.startChildLongBackgroundAsync(lifetime: Lifetime = Lifetime.eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> = this.platformStartChildLongBackgroundAsync(lifetime, start, action)

/**
 * Child async start on the non-urgent background variant, the last of the CoroutineScope-receiver
 * wrappers.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("startChildNonUrgentBackgroundAsync", imports = ["com.intellij.openapi.rd.util"]))
fun <T> CoroutineScope.startChildNonUrgentBackgroundAsync(lifetime: Lifetime = Lifetime.eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> = this.platformStartChildNonUrgentBackgroundAsync(lifetime, start, action)

/**
 * The with...Context functions are suspending and have no receiver; they return the action's T
 * directly rather than a Job or Deferred, and forward only the lifetime, which defaults to
 * Lifetime.eternal, and the action, with no start mode.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("withUiContext", imports = ["com.intellij.openapi.rd.util"]))
suspend fun <T> withUiContext(lifetime: Lifetime = Lifetime.eternal, action: suspend CoroutineScope.() -> T): T = platformWithUiContext(lifetime, action)

/**
 * Suspending IO background counterpart of withUiContext, returning the action's value.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("withIOBackgroundContext", imports = ["com.intellij.openapi.rd.util"]))
suspend fun <T> withIOBackgroundContext(lifetime: Lifetime = Lifetime.eternal, action: suspend CoroutineScope.() -> T): T = platformWithIOBackgroundContext(lifetime, action)

/**
 * Suspending long background counterpart of withUiContext.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("withLongBackgroundContext", imports = ["com.intellij.openapi.rd.util"]))
suspend fun <T> withLongBackgroundContext(lifetime: Lifetime = Lifetime.eternal, action: suspend CoroutineScope.() -> T): T = platformWithLongBackgroundContext(lifetime, action)

/**
 * Suspending non-urgent background counterpart of withUiContext.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("withNonUrgentBackgroundContext", imports = ["com.intellij.openapi.rd.util"]))
suspend fun <T> withNonUrgentBackgroundContext(lifetime: Lifetime = Lifetime.eternal, action: suspend CoroutineScope.() -> T): T = platformWithNonUrgentBackgroundContext(lifetime, action)

/**
 * Converts a coroutine Deferred to a Promise by delegating to the platform toPromise on the same
 * receiver.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("toPromise", imports = ["com.intellij.openapi.rd.util"]))
fun <T> Deferred<T>.toPromise() : Promise<T> = this.platformToPromise()

/**
 * Overload of toPromise for CompletableFuture; the receiver's static type picks between this and
 * the Deferred overload, and both alias to the same imported platform name, whose own overloads
 * are chosen by receiver type in the same way.
 */
@Deprecated(message = "Use platform method instead", replaceWith = ReplaceWith("toPromise", imports = ["com.intellij.openapi.rd.util"]))
fun <T> CompletableFuture<T>.toPromise() : Promise<T> = this.platformToPromise()
