/*
 * Extends ValueGroupModelBase with an icon, two expansion flags and a separator string, and
 * carries the whole object over the rd protocol. read and write share one field order: id,
 * nullable comment, name, the computeChildren call, nullable polymorphic icon, isAutoExpand,
 * isRestoreExpansion, then separator. The base class fields come before the subclass fields. The
 * computeChildren RdCall takes a polymorphic ComputeChildrenArgBase and answers with a list of
 * polymorphic ValueEntityModelBase.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.ComputeChildrenArgBase
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.ValueEntityModelBase
import com.jetbrains.rd.ide.model.ValueGroupModelBase
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * comment, name and the call go straight to the base class. The base keeps the call as
 * _computeChildren, which the marshaller reads from and writes to here.
 */
@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport","unused","LocalVariableName","CanBeVal","PropertyName","EnumEntryName","ClassName","ObjectPropertyName","UnnecessaryVariable","SpellCheckingInspection")
class CodeWithMeValueGroupModel private constructor(
    val icon: IconModel?,
    val isAutoExpand: Boolean,
    val isRestoreExpansion: Boolean,
    val separator: String,
    comment: String?,
    name: String,
    _computeChildren: RdCall<ComputeChildrenArgBase, List<ValueEntityModelBase>>
) : ValueGroupModelBase(comment, name, _computeChildren) {
    //companion
    
    companion object : IMarshaller<CodeWithMeValueGroupModel> {
        override val _type: KClass<CodeWithMeValueGroupModel> = CodeWithMeValueGroupModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeWithMeValueGroupModel {
            val _id = RdId.read(buffer)
            // readNullable reads a presence marker and reads the string only when one is present.
            // It must mirror writeNullable in write.
            val _comment = buffer.readNullable { buffer.readString() }
            val _name = buffer.readString()
            // Both serializers are polymorphic, so any registered subtype can be the argument or a
            // list element.
            val _computeChildren = RdCall.read(ctx, buffer, AbstractPolymorphic(ComputeChildrenArgBase) as ISerializer<ComputeChildrenArgBase>, __ValueEntityModelBaseListSerializer)
            // The icon is resolved through the context's serializer registry. The cast throws if
            // the decoded object is not an IconModel.
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel  }
            // The two booleans have no tags, so their order must match write exactly. Swapping
            // them on one side would silently exchange the flags.
            val isAutoExpand = buffer.readBool()
            val isRestoreExpansion = buffer.readBool()
            val separator = buffer.readString()
            // The primary constructor takes the subclass fields first and the base fields last.
            // This differs from the wire order above.
            val res = CodeWithMeValueGroupModel(icon, isAutoExpand, isRestoreExpansion, separator, _comment, _name, _computeChildren)
            // The restored id links this object to its counterpart on the other side.
            res.withId(_id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeWithMeValueGroupModel)  {
            value.rdid.write(buffer)
            buffer.writeNullable(value.comment) { buffer.writeString(it) }
            buffer.writeString(value.name)
            RdCall.write(ctx, buffer, value._computeChildren)
            // writePolymorphic records the runtime type, which read's readPolymorphic needs to
            // rebuild the right IconModel subtype.
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it)  }
            buffer.writeBool(value.isAutoExpand)
            buffer.writeBool(value.isRestoreExpansion)
            buffer.writeString(value.separator)
        }
        
        
        /**
         * This one list serializer is shared by read and the secondary constructor. Each element
         * goes out with its runtime type, so a list mixing subtypes round-trips.
         */
        private val __ValueEntityModelBaseListSerializer = (AbstractPolymorphic(ValueEntityModelBase) as ISerializer<ValueEntityModelBase>).list()
    }
    
    //secondary constructor
    constructor(
        icon: IconModel?,
        isAutoExpand: Boolean,
        isRestoreExpansion: Boolean,
        separator: String,
        comment: String?,
        name: String
    ) : this(
        icon,
        isAutoExpand,
        isRestoreExpansion,
        separator,
        comment,
        name,
        RdCall(AbstractPolymorphic(ComputeChildrenArgBase) as ISerializer<ComputeChildrenArgBase>, __ValueEntityModelBaseListSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Prints every field, including the base class comment, name and call, one per indented
        // line.
        printer.println("CodeWithMeValueGroupModel (")
        printer.indent {
            print("icon = "); icon.print(printer); println()
            print("isAutoExpand = "); isAutoExpand.print(printer); println()
            print("isRestoreExpansion = "); isRestoreExpansion.print(printer); println()
            print("separator = "); separator.print(printer); println()
            print("comment = "); comment.print(printer); println()
            print("name = "); name.print(printer); println()
            print("computeChildren = "); _computeChildren.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CodeWithMeValueGroupModel   {
        // icon and the strings are passed by reference, not cloned. Only the call is deep-cloned,
        // and withId is not called here.
        return CodeWithMeValueGroupModel(
            icon,
            isAutoExpand,
            isRestoreExpansion,
            separator,
            comment,
            name,
            _computeChildren.deepClonePolymorphic()
        )
    }
}
