/*
 * Two predefined kinds encoded on the wire as their ordinal ints, written from v.ordinal and
 * decoded by indexing values(). Constant order is part of the encoding, so moving or inserting a
 * constant alters what each number means.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.UniversalMarshaller

enum class PredefinedType {
    DEFAULT,
    PROCESS_ICON;
    companion object {
        val marshaller = UniversalMarshaller<com.jetbrains.ide.model.uiautomation.PredefinedType>(
                com.jetbrains.ide.model.uiautomation.PredefinedType::class,
                { ctx: com.jetbrains.rd.framework.SerializationCtx, stream: com.jetbrains.rd.framework.AbstractBuffer ->
                    val ordinal = stream.readInt()
                    // Only 0 and 1 decode; any other int, for example 5, throws
                    // IllegalArgumentException reporting the range [0..1].
                    values().getOrElse(ordinal) { throw IllegalArgumentException("'$ordinal' not in range of ${com.jetbrains.ide.model.uiautomation.PredefinedType::class.simpleName} values: [0..${values().count() - 1}]") }
                },
                { ctx: com.jetbrains.rd.framework.SerializationCtx, stream: com.jetbrains.rd.framework.AbstractBuffer, v: com.jetbrains.ide.model.uiautomation.PredefinedType ->
                    stream.writeInt(v.ordinal)
                })
    }
}
