// Stand-in for the IDE platform's ProgressCoroutineScope: a coroutine scope that carries a progress indicator.
package com.intellij.openapi.rd.util

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

class ProgressCoroutineScope(override val coroutineContext: CoroutineContext, val indicator: ProgressIndicator,
                             val progressLifetime: Lifetime = Lifetime.Eternal) : CoroutineScope
