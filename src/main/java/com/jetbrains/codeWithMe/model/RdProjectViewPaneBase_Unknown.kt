/*
 * Stands in for a pane whose concrete subtype this side cannot decode. It keeps the known base
 * fields, the wire type id and the trailing bytes it could not parse. Objects of this class are
 * made by RdProjectViewPaneBase.readUnknownInstance, never by this marshaller's read. write puts
 * the fields back in the same order and appends the saved bytes, so the data goes out again in the
 * layout it arrived in.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport","unused","LocalVariableName","CanBeVal","PropertyName","EnumEntryName","ClassName","ObjectPropertyName","UnnecessaryVariable","SpellCheckingInspection")
class RdProjectViewPaneBase_Unknown (
    id: String,
    name: String,
    weight: Int,
    icon: IconModel?,
    popupActionGroup: String,
    _activate: RdSignal<Unit>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdProjectViewPaneBase(id, name, weight, icon, popupActionGroup, _activate), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdProjectViewPaneBase_Unknown> {
        override val _type: KClass<RdProjectViewPaneBase_Unknown> = RdProjectViewPaneBase_Unknown::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdProjectViewPaneBase_Unknown  {
            // Decoding needs the size and the unknown type id, which only readUnknownInstance
            // receives, so this path always fails.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdProjectViewPaneBase_Unknown)  {
            // The RdId goes first, then the fields in the order readUnknownInstance reads them; a
            // change in either order misaligns the other.
            value.rdid.write(buffer)
            buffer.writeString(value.id)
            buffer.writeString(value.name)
            buffer.writeInt(value.weight)
            // A null icon goes through writeNullable, and a non-null icon is written
            // polymorphically, matching readPolymorphic in the reader.
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeString(value.popupActionGroup)
            RdSignal.write(ctx, buffer, value._activate)
            // The saved bytes are appended with no length prefix, so the reader must learn the
            // object's length from the size it is passed.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
    }
    //secondary constructor
    constructor(id: String, name: String, weight: Int, icon: IconModel?, popupActionGroup: String, unknownId: RdId, unknownBytes: ByteArray) : this(
        id, name, weight, icon, popupActionGroup, RdSignal<Unit>(FrameworkMarshallers.Void), unknownId, unknownBytes
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
            printer.println("RdProjectViewPaneBase_Unknown (")
            printer.indent {
                print("id = "); id.print(printer); println()
                print("name = "); name.print(printer); println()
                print("weight = "); weight.print(printer); println()
                print("icon = "); icon.print(printer); println()
                print("popupActionGroup = "); popupActionGroup.print(printer); println()
                // The signal is printed under its public name "activate", not under the
                // constructor parameter name.
                print("activate = "); _activate.print(printer); println()
            }
            printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdProjectViewPaneBase_Unknown  {
        // Only the signal is deep-cloned; the other values, unknownId and the same unknownBytes
        // array are passed on as they are.
        return RdProjectViewPaneBase_Unknown(id, name, weight, icon, popupActionGroup, _activate.deepClonePolymorphic(), unknownId, unknownBytes)
    }
}
