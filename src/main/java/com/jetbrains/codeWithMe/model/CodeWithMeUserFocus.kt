/*
 * Holds one user's focus as a name plus two reactive properties, a nullable document id and an
 * optional caret offset, and carries it over the rd protocol. The companion marshaller reads and
 * writes in one fixed order: id, name, document property, caret property. Both sides must keep
 * that order. The two properties are registered as named bindable children, so their binding
 * follows this object's binding. deepClone builds a fresh object with cloned properties.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport","unused","LocalVariableName","CanBeVal","PropertyName","EnumEntryName","ClassName","ObjectPropertyName","UnnecessaryVariable","SpellCheckingInspection")
class CodeWithMeUserFocus private constructor(
    val name: String,
    private val _documentId: RdProperty<RdDocumentId?>,
    private val _caretOffset: RdOptionalProperty<Int>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<CodeWithMeUserFocus> {
        override val _type: KClass<CodeWithMeUserFocus> = CodeWithMeUserFocus::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeWithMeUserFocus {
            // The RdId is read first because write emits rdid first. It is applied only after
            // construction, through withId.
            val _id = RdId.read(buffer)
            val name = buffer.readString()
            // The nullable polymorphic serializer lets a null id, or any RdDocumentId subtype,
            // round-trip.
            val _documentId = RdProperty.read(ctx, buffer, __RdDocumentIdNullableSerializer)
            // RdOptionalProperty keeps "no value yet" apart from a set offset. A plain Int
            // property could not show that state.
            val _caretOffset = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int as ISerializer<Int>)
            val res = CodeWithMeUserFocus(name, _documentId, _caretOffset)
            // Restoring the id read from the wire lets this object be matched with its counterpart
            // on the other side.
            res.withId(_id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeWithMeUserFocus)  {
            value.rdid.write(buffer)
            buffer.writeString(value.name)
            RdProperty.write(ctx, buffer, value._documentId)
            RdOptionalProperty.write(ctx, buffer, value._caretOffset)
        }
        
        
        /**
         * Built once and shared by read and the secondary constructor, so new and deserialized
         * objects use the same document id serializer.
         */
        private val __RdDocumentIdNullableSerializer = (AbstractPolymorphic(RdDocumentId) as ISerializer<RdDocumentId>).nullable()
    }
    
    //fields
    val documentId: IProperty<RdDocumentId?> get() = _documentId
    val caretOffset: IOptProperty<Int> get() = _caretOffset
    //initializer
    init {
        _documentId.optimizeNested = true
        _caretOffset.optimizeNested = true
    }
    
    init {
        // Registering both properties as named bindable children ties their binding to this
        // object's binding.
        bindableChildren.add("documentId" to _documentId)
        bindableChildren.add("caretOffset" to _caretOffset)
    }
    
    //secondary constructor
    constructor(
        name: String
    ) : this(
        name,
        RdProperty<RdDocumentId?>(null, __RdDocumentIdNullableSerializer),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Prints the name and then each property's current state, one per indented line.
        printer.println("CodeWithMeUserFocus (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("documentId = "); _documentId.print(printer); println()
            print("caretOffset = "); _caretOffset.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CodeWithMeUserFocus   {
        // The name string is reused and each property is cloned. withId is not called here, so the
        // clone does not take this object's id.
        return CodeWithMeUserFocus(
            name,
            _documentId.deepClonePolymorphic(),
            _caretOffset.deepClonePolymorphic()
        )
    }
}
