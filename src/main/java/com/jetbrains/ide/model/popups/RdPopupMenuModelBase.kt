/*
 * Abstract base for popup-menu models that holds the items, an execute call from Int to Boolean,
 * the selection, toolbar, filter, footer, two flags and a prepared state. The companion implements
 * IAbstractDeclaration so that an object whose concrete type this side cannot resolve is still
 * read. It parses the known base fields in wire order and keeps the remaining bytes in an unknown
 * instance. Protected backing members are exposed through read-only getters, and the reactive ones
 * are registered as named bindable children during construction.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty


@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport","unused","LocalVariableName","CanBeVal","PropertyName","EXPERIMENTAL_IS_NOT_ENABLED")
abstract class RdPopupMenuModelBase (
    protected val _items: RdOptionalProperty<RdPopupMenuModelItems>,
    protected val _executeItem: RdCall<Int, Boolean>,
    protected val _selectedItem: RdOptionalProperty<RdPopupSelection>,
    public val toolbar: RdTitleModel,
    public val filter: RdFilterModel,
    public val footer: String?,
    public val modal: Boolean,
    public val useProtocolSearch: Boolean,
    protected val _isPrepared: RdOptionalProperty<Boolean>
) : IRdPopupMenuModel() {
    //companion
    
    companion object : IAbstractDeclaration<RdPopupMenuModelBase> {
        /**
         * Size is the object's total byte length measured from its start. For example, if the
         * object starts at position 100 with size 60 and the base fields end at 140, the last 20
         * bytes are kept raw.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdPopupMenuModelBase {
            // The position is captured before the id is read, because size is counted from this
            // point.
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val _items = RdOptionalProperty.read(ctx, buffer, RdPopupMenuModelItems)
            val _executeItem = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, FrameworkMarshallers.Bool)
            val _selectedItem = RdOptionalProperty.read(ctx, buffer, RdPopupSelection)
            val toolbar = RdTitleModel.read(ctx, buffer)
            val filter = RdFilterModel.read(ctx, buffer)
            val footer = buffer.readNullable { buffer.readString() }
            val modal = buffer.readBool()
            val useProtocolSearch = buffer.readBool()
            val _isPrepared = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // The length is the start plus the size, minus what the known fields consumed. A
            // negative value here would mean the base fields ran past the declared size.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return RdPopupMenuModelBase_Unknown(_items, _executeItem, _selectedItem, toolbar, filter, footer, modal, useProtocolSearch, _isPrepared, unknownId, unknownBytes).withId(_id)
        }
        
        
    }
    //fields
    val items: IOptProperty<RdPopupMenuModelItems> get() = _items
    val executeItem: RdCall<Int, Boolean> get() = _executeItem
    val selectedItem: IOptProperty<RdPopupSelection> get() = _selectedItem
    val isPrepared: IOptProperty<Boolean> get() = _isPrepared
    //initializer
    init {
        // Set during construction, before the property is registered below and before any binding
        // happens.
        _isPrepared.optimizeNested = true
        // Each child is paired with its name, and the children are added in the same order as
        // their fields on the wire.
        bindableChildren.add("items" to _items)
        bindableChildren.add("executeItem" to _executeItem)
        bindableChildren.add("selectedItem" to _selectedItem)
        bindableChildren.add("toolbar" to toolbar)
        bindableChildren.add("filter" to filter)
        bindableChildren.add("isPrepared" to _isPrepared)
    }
}
