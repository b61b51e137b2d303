/*
 * Callback for user-list change events; the event argument is ignored, so every event, whatever
 * its kind, leads to one call of CodeWithMeToolbarUpdater.updateAllToolbars.
 */
package com.jetbrains.rd.platform.codeWithMe.toolbar

import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.util.reactive.IViewableList

// kotlin.Function1<com.jetbrains.rd.util.reactive.IViewableList.Event<com.jetbrains.codeWithMe.model.RdUserModel>, kotlin.Unit>
@Suppress("FunctionName")
private object CodeWithMeToolbarUpdaterLambda3 : Function1<IViewableList.Event<RdUserModel>, Unit> {
        override fun invoke(it: IViewableList.Event<RdUserModel>) {
            CodeWithMeToolbarUpdater.updateAllToolbars()
        }
      }
