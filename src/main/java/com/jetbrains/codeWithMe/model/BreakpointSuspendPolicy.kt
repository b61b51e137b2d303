/*
 * Lists how a breakpoint suspends execution, and sends each constant over the wire as its ordinal
 * int.
 */
package com.jetbrains.codeWithMe.model

enum class BreakpointSuspendPolicy {
    All,
    
    Thread,
    
    None;
    
    companion object {
        /**
         * Read rejects ints outside 0..2, for example 3 throws IllegalArgumentException, and
         * reordering constants changes what each int means.
         */
        @Suppress("UNCHECKED_CAST")
        val marshaller = com.jetbrains.rd.framework.UniversalMarshaller<BreakpointSuspendPolicy>(BreakpointSuspendPolicy::class, { ctx, stream -> val v = stream.readInt(); values()[if(v < 0 || v >= values().size) throw IllegalArgumentException("'${v}' not in range of ${BreakpointSuspendPolicy::class.simpleName} values: [0..${values().lastIndex}]" ) else v]; }, { _, stream, v -> stream.writeInt(v.ordinal) }, null )
    }
}
