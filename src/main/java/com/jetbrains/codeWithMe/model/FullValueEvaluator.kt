/*
 * Describes a value that can be evaluated in full. It holds a name, a flag for showing a value
 * popup and a remote call, startEvaluation, that takes no argument and returns a
 * FullValueStartEvalCallResult. Because the class is bindable, its RdId travels with it on the
 * wire, and the call is registered as a child so it binds with its owner. Callers use the public
 * constructor, which creates a fresh call, while read and deepClone pass in an existing one.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class FullValueEvaluator private constructor(
    val name: String,
    val isShowValuePopup: Boolean,
    private val _startEvaluation: RdCall<Unit, FullValueStartEvalCallResult>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<FullValueEvaluator> {
        override val _type: KClass<FullValueEvaluator> = FullValueEvaluator::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FullValueEvaluator  {
            // The id is read first, mirroring write, and withId reattaches it, so the rebuilt
            // object keeps the id it was written with.
            val _id = RdId.read(buffer)
            val name = buffer.readString()
            val isShowValuePopup = buffer.readBool()
            // The Void marshaller serializes the call's Unit request, and
            // FullValueStartEvalCallResult serializes its response.
            val _startEvaluation = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, FullValueStartEvalCallResult)
            return FullValueEvaluator(name, isShowValuePopup, _startEvaluation).withId(_id) as FullValueEvaluator
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FullValueEvaluator)  {
            value.rdid.write(buffer)
            buffer.writeString(value.name)
            buffer.writeBool(value.isShowValuePopup)
            RdCall.write(ctx, buffer, value._startEvaluation)
        }
        
        
    }
    //fields
    val startEvaluation: RdCall<Unit, FullValueStartEvalCallResult> get() = _startEvaluation
    //initializer
    init {
        // Registering the call as a child lets it bind and unbind together with this evaluator.
        bindableChildren.add("startEvaluation" to _startEvaluation)
    }
    
    //secondary constructor
    constructor(
        name: String,
        isShowValuePopup: Boolean
    ) : this(
        name,
        isShowValuePopup,
        RdCall<Unit, FullValueStartEvalCallResult>(FrameworkMarshallers.Void, FullValueStartEvalCallResult)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FullValueEvaluator (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("isShowValuePopup = "); isShowValuePopup.print(printer); println()
            print("startEvaluation = "); _startEvaluation.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): FullValueEvaluator   {
        // name and the flag are immutable values and are passed as they are. Only the call is
        // deep-cloned, and the constructor's init block registers it again as a child.
        return FullValueEvaluator(
            name,
            isShowValuePopup,
            _startEvaluation.deepClonePolymorphic()
        )
    }
}
