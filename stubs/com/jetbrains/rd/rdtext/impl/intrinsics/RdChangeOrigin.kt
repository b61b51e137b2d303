// Stand-in for the rd text library's RdChangeOrigin: which side a text change came from.
package com.jetbrains.rd.rdtext.impl.intrinsics

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class RdChangeOrigin {
    /**
     * No constants, unlike the library's enum.
     */
    ;
    companion object {
        val marshaller: UniversalMarshaller<RdChangeOrigin> = FrameworkMarshallers.enum()
    }
}
