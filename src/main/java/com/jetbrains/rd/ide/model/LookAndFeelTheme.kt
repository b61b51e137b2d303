/*
 * Defines two editor themes and a marshaller that encodes each theme as its ordinal int, so the
 * order of the constants is the wire format.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.UniversalMarshaller

enum class LookAndFeelTheme {
    Darcula,
    IntelliJ;

    companion object {
        val marshaller: UniversalMarshaller<LookAndFeelTheme> = UniversalMarshaller(LookAndFeelTheme::class, { _, stream ->
            val value = stream.readInt()
            // An int outside 0..lastIndex, for example 2, throws instead of mapping to a theme.
            LookAndFeelTheme.values().getOrNull(value) ?: throw IllegalArgumentException("'$value' not in range of ${LookAndFeelTheme::class.simpleName} values: [0..${LookAndFeelTheme.values().lastIndex}]")
        }, { _, stream, v -> stream.writeInt(v.ordinal) })
    }
}
