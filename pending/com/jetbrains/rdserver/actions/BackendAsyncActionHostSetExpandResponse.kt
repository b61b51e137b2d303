/*
 * Completes a pending expand request once a group's children are ready: it asks the host for a
 * presentation cache built from the factory and a children cache built from the group and event,
 * then sets both on the task as the response.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.PresentationFactory
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import java.util.function.Consumer

internal class BackendAsyncActionHostSetExpandResponse(private val task: RdTask<AsyncActionGroupExpandResponse>, private val host: BackendAsyncActionHost, private val actionEvent: AnActionEvent, private val group: AnAction, private val factory: PresentationFactory) :
        Consumer<List<AnAction>> {
    override fun accept(it: List<AnAction>) {
        val presentationCache = host.createPresentationCache(factory)
        // The cast throws ClassCastException when the stored action is not an ActionGroup, and
        // then the task is not set by this call.
        val childrenCache = host.createChildrenCache(group as ActionGroup, actionEvent)
        task.set(AsyncActionGroupExpandResponse(presentationCache, childrenCache))
    }
}
