/*
 * Three sort orders sent over the wire as their ordinal numbers: write stores v.ordinal as an int
 * and read indexes values() with it. Reordering or inserting constants therefore changes what an
 * existing int decodes to.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.UniversalMarshaller

enum class OrderBy {
    ASC,
    DESC,
    UNSORTED;
    companion object {
        val marshaller = UniversalMarshaller<com.jetbrains.ide.model.uiautomation.OrderBy>(
                com.jetbrains.ide.model.uiautomation.OrderBy::class,
                { ctx: com.jetbrains.rd.framework.SerializationCtx, stream: com.jetbrains.rd.framework.AbstractBuffer ->
                    val ordinal = stream.readInt()
                    // An out-of-range int such as 3 or -1 throws IllegalArgumentException
                    // reporting the valid range [0..2] rather than yielding a value.
                    values().getOrElse(ordinal) { throw IllegalArgumentException("'$ordinal' not in range of ${com.jetbrains.ide.model.uiautomation.OrderBy::class.simpleName} values: [0..${values().count() - 1}]") }
                },
                { ctx: com.jetbrains.rd.framework.SerializationCtx, stream: com.jetbrains.rd.framework.AbstractBuffer, v: com.jetbrains.ide.model.uiautomation.OrderBy ->
                    stream.writeInt(v.ordinal)
                })
    }
}
