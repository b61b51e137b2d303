/*
 * Carries a console's kind, an optional text control id and an optional UI control as an rd
 * bindable model. The companion marshaller writes the entity id, then the kind, then the two
 * nullable fields. Read consumes them in that same order and then restores the id, so read and
 * write must change together. The init block registers the UI control as a bindable child so it
 * binds with its parent, and deepClone rebuilds the object with a cloned control.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ConsoleInfo (
    val executionConsoleKind: ExecutionConsoleKind,
    val consoleTextControlId: TextControlId?,
    val languageConsoleBeControl: BeControl?
) : RdBindableBase() {
    
    //companion
    
    companion object : IMarshaller<ConsoleInfo> {
        override val _type : KClass<ConsoleInfo> = ConsoleInfo::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) : ConsoleInfo  {
            // The id comes first on the wire, matching write, and withId reattaches it to the new
            // object below.
            val id = RdId.read(buffer)
            val executionConsoleKind = buffer.readEnum<ExecutionConsoleKind>()
            val consoleTextControlId = buffer.readNullable { TextControlId.read(ctx, buffer) }
            // The field is declared only as BeControl, so it is read through the context's
            // polymorphic serializers rather than a fixed marshaller.
            val languageConsoleBeControl = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, BeControl) }
            val res = ConsoleInfo(executionConsoleKind, consoleTextControlId, languageConsoleBeControl)
            return res.withId(id) as ConsoleInfo
		}
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ConsoleInfo)  {
            value.rdid.write(buffer)
            buffer.writeEnum(value.executionConsoleKind)
            buffer.writeNullable(value.consoleTextControlId) { TextControlId.write(ctx, buffer, it) }
            buffer.writeNullable(value.languageConsoleBeControl) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
		}
        
        
    }
    //initializer
    init {
        // The pair is added even when the control is null; only this field is a child, since the
        // kind and text control id are plain values.
        bindableChildren.add("languageConsoleBeControl" to languageConsoleBeControl)
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ConsoleInfo (")
        run {
            printer.indent {
                print("executionConsoleKind = "); executionConsoleKind.print(printer); println()
                print("consoleTextControlId = "); consoleTextControlId.print(printer); println()
                print("languageConsoleBeControl = "); languageConsoleBeControl.print(printer); println()
            }
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ConsoleInfo   {
        return ConsoleInfo(
            executionConsoleKind,
            consoleTextControlId,
            languageConsoleBeControl?.deepClonePolymorphic()
        )
    }
}
