/*
 * Lists the states a session can be in, with an enum marshaller for sending them over the
 * protocol.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class CWMSessionStatus {
    LICENSED_SESSION,
    FREE_SESSION,
    EXPIRED,
    FREE_SESSION_STOPPED;

    companion object {
        val marshaller = FrameworkMarshallers.enum<CWMSessionStatus>()
    }
}
