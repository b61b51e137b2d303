package com.jetbrains.ide.model.notifications

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass


/**
 * Has no fields, so its wire form is empty and any two instances are equal.
 */
class MessageBoxModel : IPrintable {
    //companion
    
    companion object : IMarshaller<MessageBoxModel> {
        override val _type: KClass<MessageBoxModel> = MessageBoxModel::class
        
        /**
         * Consumes nothing from the buffer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MessageBoxModel  {
            return MessageBoxModel()
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MessageBoxModel)  {
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares exact classes rather than using an is check.
        if (other == null || other::class != this::class) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Always 0, which agrees with equals treating all instances as equal.
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("MessageBoxModel (")
        printer.indent {
        }
        printer.print(")")
    }
}
