// Stand-in for the IDE platform's Kotlin accessors of the application.
@file:JvmName("Applications")

package com.intellij.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager

@get:JvmName("applicationInstance")
val application: Application get() = ApplicationManager.getApplication()

fun getApplication(): Application = ApplicationManager.getApplication()
