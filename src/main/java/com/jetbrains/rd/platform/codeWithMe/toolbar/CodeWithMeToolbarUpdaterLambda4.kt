/*
 * Boolean callback that ignores the value and calls CodeWithMeToolbarUpdater.updateAllToolbars on
 * each invocation.
 */
package com.jetbrains.rd.platform.codeWithMe.toolbar

// kotlin.Function1<kotlin.Boolean, kotlin.Unit>
@Suppress("FunctionName")
private object CodeWithMeToolbarUpdaterLambda4 : Function1<Boolean, Unit> {
          override fun invoke(it: Boolean) {
            CodeWithMeToolbarUpdater.updateAllToolbars()
          }
        }
