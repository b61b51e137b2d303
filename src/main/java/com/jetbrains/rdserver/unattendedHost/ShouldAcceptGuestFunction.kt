/*
 * Maps a yes/no decision to GuestAcceptance for callers that expect a java.util.function.Function:
 * true gives Accepted, false gives Declined.
 */
package com.jetbrains.rdserver.unattendedHost

import com.jetbrains.rdserver.guests.GuestAcceptance
import java.util.function.Function

internal object ShouldAcceptGuestFunction : Function<Boolean, GuestAcceptance> {
    override fun apply(it: Boolean): GuestAcceptance {
        return if (it) GuestAcceptance.Accepted else GuestAcceptance.Declined
    }
}
