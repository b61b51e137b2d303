/*
 * Describes a popup submenu model that adds a nullable expandSubmenu property to the fields of
 * RdPopupMenuModelBase and moves the whole model across an rd protocol. The companion marshaller
 * writes the model's id and then each field in a fixed order, and read rebuilds the model from
 * that same order, so the two methods must change together. Local code builds a model through the
 * internal constructor, which creates empty properties and a fresh call. read and deepClone
 * instead hand ready-made parts to the private constructor. expandSubmenu is registered as a
 * bindable child at construction, and print and deepClone visit every field.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdPopupSubmenuModel private constructor(
    private val _expandSubmenu: RdProperty<RdExpandSubmenuRequest?>,
    _items: RdOptionalProperty<RdPopupMenuModelItems>,
    _executeItem: RdCall<Int, Boolean>,
    _selectedItem: RdOptionalProperty<RdPopupSelection>,
    toolbar: RdTitleModel,
    filter: RdFilterModel,
    footer: String?,
    modal: Boolean,
    useProtocolSearch: Boolean,
    _isPrepared: RdOptionalProperty<Boolean>
) : RdPopupMenuModelBase(_items, _executeItem, _selectedItem, toolbar, filter, footer, modal, useProtocolSearch, _isPrepared) {
    //companion
    
    companion object : IMarshaller<RdPopupSubmenuModel> {
        override val _type: KClass<RdPopupSubmenuModel> = RdPopupSubmenuModel::class
        /**
         * Wraps the RdExpandSubmenuRequest marshaller so the property may hold null; read and the
         * internal constructor share this one instance, so both sides encode the value the same
         * way.
         */
        private val expandSubmenuRequestSerializer = nullable(RdExpandSubmenuRequest)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPopupSubmenuModel  {
            // The id is read first but attached with withId only after the model is built, because
            // neither constructor takes an id.
            val _id = RdId.read(buffer)
            val _items = RdOptionalProperty.read(ctx, buffer, RdPopupMenuModelItems)
            val _executeItem = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, FrameworkMarshallers.Bool)
            val _selectedItem = RdOptionalProperty.read(ctx, buffer, RdPopupSelection)
            val toolbar = RdTitleModel.read(ctx, buffer)
            val filter = RdFilterModel.read(ctx, buffer)
            // footer is encoded as a presence flag followed by the string only when the flag is
            // true, the layout that writeNullable produces in write.
            val footer = if (buffer.readBoolean()) buffer.readString() else null
            val modal = buffer.readBool()
            val useProtocolSearch = buffer.readBool()
            val _isPrepared = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // expandSubmenu is read last even though it is the first constructor argument,
            // matching its place at the end of write.
            val _expandSubmenu = RdProperty.read(ctx, buffer, expandSubmenuRequestSerializer)
            return RdPopupSubmenuModel(_expandSubmenu, _items, _executeItem, _selectedItem, toolbar, filter, footer, modal, useProtocolSearch, _isPrepared).withId(_id) 
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPopupSubmenuModel) {
            // Each field is written in exactly the order read consumes it; adding or moving a
            // field here without the same change in read shifts every later field.
            value.rdid.write(buffer)
            RdOptionalProperty.write(ctx, buffer, value._items)
            RdCall.write(ctx, buffer, value._executeItem)
            RdOptionalProperty.write(ctx, buffer, value._selectedItem)
            RdTitleModel.write(ctx, buffer, value.toolbar)
            RdFilterModel.write(ctx, buffer, value.filter)
            buffer.writeNullable(value.footer) { buffer.writeString(it) }
            buffer.writeBool(value.modal)
            buffer.writeBool(value.useProtocolSearch)
            RdOptionalProperty.write(ctx, buffer, value._isPrepared)
            RdProperty.write(ctx, buffer, value._expandSubmenu)
        }
        
        
    }
    //fields
    val expandSubmenu: IProperty<RdExpandSubmenuRequest?> get() = _expandSubmenu
    //initializer
    init {
        // Adds this subclass's own property, under the name expandSubmenu, to the children the
        // base model keeps, so it takes part in binding alongside the inherited ones.
        bindableChildren.add("expandSubmenu" to _expandSubmenu)
    }
    
    //secondary constructor
    internal constructor(
    footer: String?,
    modal: Boolean,
    useProtocolSearch: Boolean
    ) : this(
        RdProperty(null, expandSubmenuRequestSerializer),
        RdOptionalProperty(RdPopupMenuModelItems),
        RdCall(FrameworkMarshallers.Int, FrameworkMarshallers.Bool),
        RdOptionalProperty(RdPopupSelection),
        RdTitleModel(),
        RdFilterModel(),
        footer,
        modal,
        useProtocolSearch,
        RdOptionalProperty(FrameworkMarshallers.Bool)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Prints expandSubmenu first, then the inherited fields, each on its own indented line;
        // this order differs from the wire order and serves display only.
        printer.println("RdPopupSubmenuModel (")
        printer.indent {
            print("expandSubmenu = "); _expandSubmenu.print(printer); println()
            print("items = "); _items.print(printer); println()
            print("executeItem = "); _executeItem.print(printer); println()
            print("selectedItem = "); _selectedItem.print(printer); println()
            print("toolbar = "); toolbar.print(printer); println()
            print("filter = "); filter.print(printer); println()
            print("footer = "); footer.print(printer); println()
            print("modal = "); modal.print(printer); println()
            print("useProtocolSearch = "); useProtocolSearch.print(printer); println()
            print("isPrepared = "); _isPrepared.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdPopupSubmenuModel   {
        // Clones each reactive child with deepClonePolymorphic and passes footer, modal and
        // useProtocolSearch as they are, since a String and Booleans are immutable; withId is not
        // called, so the copy does not carry this model's id.
        return RdPopupSubmenuModel(
            _expandSubmenu.deepClonePolymorphic(),
            _items.deepClonePolymorphic(),
            _executeItem.deepClonePolymorphic(),
            _selectedItem.deepClonePolymorphic(),
            toolbar.deepClonePolymorphic(),
            filter.deepClonePolymorphic(),
            footer,
            modal,
            useProtocolSearch,
            _isPrepared.deepClonePolymorphic()
        )
    }
}
