/*
 * Lists completion item kinds and provides a marshaller that sends each kind as its ordinal int
 * and checks the range when reading it back.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.UniversalMarshaller

@Suppress("EXPERIMENTAL_API_USAGE") 
enum class CompletionItemType {
    /**
     * Declaration order is the wire format because the ordinal is written, so reordering or
     * inserting constants changes what peers decode.
     */
    Default, 
    TemplateItem, 
    PostfixTemplate, 
    NamedParameter;
    companion object {
        val marshaller: UniversalMarshaller<CompletionItemType> = UniversalMarshaller(CompletionItemType::class, reader@{ _: SerializationCtx, stream: AbstractBuffer ->
            val index = (stream).readInt()
            val values = values()
            // Rejects indices outside the constants: reading 4 fails here because lastIndex is 3.
            if (index < 0 || index > values.lastIndex) {
                throw IllegalArgumentException("'$index' not in range of " + CompletionItemType::class.simpleName + " values: [0.." + values.lastIndex + "]")
            }
            values[index]
        }, { _: SerializationCtx, stream: AbstractBuffer, v: CompletionItemType ->
            (stream).writeInt(v.ordinal)
        }, null)
    }
}
