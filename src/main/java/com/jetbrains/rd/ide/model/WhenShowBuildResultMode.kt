/*
 * Defines four options in a fixed order, with an enum marshaller from the framework so values can
 * be written to and read from protocol buffers.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class WhenShowBuildResultMode {
    Always,
    ForWarningsOrErrors,
    ForErrors,
    Never;
    companion object {
        val marshaller: UniversalMarshaller<WhenShowBuildResultMode> = FrameworkMarshallers.enum()
    }
}
