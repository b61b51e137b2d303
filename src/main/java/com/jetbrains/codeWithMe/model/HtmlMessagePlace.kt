/*
 * Declares the two HtmlMessagePlace values, together with the enum marshaller that
 * HtmlMessageModel registers for putting them on the wire.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class HtmlMessagePlace {
    Editor, 
    Balloon;
    companion object {
        
        val marshaller: UniversalMarshaller<HtmlMessagePlace> = FrameworkMarshallers.enum<HtmlMessagePlace>()
    }
}
