/*
 * Lists the session outcomes and sends each one over the wire as its ordinal int.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.UniversalMarshaller

enum class SessionState {
    FullItemsPrepared, 
    ReturnedNull;
    
    
    companion object {
        val marshaller = UniversalMarshaller<SessionState>(SessionState::class, { ctx, buffer ->  
            val x = buffer.readInt() 
            // Only 0 and 1 are valid. A value such as 2 throws IllegalArgumentException.
            // Reordering the constants changes what each int means.
            if (x !in 0..values().lastIndex) throw IllegalArgumentException("'$x' not in range of ${SessionState::class.simpleName} values: [0..${values().lastIndex}]")
            else values()[x] }, { ctx, buffer, v ->  
            buffer.writeInt(v.ordinal)
        }) 
    }
}
