/*
 * Lists six placement options: the four sides, DEFAULT and CURSOR. Its marshaller converts them to
 * and from ints.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.UniversalMarshaller

enum class BePosition {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM,
    DEFAULT,
    CURSOR
    ;
    /**
     * Reading an out-of-range int such as 6 throws IllegalArgumentException naming the range
     * [0..5]. Reordering the constants changes the values sent.
     */
    companion object {
        // Values are serialized by ordinal
        val marshaller = UniversalMarshaller<BePosition>(BePosition::class, { _, stream -> val ordinal = stream.readInt(); values().getOrNull(ordinal) ?: throw IllegalArgumentException("'" + ordinal + "' not in range of " + BePosition::class.simpleName + " values: [0.." + values().lastIndex + "]") }, { _, stream, value -> stream.writeInt(value.ordinal) } )
    }
}
