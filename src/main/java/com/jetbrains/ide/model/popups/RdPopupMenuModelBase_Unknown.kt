/*
 * Models a popup menu of a polymorphic subtype with no local class of its own, keeping its
 * `unknownId` and extra `unknownBytes` alongside the base popup fields. The companion marshaller
 * only writes. It emits the rd id, then the base fields in a fixed order, then the extra bytes, so
 * the whole value can be sent back out. Reading through this marshaller throws, so instances come
 * from the constructors. Pretty printing and `deepClone` cover the base fields, and the clone
 * shares the id and byte array.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdPopupMenuModelBase_Unknown(
    _items: RdOptionalProperty<RdPopupMenuModelItems>,
    _executeItem: RdCall<Int, Boolean>,
    _selectedItem: RdOptionalProperty<RdPopupSelection>,
    toolbar: RdTitleModel,
    filter: RdFilterModel,
    footer: String?,
    modal: Boolean,
    useProtocolSearch: Boolean,
    _isPrepared: RdOptionalProperty<Boolean>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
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
), IUnknownInstance {
    /**
     * Creates new, empty reactive members: optional properties, an `Int`-to-`Boolean` call, and
     * default title and filter models. Callers only supply the footer, the two flags, the id and
     * the bytes.
     */
    constructor(
        footer: String?,
        modal: Boolean,
        useProtocolSearch: Boolean,
        unknownId: RdId,
        unknownBytes: ByteArray
    ) : this(
        RdOptionalProperty(RdPopupMenuModelItems),
        RdCall(FrameworkMarshallers.Int, FrameworkMarshallers.Bool),
        RdOptionalProperty(RdPopupSelection),
        RdTitleModel(),
        RdFilterModel(),
        footer,
        modal,
        useProtocolSearch,
        RdOptionalProperty(FrameworkMarshallers.Bool),
        unknownId,
        unknownBytes
    )

    //companion

    companion object : IMarshaller<RdPopupMenuModelBase_Unknown> {
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<RdPopupMenuModelBase_Unknown> = RdPopupMenuModelBase_Unknown::class as KClass<RdPopupMenuModelBase_Unknown>

        // Always throws `NotImplementedError`, so an unknown instance can't be decoded through
        // this marshaller.
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPopupMenuModelBase_Unknown = throw NotImplementedError("Unknown instances should not be read via serializer")

        // The receiving side reads these fields in this exact order, so reordering or skipping a
        // write would shift every later field. `footer` goes out as a nullable string. The bytes
        // in `unknownBytes` are appended last, as they are, after the known fields.
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPopupMenuModelBase_Unknown) {
            value.rdid.write(buffer)
            RdOptionalProperty.write(ctx, buffer, value._items) 
            RdCall.write(ctx, buffer, value._executeItem) 
            RdOptionalProperty.write(ctx, buffer, value._selectedItem) 
            RdTitleModel.write(ctx, buffer, value.toolbar) 
            RdFilterModel.write(ctx, buffer, value.filter) 
            buffer.writeNullable(value.footer) { buffer.writeString(`it`)}
            buffer.writeBool(value.modal)
            buffer.writeBool(value.useProtocolSearch)
            RdOptionalProperty.write(ctx, buffer, value._isPrepared) 
            buffer.writeByteArrayRaw(value.unknownBytes)
        }

    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Prints only the base fields and leaves out `unknownId` and `unknownBytes`.
        printer.println("RdPopupMenuModelBase_Unknown (")
        printer.indent {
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
    override fun deepClone(): RdPopupMenuModelBase_Unknown   {
        // Reactive members are deep cloned, while `footer` and the two flags are copied by value.
        // `unknownBytes` is passed as the same array reference, so a change to the bytes of either
        // the original or the clone shows in both.
        return RdPopupMenuModelBase_Unknown(
            _items.deepClonePolymorphic(),
            _executeItem.deepClonePolymorphic(),
            _selectedItem.deepClonePolymorphic(),
            toolbar.deepClonePolymorphic(),
            filter.deepClonePolymorphic(),
            footer,
            modal,
            useProtocolSearch,
            _isPrepared.deepClonePolymorphic(),
            unknownId,
            unknownBytes
        )
    }
}
