/*
 * Base for button controls, adding text content, a style that defaults to DEFAULT and a mouse-over
 * property to the BeControl state. The init blocks mark the mouse-over property optimizeNested and
 * register it and the content as named bindable children. The companion reads buttons of unknown
 * subtypes in a fixed field order, keeps any trailing bytes and builds a BeAbstractButton_Unknown.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IProperty

abstract class BeAbstractButton (
    val content: BeAbstractText,
    val style : BeButtonStyle = BeButtonStyle.DEFAULT,
    protected val _isMouseOver: RdProperty<Boolean>,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<Unit>,
    _visible: RdOptionalProperty<ControlVisibility>
) : BeControl(
    _enabled,
    _controlId,
    _tooltip,
    _focus,
    _visible
){
    init {
        _isMouseOver.optimizeNested = true
    }
    
    init {
        bindableChildren.add("content" to content)
        bindableChildren.add("isMouseOver" to _isMouseOver)
    }
    /**
     * Public view of the protected RdProperty, typed as the IProperty interface.
     */
    val isMouseOver: IProperty<Boolean> get() = _isMouseOver
    
    companion object : IAbstractDeclaration<BeAbstractButton> {
        /**
         * A nullable String marshaller, built once and used for the tooltip property.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeAbstractButton  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            // The fields are read in a fixed order: content, style, mouse-over and then the five
            // control members. Any change to that order would misread every later field.
            val content = ctx.serializers.readPolymorphic<BeAbstractText>(ctx, buffer, BeAbstractText)
            val style = buffer.readEnum<BeButtonStyle>()
            val _isMouseOver = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            // Whatever lies between the last known field and start plus size belongs to the
            // unknown subtype and is kept as raw bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            
            // The object id is applied afterwards through withId, not passed to the constructor.
            return BeAbstractButton_Unknown(content,style,_isMouseOver,_enabled,_controlId,_tooltip,_focus,_visible, unknownId, unknownBytes).withId(_id) 
        }
        
        
    }
    
}
