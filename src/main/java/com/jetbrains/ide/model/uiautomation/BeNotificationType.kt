/*
 * Lists the kinds of notification and gives them a marshaller so they can be sent over the rd
 * protocol.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class BeNotificationType {
    DEFAULT,
    ERROR,
    SUCCESS,
    WARNING,
    INFO,
    IDE_BACKGROUND;
    companion object {
        val marshaller = FrameworkMarshallers.enum<BeNotificationType>()
    }
}
