// Stand-in for the IDE platform's Kotlin promise helpers.
@file:JvmName("PromisesKt")

package org.jetbrains.concurrency

/** Runs the task on a pooled thread; the promise gets its result or its failure. */
fun <T> runAsync(task: () -> T): Promise<T> = Promises.runAsync { task() }
