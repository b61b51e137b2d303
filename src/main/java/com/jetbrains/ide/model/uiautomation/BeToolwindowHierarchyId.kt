package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass


/**
 * A value type with no fields: nothing is written or read, and every instance equals every other.
 */
class BeToolwindowHierarchyId : BeHierarchyId() {
    //companion
    
    companion object : IMarshaller<BeToolwindowHierarchyId> {
        override val _type: KClass<BeToolwindowHierarchyId> = BeToolwindowHierarchyId::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeToolwindowHierarchyId  {
            return BeToolwindowHierarchyId()
        }
        
        /**
         * Writes nothing; read builds a fresh instance without consuming bytes, so the two stay
         * aligned.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeToolwindowHierarchyId)  {
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The class check is exact, so an instance of another BeHierarchyId subclass never equals
        // this one.
        if (other == null || other::class != this::class) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // A constant hash, consistent with all instances being equal.
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeToolwindowHierarchyId (")
        printer.indent {
        }
        printer.print(")")
    }
}
