/*
 * Lists how whitespace is treated when texts are compared. Its marshaller sends a value through
 * the rd buffer's readEnum and writeEnum helpers, in the same way as DiffHighlightPolicy.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.UniversalMarshaller
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum

enum class DiffIgnorePolicy {
    DEFAULT, TRIM_WHITESPACES, IGNORE_WHITESPACES;
    
    companion object {
        val marshaller = UniversalMarshaller(DiffIgnorePolicy::class, { ctx, buffer -> buffer.readEnum<DiffIgnorePolicy>() }, {ctx, buffer, value -> buffer.writeEnum(value)}, null)
    }
    
}
