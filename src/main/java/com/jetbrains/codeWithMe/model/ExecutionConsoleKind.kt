/*
 * Defines three console kinds that cross the rd protocol, together with a marshaller that reads
 * and writes each kind as an int.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.UniversalMarshaller

enum class ExecutionConsoleKind {
    TerminalExecutionConsole,
    LanguageConsoleImpl,
    Default;
    
    companion object {
        // Enum values travel as their ordinal
        val marshaller = UniversalMarshaller(
            ExecutionConsoleKind::class, 
            { _, stream -> 
                val ordinal = stream.readInt()
                val values = values()
                // An int outside 0..2 throws IllegalArgumentException instead of failing on the
                // array index; reordering constants changes each int's meaning.
                require(ordinal in 0..values.lastIndex) {
                    "'$ordinal' not in range of ${ExecutionConsoleKind::class.simpleName} values: [0..${values.lastIndex}]"
                }
                values[ordinal]
            } , 
            { _, stream, v -> stream.writeInt(v.ordinal) }
        )
    }
}
