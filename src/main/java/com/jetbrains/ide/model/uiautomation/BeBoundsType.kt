/*
 * Lists the ways a bounds size applies (minimum, fixed or maximum) and exposes a framework enum
 * marshaller for it.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class BeBoundsType {
    MIN_SIZE,
    FIXED_SIZE,
    MAX_SIZE;
    companion object {
        val marshaller: UniversalMarshaller<BeBoundsType> = FrameworkMarshallers.enum<BeBoundsType>()
    }
}
