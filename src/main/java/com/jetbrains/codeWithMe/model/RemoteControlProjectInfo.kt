/*
 * Describes a remote-controlled project as a bindable model object made of two fixed strings, two
 * optional reactive properties and two calls. The companion marshaller moves it over the wire in
 * one fixed order: the id, then the strings, then the four reactive children. Both init blocks run
 * on every construction path, including read and deepClone. They set flags on the children and
 * register them with the base class, so the children are bound together with this object. The
 * public constructor creates fresh children, and the private one accepts children that were
 * already read or cloned.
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
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RemoteControlProjectInfo private constructor(
    val projectName: String,
    val projectPath: String,
    private val _joinLink: RdOptionalProperty<String>,
    private val _allowGuests: RdOptionalProperty<Boolean>,
    private val _acceptGuest: RdCall<RemoteControlGuestJoinRequest, Boolean>,
    private val _createSingleUseJoinToken: RdCall<Unit, String>
) : RdBindableBase() {
    /**
     * These flags are set at construction, before any binding. As a result, every instance has
     * them, whether it came from the public constructor, read or deepClone.
     */
    init {
        _joinLink.optimizeNested = true
        _allowGuests.optimizeNested = true
        _acceptGuest.async = true
    }

    companion object : IMarshaller<RemoteControlProjectInfo> {
        override val _type: KClass<RemoteControlProjectInfo> = RemoteControlProjectInfo::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RemoteControlProjectInfo  {
            // The read order must mirror write exactly: id, projectName, projectPath, joinLink,
            // allowGuests, acceptGuest, createSingleUseJoinToken. If a field is changed on one
            // side only, every later field is misread.
            val _id = RdId.read(buffer)
            val projectName = buffer.readString()
            val projectPath = buffer.readString()
            val _joinLink = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _allowGuests = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _acceptGuest = RdCall.read(ctx, buffer, RemoteControlGuestJoinRequest, FrameworkMarshallers.Bool)
            val _createSingleUseJoinToken = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, FrameworkMarshallers.String)
            // withId attaches the id read from the buffer to the new instance, so both sides refer
            // to the same entity.
            return RemoteControlProjectInfo(projectName, projectPath, _joinLink, _allowGuests, _acceptGuest, _createSingleUseJoinToken).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RemoteControlProjectInfo)  {
            // The id goes first because read expects it before any field.
            value.rdid.write(buffer)
            buffer.writeString(value.projectName)
            buffer.writeString(value.projectPath)
            RdOptionalProperty.write(ctx, buffer, value._joinLink)
            RdOptionalProperty.write(ctx, buffer, value._allowGuests)
            RdCall.write(ctx, buffer, value._acceptGuest)
            RdCall.write(ctx, buffer, value._createSingleUseJoinToken)
        }
        
        
    }
    //fields
    val joinLink: IOptProperty<String> get() = _joinLink
    /**
     * joinLink and allowGuests are optional properties, so they may hold no value until one side
     * sets it.
     */
    val allowGuests: IOptProperty<Boolean> get() = _allowGuests
    val acceptGuest: RdCall<RemoteControlGuestJoinRequest, Boolean> get() = _acceptGuest
    val createSingleUseJoinToken: RdCall<Unit, String> get() = _createSingleUseJoinToken
    //initializer
    init {
        // The base class binds the entries listed in bindableChildren along with this object. Each
        // reactive child must therefore be registered here under its name.
        bindableChildren.add("joinLink" to _joinLink)
        bindableChildren.add("allowGuests" to _allowGuests)
        bindableChildren.add("acceptGuest" to _acceptGuest)
        bindableChildren.add("createSingleUseJoinToken" to _createSingleUseJoinToken)
    }
    
    //secondary constructor
    constructor(
        projectName: String,
        projectPath: String
    ) : this(
        projectName,
        projectPath,
        RdOptionalProperty<String>(FrameworkMarshallers.String),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdCall<RemoteControlGuestJoinRequest, Boolean>(RemoteControlGuestJoinRequest, FrameworkMarshallers.Bool),
        RdCall<Unit, String>(FrameworkMarshallers.Void, FrameworkMarshallers.String)
        
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RemoteControlProjectInfo (")
        printer.indent {
            print("projectName = "); projectName.print(printer); println()
            print("projectPath = "); projectPath.print(printer); println()
            print("joinLink = "); _joinLink.print(printer); println()
            print("allowGuests = "); _allowGuests.print(printer); println()
            print("acceptGuest = "); _acceptGuest.print(printer); println()
            print("createSingleUseJoinToken = "); _createSingleUseJoinToken.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RemoteControlProjectInfo   {
        // The strings are passed along as they are. Each reactive child is deep-cloned, so the
        // copy does not share children with this instance.
        return RemoteControlProjectInfo(
            projectName,
            projectPath,
            _joinLink.deepClonePolymorphic(),
            _allowGuests.deepClonePolymorphic(),
            _acceptGuest.deepClonePolymorphic(),
            _createSingleUseJoinToken.deepClonePolymorphic()
        )
    }
}
