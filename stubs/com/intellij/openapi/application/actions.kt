// Stand-in for the IDE platform's actions.kt: read and write actions for Kotlin lambdas.
@file:JvmName("ActionsKt")

package com.intellij.openapi.application

import com.intellij.openapi.util.Computable

fun <T> runReadAction(runnable: () -> T): T = ApplicationManager.getApplication().runReadAction(Computable(runnable))

fun <T> runWriteAction(runnable: () -> T): T = ApplicationManager.getApplication().runWriteAction(Computable(runnable))
