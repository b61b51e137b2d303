/*
 * Reacts to any change in the followers list by asking the outer service to re-check its state;
 * the event itself is not read.
 */
package com.jetbrains.rd.platform.codeWithMe.control.following

import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.util.reactive.IViewableList

internal class CodeWithMeEditorMarkServiceFollowersListener(private val outer: CodeWithMeEditorMarkServiceOnStarted) : Function1<IViewableList.Event<RdUserModel>, kotlin.Unit>  {

  override operator fun invoke(it: IViewableList.Event<RdUserModel>) {
    outer.service.checkState()
  }
}
