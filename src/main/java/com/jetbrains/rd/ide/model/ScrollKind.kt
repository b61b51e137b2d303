/*
 * Defines the scroll modes and a marshaller that sends each mode as its ordinal int, so both ends
 * must list the constants in the same order.
 */
package com.jetbrains.rd.ide.model

enum class ScrollKind{
    Center,
    UpperHalf,
    LowerHalf,
    Smart,
    Relative;
    companion object {
        /**
         * An int outside 0..4 throws IllegalArgumentException instead of yielding a mode.
         */
        val marshaller = com.jetbrains.rd.framework.UniversalMarshaller<ScrollKind>(ScrollKind::class, { _, buffer -> when(val ordinal = buffer.readInt() ) {
                in ScrollKind.values().indices -> ScrollKind.values()[ordinal]
                else -> throw java.lang.IllegalArgumentException("\'$ordinal\' not in range of ${ScrollKind::class.simpleName} values: [0..${ScrollKind.values().lastIndex}]")
            }
        }, { _, buffer, value -> buffer.writeInt(value.ordinal.toInt()) }, null)
    }
}
