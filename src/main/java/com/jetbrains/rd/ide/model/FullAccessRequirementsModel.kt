package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass


/**
 * Has no fields. write emits nothing and read builds a fresh instance, so any two instances are
 * equal and hash to 0.
 */
class FullAccessRequirementsModel : AccessRequirementsModel() {
    //companion
    
    companion object : IMarshaller<FullAccessRequirementsModel> {
        override val _type: KClass<FullAccessRequirementsModel> = FullAccessRequirementsModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FullAccessRequirementsModel  {
            return FullAccessRequirementsModel()
        }
        
        /**
         * Empty to mirror read, which consumes no bytes for this type.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FullAccessRequirementsModel)  {
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FullAccessRequirementsModel (")
        printer.indent {
        }
        printer.print(")")
    }
}
