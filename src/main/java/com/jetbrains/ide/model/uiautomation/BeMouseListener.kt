/*
 * Models a listener that pairs a mouse action with the inherited reaction signal and
 * overrideDefault flag, and supplies a marshaller that serializes id, signal, flag and action. The
 * public constructor creates a fresh payload-free signal. The private constructor takes an
 * existing signal and is used by read and deepClone. Reading must consume fields in exactly the
 * order write emits them.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class BeMouseListener private constructor(
    val mouseAction: BeMouseAction,
    _reaction: RdSignal<Unit>,
        overrideDefault: Boolean = false
) : BeActionListener(
    _reaction,
        overrideDefault
) {
    //companion
    
    companion object : IMarshaller<BeMouseListener> {
        override val _type: KClass<BeMouseListener> = BeMouseListener::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeMouseListener  {
            // Fields come off the buffer in write's order: id, reaction signal, overrideDefault,
            // then mouseAction. Reordering either side would misread every later field.
            val _id = RdId.read(buffer)
            val _reaction = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val overrideDefault = buffer.readBool() 
            val mouseAction = buffer.readEnum<BeMouseAction>()
            // The id read first is attached to the newly built listener through withId.
            return BeMouseListener(mouseAction, _reaction, overrideDefault).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeMouseListener) {
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._reaction)
            buffer.writeBool(value.overrideDefault) 
            buffer.writeEnum(value.mouseAction)
        }
        
        
    }
    
    constructor(
        mouseAction: BeMouseAction,
        overrideDefault: Boolean = false
    ) : this(
        mouseAction,
        RdSignal(FrameworkMarshallers.Void as ISerializer<Unit>),
        overrideDefault
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("BeMouseListener (")
        printer.indent {
            print("mouseAction = "); mouseAction.print(printer); println()
            print("reaction = "); _reaction.print(printer); println()
            print("overrideDefault = "); overrideDefault.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeMouseListener   {
        // The reaction signal is cloned through deepClonePolymorphic rather than shared, while the
        // enum and flag are passed as plain values.
        return BeMouseListener(
            mouseAction,
            _reaction.deepClonePolymorphic(),
            overrideDefault
        )
    }
}
