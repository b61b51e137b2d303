/*
 * Describes a project view pane shared over the rd protocol: its id, display name, weight,
 * optional icon, popup action group name and an "activate" signal. The only reader shown is
 * readUnknownInstance, which decodes a pane whose concrete type this side does not know and
 * returns it as RdProjectViewPaneBase_Unknown. That reader takes fields in the same order that
 * RdProjectViewPaneBase_Unknown.write emits them, so the two must change together.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.reactive.ISignal

@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport","unused","LocalVariableName","CanBeVal","PropertyName","EnumEntryName","ClassName","ObjectPropertyName","UnnecessaryVariable","SpellCheckingInspection")
abstract class RdProjectViewPaneBase (
    val id: String,
    val name: String,
    val weight: Int,
    val icon: IconModel?,
    val popupActionGroup: String,
    protected val _activate: RdSignal<Unit>
) : RdBindableBase() {
    //initializer
    init {
        // Registers the signal under the key "activate" so that it is bound and unbound along with
        // this object.
        bindableChildren.add("activate" to _activate)
    }
    
    /**
     * Exposes the signal only as ISignal, so outside code holds the read-only view while
     * subclasses keep the RdSignal.
     */
    val activate: ISignal<Unit> get() = _activate
    companion object : IAbstractDeclaration<RdProjectViewPaneBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdProjectViewPaneBase  {
            // The position is saved before any field is read, because size counts bytes from the
            // start of this object.
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val id = buffer.readString()
            val name = buffer.readString()
            val weight = buffer.readInt()
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion) }
            val popupActionGroup = buffer.readString()
            val _activate = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            // Whatever size still covers after the known fields is kept as raw bytes; for example,
            // if size is 100 and the fields used 80 bytes, this array holds 20.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).also { buffer.readByteArrayRaw(it) }
            // withId applies the id read first, so the returned object keeps the sender's RdId.
            return RdProjectViewPaneBase_Unknown(id, name, weight, icon, popupActionGroup, _activate, unknownId, unknownBytes).withId(_id) 
        }
        
    }
}
