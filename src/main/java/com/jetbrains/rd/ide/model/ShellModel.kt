/*
 * Defines a protocol extension with two reactive children: an optional look-and-feel theme and a
 * map from integer keys to deferred icon results. The companion registers marshallers for the
 * model types this extension uses. It creates instances by first registering the root's
 * serializers, then identifying the model and binding it to a lifetime and protocol. Both children
 * are added to bindableChildren by the init blocks during construction, so they are already listed
 * when create calls bind.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.Deprecated
import kotlin.ReplaceWith
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

class ShellModel private constructor(
    private val _lookAndFeelTheme: RdOptionalProperty<LookAndFeelTheme>,
    private val _deferredIcons: RdMap<Int, DeferredIconResult>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        /**
         * Enums are registered through their marshaller property; the other types are registered
         * through their companion objects, which serve as their marshallers.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(ScreenPoint)
            serializers.register(ImageSourceIconModel)
            serializers.register(CompositionIconModel)
            serializers.register(RotatedIconModel)
            serializers.register(ShellIconModel)
            serializers.register(ColorIconModel)
            serializers.register(ToolWindowLocationIconModel)
            serializers.register(ColorizedIconModel)
            serializers.register(IdeaIconModel)
            serializers.register(RowIconModel)
            serializers.register(FrontendIconModel)
            serializers.register(DeferredIconRequest)
            serializers.register(DeferredIconResult)
            serializers.register(BookmarkIconModel)
            serializers.register(ImageIconInternWrapper)
            serializers.register(ImageIconModel)
            serializers.register(IndicatorIconModel)
            serializers.register(EffectStyle.marshaller)
            serializers.register(FontStyle.marshaller)
            serializers.register(RichStringModel)
            serializers.register(RichTextModel)
            serializers.register(RichAttributedStringModel)
            serializers.register(RichAttributedTextModel)
            serializers.register(ContentAlignmentKind.marshaller)
            serializers.register(RichTextBlockModel)
            serializers.register(RichAttributedTextBlockModel)
            serializers.register(EnvironmentVariable)
            serializers.register(LookAndFeelTheme.marshaller)
            serializers.register(IconSource)
            serializers.register(IconModel_Unknown)
        }
        
        
        
        const val serializationHash = 7712457750139022263L
        
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        @JvmStatic
        @JvmName("internalCreateModel")
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): ShellModel  {
            // Delegates unchanged to create, so both entry points register serializers, identify
            // and bind the model the same way.
            return create(lifetime, protocol)
        }
        
        @Deprecated("Use protocol.shellModel or revise the extension scope instead", ReplaceWith("protocol.shellModel"))
        @JvmStatic
        fun create(lifetime: Lifetime, protocol: IProtocol): ShellModel  {
            // Serializers are registered before the model is constructed and bound, so values in
            // its children can be marshalled once binding happens.
            IdeRoot.register(protocol.serializers)
            
            return ShellModel().apply {
                // The id is the null id mixed with the fixed name "ShellModel", so every instance
                // created here gets the same id for a given protocol identity.
                identify(protocol.identity, RdId.Null.mix("ShellModel"))
                bind(lifetime, protocol, "ShellModel")
            }
        }
        
        
    }
    override val serializersOwner: ISerializersOwner get() = ShellModel
    /**
     * Both values come from the companion, so every instance reports the same serializers owner
     * and hash.
     */
    override val serializationHash: Long get() = ShellModel.serializationHash
    
    //fields
    val lookAndFeelTheme: IOptProperty<LookAndFeelTheme> get() = _lookAndFeelTheme
    @Suppress("UNCHECKED_CAST")
    val deferredIcons: IMutableViewableMap<Int, DeferredIconResult> get() = _deferredIcons as IMutableViewableMap<Int, DeferredIconResult>
    //initializer
    init {
        _lookAndFeelTheme.optimizeNested = true
        _deferredIcons.optimizeNested = true
    }
    
    init {
        // Pairs each child with a fixed name in bindableChildren, the list that the extension base
        // holds for the model's children.
        bindableChildren.add("lookAndFeelTheme" to _lookAndFeelTheme)
        bindableChildren.add("deferredIcons" to _deferredIcons)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdOptionalProperty<LookAndFeelTheme>(LookAndFeelTheme.marshaller),
        RdMap<Int, DeferredIconResult>(FrameworkMarshallers.Int, DeferredIconResult)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ShellModel (")
        printer.indent {
            print("lookAndFeelTheme = "); _lookAndFeelTheme.print(printer); println()
            print("deferredIcons = "); _deferredIcons.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ShellModel   {
        // The copy gets polymorphic deep clones of both children and is built through the primary
        // constructor; this method does not identify or bind it.
        return ShellModel(
            _lookAndFeelTheme.deepClonePolymorphic(),
            _deferredIcons.deepClonePolymorphic()
        )
    }
}
