/*
 * Wraps one BeControl as a settings editor model for the rd protocol. The constructor registers
 * the control as a bindable child named "component". The marshaller writes the model's RdId and
 * then the control in polymorphic form, and read restores both in that order. deepClone copies the
 * control deeply.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class SimpleSettingsEditorModel (
    val component: BeControl
) : SettingsEditorModelBase()
{
    init {
        // Registering in init means every instance, whether built by read, deepClone or directly,
        // lists its control as a child.
        bindableChildren.add("component" to component)
    }
    
    //companion
    
    companion object : IMarshaller<SimpleSettingsEditorModel> {
        override val _type: KClass<SimpleSettingsEditorModel> = SimpleSettingsEditorModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SimpleSettingsEditorModel  {
            val _id = RdId.read(buffer)
            // A polymorphic read lets a BeControl subtype come back as its own type; the cast only
            // narrows the declared type.
            val component = ctx.serializers.readPolymorphic(ctx, buffer, BeControl) as BeControl
            return SimpleSettingsEditorModel(component).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SimpleSettingsEditorModel)  {
            value.rdid.write(buffer)
            ctx.serializers.writePolymorphic(ctx, buffer, value.component)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("SimpleSettingsEditorModel (")
        printer.indent {
            print("component = "); component.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): SimpleSettingsEditorModel   {
        // The copy wraps a deep clone of the control; this method sets no id on it.
        return SimpleSettingsEditorModel(
            component.deepClonePolymorphic()
        )
    }
}
