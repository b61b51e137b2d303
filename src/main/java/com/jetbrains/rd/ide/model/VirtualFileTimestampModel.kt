/*
 * Immutable upgradable-action timestamp value identified only by a path string. It is serialized
 * as that single string with no id. Equality, hash code and printing depend on the path alone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class VirtualFileTimestampModel (
    val path: String
) : UpgradableActionTimestampModel()  {
    //companion
    
    companion object : IMarshaller<VirtualFileTimestampModel> {
        override val _type: KClass<VirtualFileTimestampModel> = VirtualFileTimestampModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): VirtualFileTimestampModel  {
            // The buffer holds just the path, so write must emit nothing else for reads to stay
            // aligned.
            val path = buffer.readString()
            return VirtualFileTimestampModel(path)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: VirtualFileTimestampModel)  {
            buffer.writeString(value.path)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requiring the same runtime class keeps equality symmetric, because no other type can
        // match a VirtualFileTimestampModel.
        if (other == null || other::class != this::class) return false
        
        other as VirtualFileTimestampModel
        
        // The != operator compares string contents by equals, so two paths are equal only when
        // identical character for character.
        if (path != other.path) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With a start of 0 the result is path.hashCode(); for a path "a" (hash 97) that gives
        // 0*31+97 = 97.
        __r = __r*31 + path.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("VirtualFileTimestampModel (")
        printer.indent {
            print("path = "); path.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
