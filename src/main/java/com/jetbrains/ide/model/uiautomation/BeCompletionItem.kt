/*
 * Describes one completion list entry as a bindable model node that can be sent field by field
 * over the rd protocol, pretty-printed or deep-cloned. The public constructor starts the right
 * icon as a null property and the right text as an unset optional property. The companion
 * marshaller rebuilds both properties from the buffer and puts back the stored id. The left text
 * and the two right-hand properties are registered as bindable children so they bind with the
 * item, while the left icon and translated text stay plain immutable values.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * a single element in completion list
*/
class BeCompletionItem private constructor(
    val leftIcon: IconModel?,
    val leftText: BeAbstractText,
    private val _rightIcon: RdProperty<IconModel?>,
    private val _rightText: RdOptionalProperty<BeRichText>,
    val translatedText: String
) : RdBindableBase() {
    
    
    //constructor
    constructor(
        leftIcon: IconModel?,
        leftText: BeAbstractText,
        translatedText: String
    ) : this(
        leftIcon,
        leftText,
        RdProperty<IconModel?>(null, __IconModelNullableSerializer),
        RdOptionalProperty<BeRichText>(BeRichText),
        translatedText
    )
    
    //companion
    
    companion object : IMarshaller<BeCompletionItem> {
        override val _type: KClass<BeCompletionItem> = BeCompletionItem::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeCompletionItem  {
            // Fields are read in exactly the order write emits them: id, left icon, left text,
            // right icon, right text, translated text; changing one side alone breaks the stream
            // for everything after that point.
            val _id = RdId.read(buffer)
            // The left icon is nullable, so readNullable first reads a presence marker and reads
            // an IconModel payload only when the icon was written as non-null.
            val leftIcon = buffer.readNullable { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) }
            val leftText = ctx.serializers.readPolymorphic<BeAbstractText>(ctx, buffer, BeAbstractText)
            val rightIcon = RdProperty.read(ctx, buffer, __IconModelNullableSerializer)
            val rightText = RdOptionalProperty.read(ctx, buffer, BeRichText)
            val translatedText = buffer.readString()
            // withId puts back the id read at the start so both sides refer to the same entity.
            return BeCompletionItem(leftIcon, leftText, rightIcon, rightText, translatedText).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeCompletionItem)  {
            value.rdid.write(buffer)
            buffer.writeNullable(value.leftIcon) { ctx.serializers.writePolymorphic(ctx, buffer, it)  }
            ctx.serializers.writePolymorphic(ctx, buffer, value.leftText)
            RdProperty.write(ctx, buffer, value._rightIcon)
            RdOptionalProperty.write(ctx, buffer, value._rightText)
            buffer.writeString(value.translatedText)
        }
        
        
        // The same nullable polymorphic serializer is used by the secondary constructor and by
        // read, so the right icon property is built the same way in both places.
        private val __IconModelNullableSerializer = AbstractPolymorphic(IconModel).nullable()
    }
    //fields
    val rightIcon: IProperty<IconModel?> get() = _rightIcon
    val rightText: IOptProperty<BeRichText> get() = _rightText
    //initializer
    init {
        _rightIcon.optimizeNested = true
    }
    
    init {
        // Only the left text and the two reactive right-hand properties are registered as
        // children; the left icon and translated text are plain values and are not bound.
        bindableChildren.add("leftText" to leftText)
        bindableChildren.add("rightIcon" to _rightIcon)
        bindableChildren.add("rightText" to _rightText)
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeCompletionItem (")
        printer.indent {
            print("leftIcon = "); leftIcon.print(printer); println()
            print("leftText = "); leftText.print(printer); println()
            print("rightIcon = "); _rightIcon.print(printer); println()
            print("rightText = "); _rightText.print(printer); println()
            print("translatedText = "); translatedText.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeCompletionItem   {
        // The left icon and translated text are passed by reference, while the left text and both
        // properties are cloned through deepClonePolymorphic.
        return BeCompletionItem(
            leftIcon,
            leftText.deepClonePolymorphic(),
            _rightIcon.deepClonePolymorphic(),
            _rightText.deepClonePolymorphic(),
            translatedText
        )
    }
}
