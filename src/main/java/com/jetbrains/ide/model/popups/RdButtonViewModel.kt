/*
 * Defines a button model for a remote-model popup. It has an optional tooltip, an optional
 * shortcut, an optional icon and an `execute` signal. The companion marshaller writes and reads
 * the entity id, the three nullable fields and then the signal, always in that order. The init
 * block registers the signal as a bindable child, so it binds together with this model. The public
 * constructor creates a fresh signal with the Void serializer, while `read` and `deepClone` go
 * through the private constructor to supply a signal of their own.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdButtonViewModel private constructor(
    val tooltip: String?,
    val shortcut: String?,
    val icon: IconModel?,
    private val _execute: RdSignal<Unit>
) : ProtoViewModel() {
    //companion
    
    companion object : IMarshaller<RdButtonViewModel> {
        override val _type: KClass<RdButtonViewModel> = RdButtonViewModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdButtonViewModel  {
            // The read order must mirror `write` exactly (id, tooltip, shortcut, icon, signal),
            // because the buffer carries no field names and any reordering would misparse every
            // later field.
            val _id = RdId.read(buffer)
            val tooltip = buffer.readNullable { buffer.readString() }
            val shortcut = buffer.readNullable { buffer.readString() }
            // The icon is read polymorphically, so the concrete `IconModel` subtype recorded by
            // `writePolymorphic` is restored; the cast to the abstract declaration is what
            // `readPolymorphic` requires.
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion as IAbstractDeclaration<IconModel>) }
            val _execute = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            // `withId` reattaches the id read first, so the rebuilt model keeps the identity the
            // writer sent.
            return RdButtonViewModel(tooltip, shortcut, icon, _execute).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdButtonViewModel)  {
            value.rdid.write(buffer)
            buffer.writeNullable(value.tooltip) { buffer.writeString(it) }
            buffer.writeNullable(value.shortcut) { buffer.writeString(it) }
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it as IconModel) } 
            RdSignal.write(ctx, buffer, value._execute)
        }
        
        
    }
    //fields
    val execute: ISignal<Unit> get() = _execute
    //initializer
    init {
        // Registering the signal under the name "execute" makes it bind and unbind whenever this
        // model does.
        bindableChildren.add("execute" to _execute)
    }
    //secondary constructor
    constructor(
        tooltip: String?,
        shortcut: String?,
        icon: IconModel?
    ) : this(
        tooltip,
        shortcut,
        icon,
        RdSignal<Unit>(FrameworkMarshallers.Void as ISerializer<Unit>)
    )
    
    
    
    //methods
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdButtonViewModel (")
        printer.indent {
            print("tooltip = "); tooltip.print(printer); println()
            print("shortcut = "); shortcut.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("execute = "); _execute.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Tooltip, shortcut and icon are passed through as they are, but the signal is deep-cloned, so
     * the copy gets its own signal rather than sharing this one's.
     */
    override fun deepClone(): RdButtonViewModel  {
        return RdButtonViewModel(
            tooltip,
            shortcut,
            icon,
            _execute.deepClonePolymorphic()
        )
    }
    
    
    
    
}
