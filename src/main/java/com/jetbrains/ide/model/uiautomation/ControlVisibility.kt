/*
 * Defines three visibility states, Visible, Collapsed and Hidden, along with a marshaller that
 * reads and writes them over the protocol.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class ControlVisibility {
    Visible, 
    Collapsed, 
    Hidden;

    companion object {
        val marshaller: UniversalMarshaller<ControlVisibility> = FrameworkMarshallers.enum<ControlVisibility>()
    }
}
