/*
 * An icon model identified by one path string. The marshaller writes only the path with
 * writeString, and read rebuilds the model from it, so a round trip yields an equal object.
 * Equality, hashing and printing all use path alone. Because comparison checks the exact runtime
 * class, another IconModel kind with the same path is never equal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport")
class FrontendIconModel (
    val path: String
) : IconModel()  {
    //companion
    
    companion object : IMarshaller<FrontendIconModel> {
        override val _type: KClass<FrontendIconModel> = FrontendIconModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FrontendIconModel  {
            val path = buffer.readString()
            return FrontendIconModel(path)
        }
        
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FrontendIconModel)  {
            buffer.writeString(value.path)
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        // The cast cannot fail, because the check above guarantees the same class.
        if (path != (other as FrontendIconModel).path) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from 0, the result is simply path.hashCode(); for path "a" that gives 97.
        __r = __r*31 + path.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FrontendIconModel (")
        printer.indent {
            // path is written inside an indented block through the rd print extension.
            print("path = "); path.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // singleLine keeps the multi-line print layout on one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
