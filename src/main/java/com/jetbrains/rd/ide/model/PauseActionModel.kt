/*
 * Defines a debugger action that carries no data. Its marshaller writes nothing, and reading
 * always returns a new instance. Equality and hashing depend only on the class.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class PauseActionModel :  DebuggerActionModelBase() {
    //companion
    
    companion object : IMarshaller<PauseActionModel> {
        override val _type: KClass<PauseActionModel> = PauseActionModel::class
        
        
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): PauseActionModel  {
            return PauseActionModel(
            )
        }
        
        /**
         * Writes no bytes because there are no fields, so read must also consume none.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: PauseActionModel)  {
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Uses an exact class match, so an instance of any other DebuggerActionModelBase type is
        // never equal to this one.
        if (other == null || other::class != this::class) return false
        
        other as PauseActionModel
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Always 0, which matches equals treating every instance as equal.
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("PauseActionModel (")
        printer.print(")")
    }
    override fun toString() : String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
