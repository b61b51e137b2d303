/*
 * Lists the ways a diff can be highlighted. Its marshaller passes each value through the rd
 * buffer's readEnum and writeEnum helpers, so both peers need matching constant lists.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.UniversalMarshaller
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum

enum class DiffHighlightPolicy {
    BY_LINE, BY_WORD, BY_WORD_SPLIT, BY_CHAR, DO_NOT_HIGHLIGHT;
    
    companion object {
        val marshaller = UniversalMarshaller(DiffHighlightPolicy::class, { ctx, buffer -> buffer.readEnum<DiffHighlightPolicy>() }, {ctx, buffer, value -> buffer.writeEnum(value)}, null)
    }
    
}
