// Stand-in for the rd text library's RdDeferrableTextBuffer: a text buffer entity built over the state it is delegated by.
package com.jetbrains.rd.rdtext.impl

import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.rdtext.impl.intrinsics.RdTextBufferState
import com.jetbrains.rd.util.string.PrettyPrinter

class RdDeferrableTextBuffer(val delegatedBy: RdTextBufferState) : RdBindableBase() {
    override fun deepClone(): RdDeferrableTextBuffer = RdDeferrableTextBuffer(delegatedBy)

    override fun print(printer: PrettyPrinter) {
        printer.print("RdDeferrableTextBuffer (")
        delegatedBy.print(printer)
        printer.print(")")
    }
}
