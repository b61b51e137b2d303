// Stand-in for the rd library's PrettyPrinter: collects text with indentation, or on one line when singleLine() was called.
package com.jetbrains.rd.util.string

class PrettyPrinter {
    private val builder = StringBuilder()
    private var indentLevel = 0
    private var lineStart = true
    private var single = false
    var step: Int = 2

    fun singleLine(): PrettyPrinter { single = true; return this }

    fun print(text: String) {
        val lines = text.split('\n')
        lines.forEachIndexed { i, part ->
            if (i > 0) newLine()
            if (part.isNotEmpty()) {
                if (lineStart && !single) builder.append(" ".repeat(indentLevel * step))
                builder.append(part)
                lineStart = false
            }
        }
    }

    fun println(text: String) { print(text); newLine() }
    fun println() = newLine()

    private fun newLine() {
        if (single) { if (builder.isNotEmpty() && builder.last() != ' ') builder.append(' ') }
        else builder.append('\n')
        lineStart = true
    }

    fun <T> indent(action: PrettyPrinter.() -> T): T {
        indentLevel++
        try { return action() } finally { indentLevel-- }
    }

    override fun toString(): String = builder.toString()
}
