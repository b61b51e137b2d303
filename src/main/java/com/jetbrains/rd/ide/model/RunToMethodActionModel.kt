/*
 * A debugger action that names a method by a type name and a method name, built on
 * DebuggerActionModelBase. The companion marshaller writes the two strings in a fixed order, type
 * first and then method, and read consumes them in that same order. Equality, hashing and the
 * pretty printer all use both fields together.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RunToMethodActionModel (
    val typeName: String,
    val methodName: String
) : DebuggerActionModelBase()
 {
    //companion
    
    companion object : IMarshaller<RunToMethodActionModel> {
        override val _type: KClass<RunToMethodActionModel> = RunToMethodActionModel::class
        
        /**
         * These reads must mirror the order in write. Both fields are strings, so swapping the
         * reads would silently exchange typeName and methodName with no error.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RunToMethodActionModel {
            val typeName = buffer.readString()
            val methodName = buffer.readString()
            return RunToMethodActionModel(typeName, methodName)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RunToMethodActionModel)  {
            buffer.writeString(value.typeName)
            buffer.writeString(value.methodName)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // An exact class match means an instance of a subclass with the same names is not equal.
        if (other == null || other::class != this::class) return false
        
        other as RunToMethodActionModel
        
        if (typeName != other.typeName) return false
        if (methodName != other.methodName) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Mixes the fields in order. If typeName hashes to 2 and methodName to 3, the result is
        // (0*31+2)*31+3 = 65, so swapping the two values usually changes the hash.
        __r = __r*31 + typeName.hashCode()
        __r = __r*31 + methodName.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RunToMethodActionModel (")
        printer.indent {
            print("typeName = "); typeName.print(printer); println()
            print("methodName = "); methodName.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Sends print through a single-line printer, so both fields appear on one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
