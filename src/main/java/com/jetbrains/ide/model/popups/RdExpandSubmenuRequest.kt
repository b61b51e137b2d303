/*
 * Describes a request to open the submenu of one popup item: an item index plus an optional,
 * reactive slot for the submenu model, which may hold any subtype of RdPopupMenuModelBase. The
 * companion marshals the RdId, then the index, then the property, and read rebuilds through the
 * private constructor so the deserialized property is kept. The public constructor starts with an
 * empty slot. Both construction paths pass through the init block that registers the slot as a
 * bindable child.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdExpandSubmenuRequest private constructor(
    val expandedItem: Int,
    private val _submenu: RdOptionalProperty<RdPopupMenuModelBase>
) : RdBindableBase() {
    
    companion object : IMarshaller<RdExpandSubmenuRequest> {
        override val _type: KClass<RdExpandSubmenuRequest> = RdExpandSubmenuRequest::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdExpandSubmenuRequest {
            val _id = RdId.read(buffer)
            val expandedItem = buffer.readInt()
            // AbstractPolymorphic lets the property carry whichever concrete submenu model subtype
            // was written, rather than one fixed class.
            val _submenu = RdOptionalProperty.read(ctx, buffer, AbstractPolymorphic(RdPopupMenuModelBase))
            return RdExpandSubmenuRequest(expandedItem, _submenu).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdExpandSubmenuRequest) {
            value.rdid.write(buffer)
            buffer.writeInt(value.expandedItem)
            RdOptionalProperty.write(ctx, buffer, value._submenu)
        }
    }
    
    val submenu: IOptProperty<RdPopupMenuModelBase> get() = _submenu
    
    init {
        // Registering the property under the key "submenu" makes it bind and unbind together with
        // this request.
        bindableChildren.add("submenu" to _submenu)
    }
    
    constructor(
        expandedItem: Int
    ) : this(
        expandedItem,
        RdOptionalProperty(AbstractPolymorphic(RdPopupMenuModelBase))
    )
    
    override fun print(printer: PrettyPrinter) {
        printer.println("RdExpandSubmenuRequest (")
        printer.indent {
            print("expandedItem = "); expandedItem.print(printer); println()
            print("submenu = "); _submenu.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * The index is copied as is, while the submenu property gets its own clone, so the copy holds
     * a separate property.
     */
    override fun deepClone(): RdExpandSubmenuRequest {
        return RdExpandSubmenuRequest(
            expandedItem,
            _submenu.deepClonePolymorphic()
        )
    }
}
