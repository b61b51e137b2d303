/*
 * Describes one notification sent over an rd protocol: fixed scalar fields plus two reactive
 * members, a signal fired with an optional string when a hyperlink in the message is activated and
 * a Boolean expired flag. The companion marshaller writes the fields in one fixed order, starting
 * with the id, and read must consume them in the same order. Read rebuilds the object through the
 * private constructor and restores the id. Both reactive members are added as bindable children in
 * init, so binding the notification binds them too, and they then carry their own updates.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.notifications.RdNotificationEntryType
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The private constructor accepts existing reactive members and is used by read and deepClone. The
 * public constructor further down creates new members, and isExpired starts as false.
 */
class NewNotificationModel private constructor(
    val title: String,
    val message: String,
    val type: RdNotificationEntryType,
    val notificationGroupId: String,
    val isImportant: Boolean,
    val isSuggestionType: Boolean,
    val isImportantSuggestion: Boolean,
    val suppressShowingPopup: Boolean,
    val actions: List<ActionRegistrationModel>,
    private val _messageHyperlinkActivated: RdSignal<String?>,
    private val _isExpired: RdProperty<Boolean>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<NewNotificationModel> {
        /**
         * Tells the serializer registry which class this marshaller reads and writes.
         */
        override val _type: KClass<NewNotificationModel> get() = NewNotificationModel::class

        /**
         * One nullable-String marshaller is shared by the signal read from the buffer and the
         * signal made in the public constructor.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        
        
        /**
         * Fields are read in exactly the order write emits them: id, two strings, enum ordinal,
         * group id, four booleans, the action list, then the signal and the property.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): NewNotificationModel  {
            val _id = RdId.read(buffer)
            val title = buffer.readString()
            val message = buffer.readString()
            val type = RdNotificationEntryType.values().let{ values ->
                val ordinal = buffer.readInt()
                // The enum arrives as an int ordinal. A value outside 0..lastIndex, such as one
                // equal to values.size, throws IllegalArgumentException instead of being clamped.
                values.getOrNull(ordinal) ?: throw IllegalArgumentException("'$ordinal' not in range of ${RdNotificationEntryType::class.simpleName} values: [0..${values.lastIndex}]")
            }
            val notificationGroupId = buffer.readString()
            val isImportant = buffer.readBool()
            val isSuggestionType = buffer.readBool()
            val isImportantSuggestion = buffer.readBool()
            val suppressShowingPopup = buffer.readBool()
            // Each action is read polymorphically through ctx.serializers, so any registered
            // subtype of ActionRegistrationModel can appear in the list.
            val actions = buffer.readList { ctx.serializers.readPolymorphic<ActionRegistrationModel>(ctx, buffer, ActionRegistrationModel) }
            val _messageHyperlinkActivated = RdSignal.read(ctx, buffer, __StringNullableSerializer)
            val _isExpired = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // withId puts the id read from the buffer back on the new instance, so both sides
            // refer to the same entity.
            return NewNotificationModel(title, message, type, notificationGroupId, isImportant, isSuggestionType, isImportantSuggestion, suppressShowingPopup, actions, _messageHyperlinkActivated, _isExpired).withId(_id)
        }
        
        /**
         * This mirrors read. Any change to the field order, or any added field, needs the same
         * change in read.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: NewNotificationModel)  {
            value.rdid.write(buffer)
            buffer.writeString(value.title)
            buffer.writeString(value.message)
            // Read expects this enum value as an ordinal and checks it against
            // RdNotificationEntryType.values().
            buffer.writeEnum(value.type)
            buffer.writeString(value.notificationGroupId)
            buffer.writeBool(value.isImportant)
            buffer.writeBool(value.isSuggestionType)
            buffer.writeBool(value.isImportantSuggestion)
            buffer.writeBool(value.suppressShowingPopup)
            buffer.writeList(value.actions) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
            RdSignal.write(ctx, buffer, value._messageHyperlinkActivated)
            RdProperty.write(ctx, buffer, value._isExpired)
        }
        
        
    }
    //initializer
    init {
        _isExpired.optimizeNested = true
    }
    
    init {
        // The names given here are used when the base class binds the children along with this
        // notification.
        bindableChildren.add("messageHyperlinkActivated" to _messageHyperlinkActivated)
        bindableChildren.add("isExpired" to _isExpired)
    }
    //fields
    val messageHyperlinkActivated: ISignal<String?> get() = _messageHyperlinkActivated
    /**
     * The public views expose only ISignal and IProperty and keep the concrete Rd types private.
     */
    val isExpired: IProperty<Boolean> get() = _isExpired
    //secondary constructor
    constructor(
        title: String,
        message: String,
        type: RdNotificationEntryType,
        notificationGroupId: String,
        isImportant: Boolean,
        isSuggestionType: Boolean,
        isImportantSuggestion: Boolean,
        suppressShowingPopup: Boolean,
        actions: List<ActionRegistrationModel>
    ) : this(
        title,
        message,
        type,
        notificationGroupId,
        isImportant,
        isSuggestionType,
        isImportantSuggestion,
        suppressShowingPopup,
        actions,
        RdSignal<String?>(__StringNullableSerializer),
        RdProperty<Boolean>(false, FrameworkMarshallers.Bool)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints each field on its own line inside an indented block, including the current state
        // of the signal and the property.
        printer.println("NewNotificationModel (")
        printer.indent {
            print("title = "); title.print(printer); println()
            print("message = "); message.print(printer); println()
            print("type = "); type.print(printer); println()
            print("notificationGroupId = "); notificationGroupId.print(printer); println()
            print("isImportant = "); isImportant.print(printer); println()
            print("isSuggestionType = "); isSuggestionType.print(printer); println()
            print("isImportantSuggestion = "); isImportantSuggestion.print(printer); println()
            print("suppressShowingPopup = "); suppressShowingPopup.print(printer); println()
            print("actions = "); actions.print(printer); println()
            print("messageHyperlinkActivated = "); _messageHyperlinkActivated.print(printer); println()
            print("isExpired = "); _isExpired.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): NewNotificationModel   {
        // The scalars and the same actions list are shared with the original. The signal and the
        // property are deep-cloned, so the clone has its own reactive members.
        return NewNotificationModel(
            title,
            message,
            type,
            notificationGroupId,
            isImportant,
            isSuggestionType,
            isImportantSuggestion,
            suppressShowingPopup,
            actions,
            _messageHyperlinkActivated.deepClonePolymorphic(),
            _isExpired.deepClonePolymorphic()
        )
    }
}
