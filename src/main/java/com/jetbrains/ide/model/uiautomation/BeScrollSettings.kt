package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Auto-scroll settings of a tree grid; the companion is its own marshaller, also reachable as
 * marshaller.
 */
class BeScrollSettings : IPrintable {
    //companion
    
    companion object : IMarshaller<BeScrollSettings> {
        override val _type: KClass<BeScrollSettings> = BeScrollSettings::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeScrollSettings  {
            // Nothing is on the wire, so every read yields a new instance equal to any other.
            return BeScrollSettings()
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeScrollSettings)  {
        }
        
        val marshaller: IMarshaller<BeScrollSettings> get() = this
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        // Any two BeScrollSettings are equal, since the class holds no state.
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // All instances are equal, so all must share one hash code; a constant keeps that rule.
        return 0
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeScrollSettings (")
        printer.print(")")
    }
}
