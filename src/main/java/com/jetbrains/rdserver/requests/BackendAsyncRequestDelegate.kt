package com.jetbrains.rdserver.requests

import com.jetbrains.rd.ide.model.RdRequest
import com.jetbrains.rd.ide.model.RdResponse
import com.jetbrains.rdserver.core.GuestProjectSession

/**
 * Handler bound to one RdRequest subtype; execute suspends, so responding may wait for other work.
 */
interface BackendAsyncRequestDelegate<TRequest : RdRequest> {
    /**
     * For every [request] message handler is called. [consumer] should be called explicitly to send a response.
     */
    suspend fun execute(session: GuestProjectSession, request: TRequest, consumer: (RdResponse) -> Unit)
}
