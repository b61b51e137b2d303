/*
 * Models a named flag that carries a true/false value and marshals it for the rd protocol. The
 * companion writes the inherited name first and the boolean second, and read takes them back in
 * that same order, so the two methods must change together. equals, hashCode and print all cover
 * both fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class TestModeBooleanFlag (
    val booleanValue: kotlin.Boolean,
    name: kotlin.String
) : TestModeFlag (name) {
    companion object : IMarshaller<TestModeBooleanFlag> {
        override val _type: KClass<TestModeBooleanFlag> = TestModeBooleanFlag::class
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TestModeBooleanFlag)  {
            buffer.writeString(value.name)
            buffer.writeBool(value.booleanValue)
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TestModeBooleanFlag  {
            val name = buffer.readString()
            val booleanValue = buffer.readBool()
            // The constructor takes the value before the name, which is the reverse of the wire
            // order, so the arguments are passed in constructor order here.
            return TestModeBooleanFlag(booleanValue, name)
        }
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Because runtime classes are compared, a flag of any other TestModeFlag type is never
        // equal to this one, even when the names match.
        if (other == null || other::class != this::class) return false
        
        other as TestModeBooleanFlag
        
        if (booleanValue != other.booleanValue) return false
        if (name != other.name) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // Example: for booleanValue true the JVM Boolean hash is 1231, so __r becomes 1231 before
        // it is multiplied by 31 and the name's hash is added.
        __r = __r*31 + booleanValue.hashCode()
        __r = __r*31 + name.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("TestModeBooleanFlag (")
        printer.indent {
            print("booleanValue = "); booleanValue.print(printer); println()
            print("name = "); name.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
