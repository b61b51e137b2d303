/*
 * Lists four speed search modes and provides an enum marshaller for sending them over rd.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class BeSpeedSearch {
    DISABLED,
    ENABLED_HIGHLIGHT,
    ENABLED_FILTER_AUTO,
    ENABLED_FILTER_ALWAYS_VISIBLE
    ;
    companion object {
        val marshaller = FrameworkMarshallers.enum<BeSpeedSearch>()
    }
}
