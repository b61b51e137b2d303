/*
 * Describes a markup-model extension, identified by a string key, that exposes one remote call
 * taking a Long and answering a nullable String. The companion writes the protocol id, the key and
 * the call in that order, and read consumes them in the same order before restoring the id.
 * deepClone and print cover the same two members.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class VcsGutterMarkersModel private constructor(
    private val _getOldContent: RdCall<Long, String?>,
    key: String
) : MarkupModelExtension(key) {

    /**
     * Registering the call under the name "getOldContent" makes it a bindable child, so it is
     * bound and unbound together with this model.
     */
    init {
        bindableChildren.add("getOldContent" to _getOldContent)
    }


    /**
     * The public constructor builds a fresh call from the Long marshaller and the nullable String
     * serializer. read and deepClone instead pass an existing call to the private constructor.
     */
    constructor(key: String) : this(
        RdCall<Long, String?>(FrameworkMarshallers.Long, __StringNullableSerializer),
        key
    )

    val getOldContent: RdCall<Long, String?>
        get() = _getOldContent
    //companion
    
    companion object : IMarshaller<VcsGutterMarkersModel> {
        override val _type: KClass<VcsGutterMarkersModel> = VcsGutterMarkersModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): VcsGutterMarkersModel  {
            // Fields must be read in exactly the order write emits them (id, key, call); reading
            // the key before the id would misparse the buffer.
            val _id = RdId.read(buffer)
            val key = buffer.readString()
            val _getOldContent = RdCall.read(ctx, buffer, FrameworkMarshallers.Long, __StringNullableSerializer)
            // withId puts the id read from the buffer back on the new object, so it keeps the
            // identity it was written with.
            return VcsGutterMarkersModel(_getOldContent, key).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: VcsGutterMarkersModel)  {
            value.rdid.write(buffer)
            buffer.writeString(value.key)
            RdCall.write(ctx, buffer, value._getOldContent)
        }
        
        /**
         * Wrapping the String serializer as nullable lets the call's result cross the wire as
         * null.
         */
        private val __StringNullableSerializer: ISerializer<String?> = FrameworkMarshallers.String.nullable()
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("VcsGutterMarkersModel (")
        printer.indent {
            print("getOldContent = "); _getOldContent.print(printer); println()
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): VcsGutterMarkersModel   {
        // The call is deep-cloned polymorphically, while the immutable key string is shared.
        return VcsGutterMarkersModel(
            _getOldContent.deepClonePolymorphic(),
            key
        )
    }
}
