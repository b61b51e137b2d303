/*
 * Describes a markup-model extension that exposes one remote call taking a Long and answering with
 * an optional InvisibleBraceHintModel. The companion marshaller writes the extension's RdId, then
 * its key, then the call, and read consumes them in that same order before reattaching the id with
 * withId. Both constructors end in the primary one, so the init block always registers the call
 * under the name getInvisibleBraceHint as a bindable child and it is bound along with the
 * extension.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class InvisibleBraceHintProviderModel private constructor(
    private val _getInvisibleBraceHint: RdCall<Long, InvisibleBraceHintModel?>,
    key: String
) : MarkupModelExtension(key) {
    
    companion object : IMarshaller<InvisibleBraceHintProviderModel> {
        override val _type: KClass<InvisibleBraceHintProviderModel> = InvisibleBraceHintProviderModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): InvisibleBraceHintProviderModel  {
            val _id = RdId.read(buffer)
            val key = buffer.readString()
            // Long marshals the request, and the nullable wrapper marshals the response, so a null
            // hint can travel as a valid answer.
            val _getInvisibleBraceHint = RdCall.read(ctx, buffer, FrameworkMarshallers.Long, __InvisibleBraceHintModelNullableSerializer)
            return InvisibleBraceHintProviderModel(_getInvisibleBraceHint, key).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: InvisibleBraceHintProviderModel)  {
            value.rdid.write(buffer)
            buffer.writeString(value.key)
            // Must keep the order used by read (id, key, call); reordering would make read take
            // the key's bytes as part of the call.
            RdCall.write(ctx, buffer, value._getInvisibleBraceHint)
        }
        
        private val __InvisibleBraceHintModelNullableSerializer = InvisibleBraceHintModel.nullable()
        
    }
    //fields
    val getInvisibleBraceHint: RdCall<Long, InvisibleBraceHintModel?> get() = _getInvisibleBraceHint
    //initializer
    init {
        bindableChildren.add("getInvisibleBraceHint" to _getInvisibleBraceHint)
    }
    
    //secondary constructor
    constructor(
        key: String,
    ) : this(
        RdCall<Long, InvisibleBraceHintModel?>(FrameworkMarshallers.Long, __InvisibleBraceHintModelNullableSerializer),
        key
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("InvisibleBraceHintProviderModel (")
        printer.indent {
            print("getInvisibleBraceHint = "); _getInvisibleBraceHint.print(printer); println()
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): InvisibleBraceHintProviderModel   {
        // The clone gets a copy of the call and the same key; because it goes through the primary
        // constructor, the init block registers the copied call as its child.
        return InvisibleBraceHintProviderModel(
            _getInvisibleBraceHint.deepClonePolymorphic(),
            key
        )
    }
}
