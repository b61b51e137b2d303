/*
 * Describes a diff viewer showing one side: its content, a deletion flag and an optional reactive
 * state holding the caret position. The marshaller writes the rd id, the content, the flag and
 * then the state property, and read restores them in that order before reattaching the id with
 * withId. Content and state are added to bindableChildren so they are bound together with the
 * model, while isDeleted stays a plain value fixed at construction.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class OneSideDiffViewerModel private constructor(
    val content: DiffViewerContentModel,
    val isDeleted: kotlin.Boolean,
    private val _state: RdOptionalProperty<OneSideState>
) :
    DiffViewerModel()
{
    //companion
    
    companion object : IMarshaller<OneSideDiffViewerModel> {
        override val _type: KClass<OneSideDiffViewerModel> = OneSideDiffViewerModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): OneSideDiffViewerModel  {
            // The id comes first because write emits value.rdid before any field.
            val _id = RdId.read(buffer)
            val content = DiffViewerContentModel.read(ctx, buffer)
            val isDeleted = buffer.readBool()
            val _state = RdOptionalProperty.read(ctx, buffer, OneSideState)
            return OneSideDiffViewerModel(content, isDeleted, _state).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: OneSideDiffViewerModel)  {
            value.rdid.write(buffer)
            DiffViewerContentModel.write(ctx, buffer, value.content)
            buffer.writeBool(value.isDeleted)
            RdOptionalProperty.write(ctx, buffer, value._state)
        }
        
        
    }
    //fields
    val state: IOptProperty<OneSideState> get() = _state
    
    //initializer
    init {
        _state.optimizeNested = true
    }
    
    init {
        // Registration happens once per instance at construction, and covers only content and the
        // state property, not isDeleted.
        bindableChildren.add("content" to content)
        bindableChildren.add("state" to _state)
    }
    
    //secondary constructor
    constructor(
        content: DiffViewerContentModel,
        isDeleted: kotlin.Boolean
    ) : this(
        content,
        isDeleted,
        RdOptionalProperty(OneSideState)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("OneSideDiffViewerModel (")
        printer.indent {
            print("content = "); content.print(printer); println()
            print("isDeleted = "); isDeleted.print(printer); println()
            print("state = "); _state.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): OneSideDiffViewerModel   {
        // The copy keeps isDeleted and deep-clones content and state, but withId is not called
        // here, so it does not take this instance's rd id.
        return OneSideDiffViewerModel(
            content.deepClonePolymorphic(),
            isDeleted,
            _state.deepClonePolymorphic()
        )
    }
}
