/*
 * Chooses how pasted text is adjusted, from no change through line or block indentation to a full
 * block reformat.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class ReformatOnPasteKind {
    NONE,
    INDENT_EACH_LINE,
    INDENT_BLOCK,
    REFORMAT_BLOCK;
    
    companion object {
        val marshaller: UniversalMarshaller<ReformatOnPasteKind> = FrameworkMarshallers.enum()
    }
}
