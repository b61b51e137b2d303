/*
 * Represents a step-into debugger action with no fields of its own. Its marshaller writes nothing
 * and reads by simply constructing a new instance, so the value takes no bytes in the buffer.
 * Equality, hashing and printing reflect that emptiness.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class StepIntoActionModel (
) : DebuggerActionModelBase(
)
{
    companion object : IMarshaller<StepIntoActionModel> {
        override val _type: KClass<StepIntoActionModel> = StepIntoActionModel::class
        
        @Suppress("LocalVariableName")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): StepIntoActionModel  {
            return StepIntoActionModel()
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: StepIntoActionModel)  {
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // With no fields to compare, any two instances with the same runtime class are equal.
        if (other == null || other::class != this::class) return false
        
        other as StepIntoActionModel
        
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Every instance hashes to 0, which matches every instance being equal.
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("StepIntoActionModel (")
        // print emits only the opening line and the closing parenthesis; toString collapses them
        // into one line.
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
