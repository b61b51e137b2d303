/*
 * Models a named flag that carries a string value and marshals it for the rd protocol. The
 * companion writes the inherited name and then the string value, and read takes them back in that
 * order. It then calls the constructor, whose parameters put the value first. equals, hashCode and
 * print each cover both fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class TestModeStringFlag (
    val stringValue: kotlin.String,
    name: kotlin.String
) : TestModeFlag (name) {
    companion object : IMarshaller<TestModeStringFlag> {
        override val _type: KClass<TestModeStringFlag> = TestModeStringFlag::class
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TestModeStringFlag)  {
            buffer.writeString(value.name)
            buffer.writeString(value.stringValue)
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TestModeStringFlag  {
            val name = buffer.readString()
            val stringValue = buffer.readString()
            return TestModeStringFlag(stringValue, name)
        }
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // A flag is equal only to another TestModeStringFlag; a flag of another TestModeFlag type
        // with the same name compares unequal because the runtime classes differ.
        if (other == null || other::class != this::class) return false
        
        other as TestModeStringFlag
        
        if (stringValue != other.stringValue) return false
        if (name != other.name) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // The value's hash is taken first and multiplied by 31 before the name's hash is added, so
        // swapping the contents of the two strings generally gives a different hash.
        __r = __r*31 + stringValue.hashCode()
        __r = __r*31 + name.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("TestModeStringFlag (")
        printer.indent {
            print("stringValue = "); stringValue.print(printer); println()
            print("name = "); name.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
