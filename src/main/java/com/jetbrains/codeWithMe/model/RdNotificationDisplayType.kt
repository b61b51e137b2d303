/*
 * Lists the ways a notification can be displayed, and the companion provides the framework's enum
 * marshaller for sending these values.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class RdNotificationDisplayType {
    NONE,
    BALLOON,
    STICKY_BALLOON,
    TOOL_WINDOW;
    companion object {
        val marshaller: UniversalMarshaller<RdNotificationDisplayType> = FrameworkMarshallers.enum<RdNotificationDisplayType>()
    }
}
