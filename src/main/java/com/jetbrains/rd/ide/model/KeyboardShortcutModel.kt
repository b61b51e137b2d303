/*
 * Holds a shortcut made of one required key stroke and an optional second one, and gives it value
 * equality, a readable form and a binary marshaller. The companion object writes the first stroke
 * and then the nullable second stroke, and read takes them back in that same order, so the two
 * methods must change together.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class KeyboardShortcutModel (
    val firstKeyStroke: KeyStrokeModel,
    val secondKeyStroke: KeyStrokeModel?
) : ShortcutModel()
{
    
    override fun equals(other: Any?): Boolean{
        if (this === other) return true
        // Compares exact runtime classes, so an instance of any subclass never equals a
        // KeyboardShortcutModel with the same strokes.
        if (other == null || other::class != this::class) return false
        
        other as KeyboardShortcutModel
        
        if (firstKeyStroke != other.firstKeyStroke) return false
        if (secondKeyStroke != other.secondKeyStroke) return false
        
        return true
    }
    
    override fun hashCode(): Int{
        var __r = 0
        __r = __r*31 + firstKeyStroke.hashCode()
        // A missing second stroke adds 0, so with a first-stroke hash of 5 and no second stroke
        // the result is (0*31+5)*31+0 = 155.
        __r = __r*31 + if (secondKeyStroke != null) secondKeyStroke.hashCode() else 0
        return __r
    }
    
    override fun print(printer: PrettyPrinter) {
        printer.println("KeyboardShortcutModel (")
        printer.indent {
            print("firstKeyStroke = "); firstKeyStroke.print(printer); println()
            print("secondKeyStroke = "); secondKeyStroke.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
    
    companion object : IMarshaller<KeyboardShortcutModel> {
        override val _type: KClass<KeyboardShortcutModel> = KeyboardShortcutModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): KeyboardShortcutModel  {
            val firstKeyStroke = KeyStrokeModel.read(ctx, buffer)
            // The nullable wrapper here must match writeNullable in write, and it must come after
            // the first stroke, or the buffer would be read out of step.
            val secondKeyStroke = buffer.readNullable{ KeyStrokeModel.read(ctx, buffer) }
            return KeyboardShortcutModel(firstKeyStroke, secondKeyStroke)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: KeyboardShortcutModel)  {
            KeyStrokeModel.write(ctx, buffer, value.firstKeyStroke)
            buffer.writeNullable(value.secondKeyStroke) { KeyStrokeModel.write(ctx, buffer, it) }
        }
        
        
    }
}
