/*
 * Holds the four margin sides of an element as an immutable value and serializes it. The companion
 * writes and reads the sides in the order left, top, right, bottom, and hands each one to
 * BeMarginItem. Being a data class, two margins compare equal when all four sides are equal, and
 * unlike BeListMenu it carries no id.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

import kotlin.reflect.KClass

/**
 * Size of margin of an element
 */
data class BeMargin (
    val left: BeMarginItem,
    val top: BeMarginItem,
    val right: BeMarginItem,
    val bottom: BeMarginItem
) : IPrintable {
    //companion
    
    companion object : IMarshaller<BeMargin> {
        override val _type: KClass<BeMargin> = BeMargin::class
        
        /**
         * Sides are read in the same order write emits them, so swapping any two lines here or in
         * write would silently exchange sides.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeMargin  {
            val left = BeMarginItem.read(ctx, buffer)
            val top = BeMarginItem.read(ctx, buffer)
            val right = BeMarginItem.read(ctx, buffer)
            val bottom = BeMarginItem.read(ctx, buffer)
            return BeMargin(left, top, right, bottom)
        }
        
        /**
         * Writes no header or id, only the four items back to back.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeMargin)  {
            BeMarginItem.write(ctx, buffer, value.left)
            BeMarginItem.write(ctx, buffer, value.top)
            BeMarginItem.write(ctx, buffer, value.right)
            BeMarginItem.write(ctx, buffer, value.bottom)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints a multi-line form with one indented line per side, closed by a bare parenthesis.
        printer.println("BeMargin (")
        printer.indent {
            print("left = "); left.print(printer); println()
            print("top = "); top.print(printer); println()
            print("right = "); right.print(printer); println()
            print("bottom = "); bottom.print(printer); println()
        }
        printer.print(")")
    }
}
