/*
 * Lists the ways a guest session can end, with a companion marshaller built by
 * FrameworkMarshallers.enum for sending the values.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class GuestTerminationReason {
    FREE_SESSION_ENDED,
    KICKED_BY_HOST,
    SHUTDOWN,
    ERROR,
    UNKNOWN;

    companion object {
        val marshaller = FrameworkMarshallers.enum<GuestTerminationReason>()
    }
}
