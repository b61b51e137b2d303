/*
 * Lists the kinds a build message event can carry; the companion marshaller lets rd serialize them
 * as enum values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class MessageEventKind {
    Error, 
    Warning, 
    Info, 
    Statistics, 
    Simple;
    companion object {
        val marshaller: UniversalMarshaller<MessageEventKind> = FrameworkMarshallers.enum<MessageEventKind>()
    }
}
