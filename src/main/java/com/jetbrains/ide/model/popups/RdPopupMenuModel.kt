/*
 * Defines a popup-menu model for the rd protocol that adds three fields to the shared base: a
 * nullable submenu-expansion property, a list of context timestamps and a polymorphic window
 * context. The companion marshaller writes the id, then the base fields in base order, then the
 * added fields, and read consumes them in exactly that sequence; the two methods must change
 * together or the peer will misparse the stream. The public secondary constructor builds fresh
 * reactive members with null or empty values. The private primary constructor takes members that
 * are already built, which is how deserialization and deepClone rebuild a model.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.ide.model.uicontext.ContextPair
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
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


@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport","unused","LocalVariableName","CanBeVal","PropertyName","EXPERIMENTAL_IS_NOT_ENABLED")
public class RdPopupMenuModel private constructor(
    private val _expandSubmenu: RdProperty<RdExpandSubmenuRequest?>,
    public val timestamps: List<ContextPair>,
    public val context: RdPopupWindowContextBase,
    _items: RdOptionalProperty<RdPopupMenuModelItems>,
    _executeItem: RdCall<Int, Boolean>,
    _selectedItem: RdOptionalProperty<RdPopupSelection>,
    toolbar: RdTitleModel,
    filter: RdFilterModel,
    footer: String?,
    modal: Boolean,
    useProtocolSearch: Boolean,
    _isPrepared: RdOptionalProperty<Boolean>
) : RdPopupMenuModelBase(
    _items,
    _executeItem,
    _selectedItem,
    toolbar,
    filter,
    footer,
    modal,
    useProtocolSearch,
    _isPrepared
) {
    //companion
    
    companion object : IMarshaller<RdPopupMenuModel> {
        /**
         * Names the concrete class this marshaller produces and consumes.
         */
        override val _type: KClass<RdPopupMenuModel> = RdPopupMenuModel::class
        
        @Suppress("INACCESSIBLE_TYPE")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPopupMenuModel {
            // The id is read first so the rebuilt model can be tagged with it through withId at
            // the end, keeping the identity it had on the sending side.
            val _id = RdId.read(buffer)
            val _items = RdOptionalProperty.read(ctx, buffer, RdPopupMenuModelItems)
            val _executeItem = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, FrameworkMarshallers.Bool)
            val _selectedItem = RdOptionalProperty.read(ctx, buffer, RdPopupSelection)
            val toolbar = RdTitleModel.read(ctx, buffer)
            val filter = RdFilterModel.read(ctx, buffer)
            // The footer is nullable, so readNullable reads a presence marker before any string,
            // matching writeNullable in write.
            val footer = buffer.readNullable { buffer.readString() }
            val modal = buffer.readBool()
            val useProtocolSearch = buffer.readBool()
            val _isPrepared = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // Uses the same nullable serializer as the secondary constructor, so a null submenu
            // request survives the round trip.
            val _expandSubmenu = RdProperty.read(ctx, buffer, __RdExpandSubmenuRequestNullableSerializer)
            val timestamps = buffer.readList { ContextPair.read(ctx, buffer) }
            // The context's static type is the base type, so readPolymorphic chooses the concrete
            // serializer from the stream; the cast assumes that serializer yields an
            // RdPopupWindowContextBase.
            val context = ctx.serializers.readPolymorphic(ctx, buffer, RdPopupWindowContextBase) as RdPopupWindowContextBase
            // The primary constructor lists its parameters in a different order from the wire,
            // with the added fields first, so each argument here must follow the constructor's
            // order and not the order of the reads.
            return RdPopupMenuModel(_expandSubmenu, timestamps, context, _items, _executeItem, _selectedItem, toolbar, filter, footer, modal, useProtocolSearch, _isPrepared).withId(_id)
        }
        
        /**
         * Built once in the companion and reused by read and by the secondary constructor, so both
         * sides use the same serializer.
         */
        private val __RdExpandSubmenuRequestNullableSerializer = RdExpandSubmenuRequest.nullable()
        
        @Suppress("INACCESSIBLE_TYPE")
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPopupMenuModel) {
            // The write order mirrors read field for field: id, the nine base fields, then
            // expandSubmenu, timestamps and context.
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
            buffer.writeList(value.timestamps) { v -> ContextPair.write(ctx, buffer, v) }
            // Written polymorphically so the reader can restore the concrete context subtype
            // rather than the declared base type.
            ctx.serializers.writePolymorphic(ctx, buffer, value.context)
        }
        
        
    }
    //fields
    val expandSubmenu: IProperty<RdExpandSubmenuRequest?> get() = _expandSubmenu
    //initializer
    init {
        // The base class's init runs first, so its children are registered before expandSubmenu,
        // which binds together with the rest of the model.
        bindableChildren.add("expandSubmenu" to _expandSubmenu)
    }
    //secondary constructor
    constructor(
        timestamps: List<ContextPair>,
        context: RdPopupWindowContextBase,
        footer: String?,
        modal: Boolean,
        useProtocolSearch: Boolean
    ) : this(
        RdProperty<RdExpandSubmenuRequest?>(null, __RdExpandSubmenuRequestNullableSerializer),
        timestamps,
        context,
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
        // Prints the added fields before the base fields, which is not the wire order.
        printer.println("RdPopupMenuModel (")
        printer.indent {
            print("expandSubmenu = "); _expandSubmenu.print(printer); println()
            print("timestamps = "); timestamps.print(printer); println()
            print("context = "); context.print(printer); println()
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
    override fun deepClone(): RdPopupMenuModel   {
        // Reactive members are deep-cloned, while timestamps, context, footer and the flags are
        // passed through as they are; withId is not called, so the clone does not carry this
        // model's id.
        return RdPopupMenuModel(
            _expandSubmenu.deepClonePolymorphic(),
            timestamps,
            context,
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
