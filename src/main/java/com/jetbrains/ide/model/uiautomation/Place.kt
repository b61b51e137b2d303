/*
 * Two placement choices serialized as their ordinal ints, written from v.ordinal and read back by
 * indexing values(). Reordering the constants changes the meaning of every stored or sent number.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.UniversalMarshaller

enum class Place {
    Default,
    ToolbarLeft;
    companion object {
        val marshaller = UniversalMarshaller<com.jetbrains.ide.model.uiautomation.Place>(
                com.jetbrains.ide.model.uiautomation.Place::class,
                { ctx: com.jetbrains.rd.framework.SerializationCtx, stream: com.jetbrains.rd.framework.AbstractBuffer ->
                    val ordinal = stream.readInt()
                    // With two constants the valid range is [0..1], so reading 2 or a negative int
                    // throws IllegalArgumentException.
                    values().getOrElse(ordinal) { throw IllegalArgumentException("'$ordinal' not in range of ${com.jetbrains.ide.model.uiautomation.Place::class.simpleName} values: [0..${values().count() - 1}]") }
                },
                { ctx: com.jetbrains.rd.framework.SerializationCtx, stream: com.jetbrains.rd.framework.AbstractBuffer, v: com.jetbrains.ide.model.uiautomation.Place ->
                    stream.writeInt(v.ordinal)
                })
    }
}
