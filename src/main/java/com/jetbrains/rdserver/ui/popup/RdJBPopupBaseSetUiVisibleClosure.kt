package com.jetbrains.rdserver.ui.popup

internal object RdJBPopupBaseSetUiVisibleClosure : () -> String {

    private val message: String

    init {
        // Decodes the stored text in place: each char is XOR-ed with 9 and a key picked by its position modulo 7
        val chars = "".toCharArray()
        var index = 0
        do {
            val mask = when (index % 7) {
                0 -> 90
                1 -> 79
                2 -> 52
                3 -> 75
                4 -> 118
                5 -> 6
                else -> 45
            }
            chars[index] = (chars[index].code xor (9 xor mask)).toChar()
            index++
        } while (index < chars.size)
        message = String(chars).intern()
    }

    override fun invoke(): String {
        return message
    }
}
