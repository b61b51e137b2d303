/*
 * Holds one icon identified by an extension-with-dot string id, as a value with field-based
 * equality, pretty printing and its own marshaller. The companion reads and writes that string,
 * interning it through the context's "Protocol" root when that root exists and sending it plainly
 * otherwise. Read and write must take the same branch for the same context, because the stream
 * layout differs between the two branches.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ShellIconModel (
    val extensionWithDotStringId: String
) : IconModel()
{
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ShellIconModel
        
        if (extensionWithDotStringId != other.extensionWithDotStringId) return false
        
        return true
    }
    override fun hashCode(): Int {
        var __r = 0
        // Starts from 0, so the result is just the string's own hash code, consistent with equals,
        // which compares only this field.
        __r = __r*31 + extensionWithDotStringId.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("ShellIconModel (")
        printer.indent {
            print("extensionWithDotStringId = "); extensionWithDotStringId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String {
        // Single-line mode makes toString show the same fields as print, without line breaks.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
    
    //companion
    
    companion object : IMarshaller<ShellIconModel> {
        override val _type: KClass<ShellIconModel> = ShellIconModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ShellIconModel {
            // interned through the "Protocol" root when one is present, plain string otherwise
            val extensionWithDotStringId = let {
                val __intern = ctx.internRoots["Protocol"]
                
                if (__intern != null)  {
                    // An invalid id means the writer could not intern the string and put the raw
                    // string right after the id.
                    val __rdid_id = buffer.readInternId()
                    if (__rdid_id.isValid) {
                        __intern.unIntern<String>(__rdid_id)
                    } else {
                        buffer.readString()
                    }
                } else
                buffer.readString()
            }
            return ShellIconModel(extensionWithDotStringId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ShellIconModel)  {
            value.extensionWithDotStringId.let {
                val __intern = ctx.internRoots["Protocol"]
                
                if (__intern != null) {
                    // The id is always written first, so the reader can tell from its validity
                    // whether a plain string follows.
                    val __rdid_id = __intern.intern(it)
                    buffer.writeInternId(__rdid_id)
                    if (!__rdid_id.isValid) {
                        buffer.writeString(it)
                    }
                } else
                buffer.writeString(it)
            }
        }
    }
}
