/*
 * Describes one file-system entry as a value that can be sent over an rd protocol connection. It
 * holds a name, a full path string and a directory flag. The companion marshaller writes name,
 * fullPath and isDirectory in that order, and read consumes them in the same order, so the two
 * methods must change together. Equality and hashing use all three fields, and print lists them
 * with labels.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RemoteControlFsEntry (
    val name: String,
    val fullPath: String,
    val isDirectory: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RemoteControlFsEntry> {
        override val _type: KClass<RemoteControlFsEntry> = RemoteControlFsEntry::class
        
        /**
         * Reads two strings, then a boolean. Swapping name and fullPath here but not in write
         * would silently exchange the two values, since both are strings and nothing in the buffer
         * tells them apart.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RemoteControlFsEntry  {
            val name = buffer.readString()
            val fullPath = buffer.readString()
            val isDirectory = buffer.readBool()
            return RemoteControlFsEntry(name, fullPath, isDirectory)
        }
        
        /**
         * ctx goes unused because every field is a plain string or boolean with no nested
         * marshaller.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RemoteControlFsEntry)  {
            buffer.writeString(value.name)
            buffer.writeString(value.fullPath)
            buffer.writeBool(value.isDirectory)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Only an object of exactly this class can match. Null or any other type is unequal before
        // a field is compared.
        if (other == null || other::class != this::class) return false
        
        other as RemoteControlFsEntry
        
        if (name != other.name) return false
        if (fullPath != other.fullPath) return false
        if (isDirectory != other.isDirectory) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // isDirectory contributes Boolean.hashCode, 1231 for true and 1237 for false. So two
        // entries with the same name and path still hash differently when only the flag differs.
        var __r = 0
        __r = __r*31 + name.hashCode()
        __r = __r*31 + fullPath.hashCode()
        __r = __r*31 + isDirectory.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RemoteControlFsEntry (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("fullPath = "); fullPath.print(printer); println()
            print("isDirectory = "); isDirectory.print(printer); println()
        }
        printer.print(")")
    }
}
