/*
 * Describes one project-view tree node for transfer over the rd protocol. It adds a scope, file
 * status, path and sort key to the presentation, icon and flags that it passes up to
 * TreeNodeDescriptor. The companion marshaller writes the inherited fields first and then the four
 * new ones. It reads them back in that same order and only then calls the constructor, which takes
 * its arguments in a different order. Equality, hashing and printing cover all eight fields.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RdColoredFragment
import com.jetbrains.rd.ide.model.TreeNodeDescriptor
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdProjectViewItemDescriptor (
  val scope: RdProjectScope?,
  val fileStatus: String?,
  val path: String?,
  val sortKey: Int,
  presentation: List<RdColoredFragment>,
  icon: IconModel?,
  hasChildren: Boolean,
  canNavigate: Boolean
) : TreeNodeDescriptor(
  presentation,
  icon,
  hasChildren,
  canNavigate
) {

  /**
   * The companion serves as the marshaller, so a serializer can call read and write on the type
   * itself, and _type ties it to this exact class.
   */
  companion object : IMarshaller<RdProjectViewItemDescriptor> {
    override val _type: KClass<RdProjectViewItemDescriptor> = RdProjectViewItemDescriptor::class

    /**
     * Fields are read in wire order, not constructor order. Any change to this sequence must be
     * mirrored in write, or every later field would be read from the wrong bytes.
     */
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdProjectViewItemDescriptor {
      val presentation  = buffer.readList { RdColoredFragment.read(ctx, buffer) }
      // The icon is read polymorphically, so the serializers registry rebuilds whichever concrete
      // IconModel subtype was written, or yields null when none was.
      val icon  = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, IconModel) }
      val hasChildren  = buffer.readBool()
      val canNavigate  = buffer.readBool()
      // Each readNullable here pairs with the writeNullable call for the same field in write.
      val scope  = buffer.readNullable { RdProjectScope.read(ctx, buffer) }
      val fileStatus  = buffer.readNullable { buffer.readString() }
      val path  = buffer.readNullable { buffer.readString() }
      val sortKey  = buffer.readInt()
      return RdProjectViewItemDescriptor(scope, fileStatus, path, sortKey, presentation, icon, hasChildren, canNavigate)
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdProjectViewItemDescriptor) {
      buffer.writeList(value.presentation) { v -> RdColoredFragment.write(ctx, buffer, v) }
      // Writing polymorphically records the icon's runtime type so the matching readPolymorphic
      // call in read can restore the same subtype.
      buffer.writeNullable(value.icon) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
      buffer.writeBool(value.hasChildren)
      buffer.writeBool(value.canNavigate)
      buffer.writeNullable(value.scope) { v -> RdProjectScope.write(ctx, buffer, v) }
      buffer.writeNullable(value.fileStatus) { v -> buffer.writeString(v) }
      buffer.writeNullable(value.path) { v -> buffer.writeString(v) }
      // The sort key goes last, so read must take the int only after the three nullable fields.
      buffer.writeInt(value.sortKey)
    }


  }
  //equals trivial
  override fun equals(other: Any?): Boolean{
    if (this === other) return true
    // This requires the exact same runtime class, so a subclass instance never equals an instance
    // of this class, even when every field matches.
    if (other == null || other::class != this::class) return false

    other as RdProjectViewItemDescriptor

    if (scope != other.scope) return false
    if (fileStatus != other.fileStatus) return false
    if (path != other.path) return false
    if (sortKey != other.sortKey) return false
    if (presentation != other.presentation) return false
    if (icon != other.icon) return false
    if (hasChildren != other.hasChildren) return false
    if (canNavigate != other.canNavigate) return false

    return true
  }
  //hash code trivial
  override fun hashCode(): Int{
    var __r = 0
    // The nullable fields use Kotlin's hashCode extension, which gives 0 for null, so an absent
    // field adds 0 before the next multiply by 31.
    __r = __r*31 + scope.hashCode()
    __r = __r*31 + fileStatus.hashCode()
    __r = __r*31 + path.hashCode()
    __r = __r*31 + sortKey.hashCode()
    __r = __r*31 + presentation.hashCode()
    __r = __r*31 + icon.hashCode()
    __r = __r*31 + hasChildren.hashCode()
    __r = __r*31 + canNavigate.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter) {
    printer.println("RdProjectViewItemDescriptor (")
    printer.indent {
      print("scope = "); scope.print(printer); println()
      print("fileStatus = "); fileStatus.print(printer); println()
      print("path = "); path.print(printer); println()
      print("sortKey = "); sortKey.print(printer); println()
      print("presentation = "); presentation.print(printer); println()
      print("icon = "); icon.print(printer); println()
      print("hasChildren = "); hasChildren.print(printer); println()
      print("canNavigate = "); canNavigate.print(printer); println()
    }
    printer.print(")")
  }

  /**
   * This renders the same text as print, but on a single line.
   */
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
