/*
 * Callback receiving a possibly null user model; null and non-null values alike lead to one
 * CodeWithMeToolbarUpdater.updateAllToolbars call.
 */
package com.jetbrains.rd.platform.codeWithMe.toolbar

import com.jetbrains.codeWithMe.model.RdUserModel

// kotlin.Function1<com.jetbrains.codeWithMe.model.RdUserModel?, kotlin.Unit>
@Suppress("FunctionName")
private object CodeWithMeToolbarUpdaterLeadLambda : Function1<RdUserModel?, Unit> {
        override fun invoke(it: RdUserModel?) {
            CodeWithMeToolbarUpdater.updateAllToolbars()
        }
      }
