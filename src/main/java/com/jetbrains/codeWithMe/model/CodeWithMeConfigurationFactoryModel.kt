/*
 * Describes a remotely bound configuration factory, identified by a string id, that exposes two
 * request/response calls: one answers with a Boolean and the other with a String, and neither
 * takes an argument. The companion marshaller writes the entity id, then the string id, then each
 * call, and read must consume them in exactly that order. The init block registers both calls as
 * bindable children so they take part in the model's binding. print and deepClone walk the same
 * three members.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

/**
 * Takes already-built calls so that read and deepClone can supply deserialized or cloned calls
 * instead of creating new ones.
 */
class CodeWithMeConfigurationFactoryModel private constructor(
    val id: String,
    private val _isApplicable: RdCall<Unit, Boolean>,
    private val _createTemplateConfiguration: RdCall<Unit, String>
) : RdBindableBase() {
    init {
        // The names given here label the calls as children of this model, so binding the model
        // also reaches them.
        bindableChildren.add("isApplicable" to _isApplicable)
        bindableChildren.add("createTemplateConfiguration" to _createTemplateConfiguration)
    }
    
    /**
     * Creates fresh calls. The Void request marshaller means no argument is sent, and the Bool or
     * String marshaller shapes the reply.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(id: String) : this(
        id,
        RdCall<Unit, Boolean>(FrameworkMarshallers.Void, FrameworkMarshallers.Bool),
        RdCall<Unit, String>(FrameworkMarshallers.Void, FrameworkMarshallers.String)
    )
    
    val isApplicable: RdCall<Unit, Boolean> get() = _isApplicable
    val createTemplateConfiguration: RdCall<Unit, String> get() = _createTemplateConfiguration
    
    //companion
    
    companion object : IMarshaller<CodeWithMeConfigurationFactoryModel> {
        override val _type: KClass<CodeWithMeConfigurationFactoryModel> = CodeWithMeConfigurationFactoryModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeWithMeConfigurationFactoryModel  {
            // Fields are read in the same order that write emits them: entity id, string id,
            // isApplicable, then createTemplateConfiguration. Any reordering on one side shifts
            // every later field.
            val _id = RdId.read(buffer)
            val id = buffer.readString()
            val _isApplicable = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, FrameworkMarshallers.Bool)
            val _createTemplateConfiguration = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, FrameworkMarshallers.String)
            // withId reattaches the entity id read first, so the rebuilt model keeps the sender's
            // identity.
            return CodeWithMeConfigurationFactoryModel(id,_isApplicable,_createTemplateConfiguration).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeWithMeConfigurationFactoryModel)  {
            value.rdid.write(buffer)
            buffer.writeString(value.id)
            RdCall.write(ctx, buffer, value._isApplicable)
            RdCall.write(ctx, buffer, value._createTemplateConfiguration)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeWithMeConfigurationFactoryModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("isApplicable = "); _isApplicable.print(printer); println()
            print("createTemplateConfiguration = "); _createTemplateConfiguration.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CodeWithMeConfigurationFactoryModel   {
        // Copies the id and clones each call through deepClonePolymorphic. withId is not applied
        // here, so the clone's entity id is not set from the original's.
        return CodeWithMeConfigurationFactoryModel(
            id,
            _isApplicable.deepClonePolymorphic(),
            _createTemplateConfiguration.deepClonePolymorphic()
        )
    }
}
