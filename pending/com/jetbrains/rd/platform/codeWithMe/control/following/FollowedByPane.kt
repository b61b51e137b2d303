/*
 * Shows a small pane with the users who follow the local user. Setting followers stores the list,
 * colors the pane from the first follower, names that follower in the main label and, when there
 * are more, shows how many others there are plus a tooltip that lists them. Label and tooltip text
 * come from decodeString, which turns entries of a packed table into strings on first use and
 * caches them. The setter first calls linkStrings, and any RuntimeException from its body goes
 * through linkRuntime. Both resolve a call site through a bootstrap handle once and keep the
 * result, or the LinkageError met while resolving it, in CallLinkage cells that every later call
 * reuses.
 */
package com.jetbrains.rd.platform.codeWithMe.control.following

import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.ide.model.ModelBootstrap
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import com.jetbrains.rd.platform.codeWithMe.control.getBackgroundColor
import com.jetbrains.rd.platform.codeWithMe.toolbar.CodeWithMeUsersGroup
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * Pane whose only view is the panel below. Its content changes only through the followers setter.
 */
class FollowedByPane : StatePane {

    /**
     * Shows the number of followers after the first. It is hidden when there is exactly one
     * follower.
     */
    private val plusLabel = JLabel()
    private val label = JLabel()

    /**
     * The panel comes from StatePane.createPane. The main label is added before the count label.
     */
    private val panel: JPanel = StatePane.createPane().apply {
        add(label)
        add(plusLabel)
    }

    override val view: JComponent = panel

    /**
     * Holds the last list given. A null or empty list is stored but leaves labels, tooltip,
     * visibility and background exactly as the previous list set them.
     */
    var followers: List<RdUserModel>? = null
        set(value) {
            val seed = 61417360297469L
            // Runs before the field is stored, so if it throws, followers keeps its old value. Its
            // returned array is not used here.
            linkStrings(-8154576318777515908L, seed)
            field = value

            try {
                // The field is already updated at this point, so returning here changes nothing on
                // screen.
                if (value.isNullOrEmpty()) return

                val first = value.first()
                // The pane takes its background from the first follower only, whatever the list
                // size.
                view.background = first.getBackgroundColor()

                // With two or more followers, the label names the first one and the count label
                // shows the rest.
                if (value.size != 1) {
                    label.text = CodeWithMePlatformBundle.message(
                        decodeString(-671995890 - 11760, -671995890 - 26300, seed.toInt()), first.name
                    )
                    plusLabel.isVisible = true
                    // The count excludes the named follower. For example, 4 followers give "3".
                    plusLabel.text = "${value.size - 1}"
                } else {
                    label.text = CodeWithMePlatformBundle.message(
                        decodeString(-671995890 - 11759, 671995890 + 26194, seed.toInt()), first.name
                    )
                    plusLabel.isVisible = false
                    // With exactly one follower, a tooltip left over from an earlier, longer list
                    // is cleared here. The return then skips building a new one.
                    plusLabel.toolTipText = null
                    return
                }

                // lists the followers after the first one, at most 14 of them
                plusLabel.toolTipText = buildString {
                    append(decodeString(-671995890 - 11765, 671995890 + 40781, seed.toInt()))
                    // Index 0 is skipped because that follower is already named in the label. With
                    // 20 followers, indexes 1 to 14 are named and followers 15 to 19 are only
                    // counted below. Each name comes from CodeWithMeUsersGroup.getName with null
                    // and true.
                    value.filterIndexed { index, _ -> index in 1..14 }.map { CodeWithMeUsersGroup.getName(it, null, true) }.forEach {
                        // Each name sits between the same two decoded fragments, one before it and
                        // one after it.
                        append(decodeString(-671995890 - 11761, 671995890 + 16560, seed.toInt()))
                        append(it)
                        append(decodeString(-671995890 - 11762, -671995890 - 23989, seed.toInt()))
                    }
                    // This fires only when some followers went unnamed. With 20 followers the
                    // message gets 20 - 15 = 5. With exactly 15, indexes 1 to 14 cover everyone
                    // after the first, so no line is added.
                    if (value.size > 15) {
                        // The count message goes in as text of a div chunk through
                        // HtmlChunk.addText, not as raw markup.
                        append(HtmlBuilder().append(HtmlChunk.div().addText(CodeWithMePlatformBundle.message(
                            decodeString(-671995890 - 11763, 671995890 + 14512, seed.toInt()), value.size - 15
                        ))).toString())
                    }
                    append(decodeString(-671995890 - 11766, -671995890 - 30796, seed.toInt()))
                }
            } catch (e: RuntimeException) {
                // Cell 2 of CallLinkage is used for this handler. linkRuntime returns the
                // exception to throw, but it may also throw on its own.
                throw linkRuntime(2, e, -8187741151134565252L, seed)
            }
        }

    /**
     * Shared tables and resolution helpers. Every FollowedByPane instance uses the same caches.
     */
    companion object {
        /**
         * Filled once by init, with one entry per unpacked chunk, and never changed afterwards.
         */
        private val encodedStrings: Array<String?>
        /**
         * Lazily filled cache that matches encodedStrings slot for slot. A slot stays null until
         * decodeString first asks for it.
         */
        private val decodedStrings: Array<String?>

        init {
            // unpacks two blobs of length-prefixed chunks, each chunk xored with the blob's key
            val table = arrayOfNulls<String>(8)
            var count = 0
            var blob = ""
            // The first chunk's length is fixed here. Each later length is read from the character
            // just before its chunk.
            var chunkLength = 42
            var key = 92
            var pos = -1
            var secondBlob = false
            while (true) {
                // This steps over the length character, or from -1 to 0 for the first chunk of a
                // blob.
                pos++
                val chars = blob.substring(pos, pos + chunkLength).toCharArray()
                var index = 0
                do {
                    // The mask cycles through seven values by position within the chunk. Each
                    // character is xored with the blob key combined with that mask.
                    val mask = when (index % 7) {
                        0 -> 77
                        1 -> 7
                        2 -> 60
                        3 -> 81
                        4 -> 84
                        5 -> 57
                        else -> 49
                    }
                    chars[index] = (chars[index].code xor (key xor mask)).toChar()
                    index++
                } while (index < chars.size)
                table[count++] = String(chars).intern()
                // After a chunk, pos points at the next length character, or past the end when the
                // blob is used up.
                pos += chunkLength
                if (pos < blob.length) {
                    chunkLength = blob[pos].code
                } else if (!secondBlob) {
                    secondBlob = true
                    blob = ""
                    chunkLength = 6
                    key = 124
                    pos = -1
                } else {
                    // The loop ends after the second blob's last chunk.
                    break
                }
            }
            encodedStrings = table
            // The cache starts with the same eight slots, all empty.
            decodedStrings = arrayOfNulls(8)
        }

        private fun identityRuntime(e: RuntimeException): RuntimeException {
            return e
        }

        /**
         * The slot is the low 16 bits of id xor key xor 0x77e2, so callers pick an entry through
         * that combination and not through a plain index. The seed argument is combined with key
         * to give the two per-stream starting keys. The result is cached, so each slot is decoded
         * at most once.
         */
        private fun decodeString(id: Int, seed: Int, key: Int): String {
            val slot: Int = (id xor key xor 0x77e2) and 0xffff
            if (decodedStrings[slot] == null) {
                val charArray: CharArray = encodedStrings[slot]!!.toCharArray()
                // The low byte of the first stored character selects a shift from a fixed table.
                // The shift is subtracted from both starting keys.
                val shift: Int = when (255 and charArray[0].code) {
                    0 -> 80
                    1 -> 231
                    2 -> 81
                    3 -> 32
                    4 -> 181
                    5 -> 25
                    6 -> 212
                    7 -> 200
                    8 -> 184
                    9 -> 10
                    10 -> 121
                    11 -> 74
                    12 -> 29
                    13 -> 144
                    14 -> 187
                    15 -> 128
                    16 -> 71
                    17 -> 248
                    18 -> 108
                    19 -> 147
                    20 -> 233
                    21 -> 198
                    22 -> 165
                    23 -> 31
                    24 -> 50
                    25 -> 133
                    26 -> 6
                    27 -> 189
                    28 -> 232
                    29 -> 75
                    30 -> 58
                    31 -> 52
                    32 -> 168
                    33 -> 193
                    34 -> 113
                    35 -> 126
                    36 -> 216
                    37 -> 20
                    38 -> 84
                    39 -> 196
                    40 -> 57
                    41 -> 239
                    42 -> 107
                    43 -> 205
                    44 -> 224
                    45 -> 150
                    46 -> 173
                    47 -> 109
                    48 -> 94
                    49 -> 70
                    50 -> 195
                    51 -> 24
                    52 -> 88
                    53 -> 249
                    54 -> 34
                    55 -> 106
                    56 -> 137
                    57 -> 3
                    58 -> 87
                    59 -> 27
                    60 -> 41
                    61 -> 96
                    62 -> 37
                    63 -> 153
                    64 -> 174
                    65 -> 230
                    66 -> 30
                    67 -> 164
                    68 -> 176
                    69 -> 19
                    70 -> 161
                    71 -> 66
                    72 -> 135
                    73 -> 158
                    74 -> 206
                    75 -> 227
                    76 -> 245
                    77 -> 235
                    78 -> 69
                    79 -> 82
                    80 -> 97
                    81 -> 4
                    82 -> 188
                    83 -> 105
                    84 -> 42
                    85 -> 112
                    86 -> 209
                    87 -> 252
                    88 -> 222
                    89 -> 36
                    90 -> 65
                    91 -> 8
                    92 -> 197
                    93 -> 218
                    94 -> 162
                    95 -> 190
                    96 -> 159
                    97 -> 89
                    98 -> 251
                    99 -> 44
                    100 -> 119
                    101 -> 120
                    102 -> 12
                    103 -> 194
                    104 -> 185
                    105 -> 83
                    106 -> 166
                    107 -> 13
                    108 -> 0
                    109 -> 49
                    110 -> 203
                    111 -> 16
                    112 -> 35
                    113 -> 1
                    114 -> 21
                    115 -> 103
                    116 -> 102
                    117 -> 11
                    118 -> 236
                    119 -> 9
                    120 -> 78
                    121 -> 237
                    122 -> 160
                    123 -> 139
                    124 -> 95
                    125 -> 5
                    126 -> 246
                    127 -> 214
                    128 -> 163
                    129 -> 99
                    130 -> 48
                    131 -> 86
                    132 -> 210
                    133 -> 56
                    134 -> 125
                    135 -> 115
                    136 -> 154
                    137 -> 138
                    138 -> 238
                    139 -> 54
                    140 -> 39
                    141 -> 219
                    142 -> 2
                    143 -> 98
                    144 -> 64
                    145 -> 177
                    146 -> 180
                    147 -> 170
                    148 -> 156
                    149 -> 148
                    150 -> 59
                    151 -> 123
                    152 -> 172
                    153 -> 202
                    154 -> 171
                    155 -> 117
                    156 -> 155
                    157 -> 51
                    158 -> 45
                    159 -> 228
                    160 -> 211
                    161 -> 240
                    162 -> 244
                    163 -> 152
                    164 -> 38
                    165 -> 55
                    166 -> 192
                    167 -> 118
                    168 -> 46
                    169 -> 62
                    170 -> 186
                    171 -> 14
                    172 -> 63
                    173 -> 151
                    174 -> 33
                    175 -> 101
                    176 -> 72
                    177 -> 124
                    178 -> 217
                    179 -> 229
                    180 -> 43
                    181 -> 191
                    182 -> 7
                    183 -> 129
                    184 -> 85
                    185 -> 93
                    186 -> 199
                    187 -> 73
                    188 -> 110
                    189 -> 23
                    190 -> 226
                    191 -> 122
                    192 -> 67
                    193 -> 247
                    194 -> 169
                    195 -> 130
                    196 -> 47
                    197 -> 77
                    198 -> 178
                    199 -> 90
                    200 -> 143
                    201 -> 204
                    202 -> 114
                    203 -> 17
                    204 -> 201
                    205 -> 167
                    206 -> 255
                    207 -> 116
                    208 -> 140
                    209 -> 142
                    210 -> 213
                    211 -> 241
                    212 -> 215
                    213 -> 68
                    214 -> 76
                    215 -> 79
                    216 -> 28
                    217 -> 254
                    218 -> 53
                    219 -> 18
                    220 -> 100
                    221 -> 127
                    222 -> 225
                    223 -> 104
                    224 -> 141
                    225 -> 22
                    226 -> 15
                    227 -> 208
                    228 -> 250
                    229 -> 182
                    230 -> 40
                    231 -> 132
                    232 -> 26
                    233 -> 146
                    234 -> 111
                    235 -> 253
                    236 -> 242
                    237 -> 134
                    238 -> 149
                    239 -> 220
                    240 -> 207
                    241 -> 243
                    242 -> 145
                    243 -> 61
                    244 -> 91
                    245 -> 157
                    246 -> 179
                    247 -> 183
                    248 -> 131
                    249 -> 234
                    250 -> 221
                    251 -> 60
                    252 -> 136
                    253 -> 175
                    254 -> 223
                    else -> 92
                }
                // The low byte of mixed starts the key for even positions and the second byte
                // starts the key for odd positions. Each is reduced by shift and wrapped into
                // 0..255. For example, a low byte of 10 with shift 80 gives -70, which becomes
                // 186.
                val mixed: Int = seed xor key
                var evenKey: Int = (mixed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey = evenKey + 256
                }
                var oddKey: Int = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey = oddKey + 256
                }
                // Characters alternate between two independent key streams. After each character,
                // its stream's key is rotated right by 3 within 8 bits and xored with the
                // character just decoded. For example, key 0x81 after decoding 0x41 becomes (0x10
                // or 0x1020) xor 0x41, masked to 0x71. A change in one character therefore changes
                // every later character of the same parity.
                for (pos in charArray.indices) {
                    if (pos % 2 == 0) {
                        charArray[pos] = (charArray[pos].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor charArray[pos].code) and 0xff
                    } else {
                        charArray[pos] = (charArray[pos].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor charArray[pos].code) and 0xff
                    }
                }
                // Stored interned, so later calls return the same instance without decoding again.
                decodedStrings[slot] = String(charArray).intern()
            }
            return decodedStrings[slot]!!
        }

        /**
         * Resolves cell 0 once through site, with an empty name and the (long, long) -> String[]
         * type. It then invokes that target with both longs. If resolution failed with a
         * LinkageError, that error is stored, and get rethrows it on this call and every later
         * one.
         */
        private fun linkStrings(l: Long, l2: Long): Array<String> {
            var linkage: CallLinkage? = CallLinkage.cells.get(0)
            if (linkage == null) {
                linkage = try {
                    CallLinkage.keep(
                        0,
                        CallLinkage.site(
                            bootstrapHandle(),
                            MethodHandles.lookup(),
                            "",
                            stringsType()
                        ),
                        null
                    )
                } catch (linkageError: LinkageError) {
                    CallLinkage.keep(0, null, linkageError)
                }
            }
            // keep always returns a non-null cell, whether this thread or a competing thread
            // filled it.
            linkage = linkage!!
            try {
                return (linkage.get() as CallSite).target.invokeExact(l, l2) as Array<String>
            } catch (throwable: Throwable) {
                // pass rethrows the throwable unchanged, so checked throwables from the target
                // reach the caller as they are. The declared RuntimeException return only lets
                // throw compile.
                throw CallLinkage.pass(throwable)
            }
        }

        /**
         * Finds the static bootstrap handle on ModelBootstrap once and caches it in cell 1. A
         * reflective failure is converted by failure into a LinkageError and stored, so every
         * later call rethrows the same error.
         */
        private fun bootstrapHandle(): MethodHandle {
            var linkage: CallLinkage? = CallLinkage.cells.get(1)
            if (linkage == null) {
                linkage = try {
                    CallLinkage.keep(
                        1,
                        MethodHandles.lookup()
                            .findStatic(ModelBootstrap::class.java, "", bootstrapType()),
                        null
                    )
                } catch (reflectiveOperationException: ReflectiveOperationException) {
                    CallLinkage.keep(
                        1,
                        null,
                        CallLinkage.failure(reflectiveOperationException)
                    )
                } catch (linkageError: LinkageError) {
                    CallLinkage.keep(1, null, linkageError)
                }
            }
            linkage = linkage!!
            return linkage.get() as MethodHandle
        }

        /**
         * (Lookup, String, MethodType) -> CallSite, the standard shape of an invokedynamic
         * bootstrap method that site invokes.
         */
        private fun bootstrapType(): MethodType {
            val parameters: Array<Class<*>> = arrayOf<Class<*>>(
                MethodHandles.Lookup::class.java,
                String::class.java,
                MethodType::class.java
            )
            return MethodType.methodType(CallSite::class.java, *parameters)
        }

        /**
         * (long, long) -> String[]. site requires the resolved target to have exactly this type.
         */
        private fun stringsType(): MethodType {
            val parameters: Array<Class<*>> = arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE)
            return MethodType.methodType(Array<String>::class.java, *parameters)
        }

        /**
         * (Object, long, long) -> RuntimeException. This is the target type required for every
         * linkRuntime cell.
         */
        private fun runtimeType(): MethodType {
            val parameters: Array<Class<*>> = arrayOf<Class<*>>(
                Any::class.java,
                java.lang.Long.TYPE,
                java.lang.Long.TYPE
            )
            return MethodType.methodType(RuntimeException::class.java, *parameters)
        }

        /**
         * The caller picks the cell index, which must be below 15 because of the size of cells.
         * Each index is resolved once with runtimeType and then reused, and the target turns the
         * given exception and two longs into a RuntimeException.
         */
        private fun linkRuntime(
            i: Int,
            exception: Any,
            l: Long,
            l2: Long,
        ): RuntimeException {
            var linkage: CallLinkage? = CallLinkage.cells.get(i)
            if (linkage == null) {
                linkage = try {
                    CallLinkage.keep(
                        i,
                        CallLinkage.site(
                            bootstrapHandle(), MethodHandles.lookup(), "",
                            runtimeType()
                        ), null
                    )
                } catch (e: LinkageError) {
                    CallLinkage.keep(i, null, e)
                }
            }
            linkage = linkage!!
            try {
                return (linkage.get() as CallSite).target.invokeExact(
                    exception,
                    l, l2
                ) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallLinkage.pass(thrown)
            }
        }
    }

    /**
     * Holds either a resolved value or the LinkageError met while resolving it. The value is
     * exposed only while no error is stored.
     */
    private class CallLinkage(value: Any?, linkageError: LinkageError?) {
        private val value: Any? = value
        private val linkageError: LinkageError? = linkageError

        /**
         * The stored error is rethrown on every call, so a failed resolution is never retried.
         */
        fun get(): Any? {
            val error: Throwable? = linkageError
            if (error != null) {
                throw error
            }
            return value
        }

        companion object {
            /**
             * These 15 slots are shared: linkStrings uses 0, bootstrapHandle uses 1, and
             * linkRuntime uses whatever index its caller gives, which is 2 from the setter.
             */
            val cells: AtomicReferenceArray<CallLinkage> =
                AtomicReferenceArray(15)

            fun keep(
                cell: Int, value: Any?,
                linkageError: LinkageError?,
            ): CallLinkage {
                // compareAndSet makes the first writer win when threads race. Every caller then
                // returns what is stored, so all of them see one resolution result.
                cells.compareAndSet(cell, null, CallLinkage(value, linkageError))
                return cells.get(cell)!!
            }

            /**
             * Invokes the bootstrap handle with lookup, name and type. args[2] is the expected
             * MethodType, and the result must be a CallSite whose target has exactly that type.
             * Errors pass through unchanged, and any other throwable is wrapped in
             * BootstrapMethodError.
             */
            fun site(
                methodHandle: MethodHandle,
                vararg args: Any,
            ): Any {
                try {
                    val made: Any? =
                        methodHandle.invokeWithArguments(*args)
                    if (made !is CallSite) {
                        throw ClassCastException()
                    }
                    if (made.target.type() != args[2]) {
                        throw WrongMethodTypeException()
                    }
                    return made
                } catch (error: Error) {
                    throw error
                } catch (thrown: Throwable) {
                    throw BootstrapMethodError(thrown)
                }
            }

            fun constant(
                methodHandle: MethodHandle,
                vararg args: Any?,
            ): Any? {
                try {
                    if (methodHandle.type().parameterCount() >= 2 && methodHandle.type()
                            .parameterType(0) === MethodHandles.Lookup::class.java
                    ) {
                        return MethodHandles.identity(args[2] as Class<*>).invoke(
                            methodHandle.invokeWithArguments(
                                *args
                            )
                        )
                    }
                    throw BootstrapMethodError()
                } catch (error: Error) {
                    throw error
                } catch (thrown: Throwable) {
                    throw BootstrapMethodError(thrown)
                }
            }

            /**
             * A cause that is already a LinkageError is returned as it is. Otherwise the exception
             * maps to IllegalAccessError, NoSuchMethodError or NoSuchFieldError, falling back to
             * IncompatibleClassChangeError. The new error's cause is the original cause, or the
             * exception itself when it has none.
             */
            fun failure(
                reflectiveOperationException: ReflectiveOperationException,
            ): LinkageError {
                if (reflectiveOperationException.cause is LinkageError) {
                    return reflectiveOperationException.cause as LinkageError
                }
                var linkageError: LinkageError =
                    IncompatibleClassChangeError(reflectiveOperationException.message)
                if (reflectiveOperationException is IllegalAccessException) {
                    linkageError = IllegalAccessError(reflectiveOperationException.message)
                }
                if (reflectiveOperationException is NoSuchMethodException) {
                    linkageError = NoSuchMethodError(reflectiveOperationException.message)
                }
                if (reflectiveOperationException is NoSuchFieldException) {
                    linkageError = NoSuchFieldError(reflectiveOperationException.message)
                }
                linkageError.initCause(if (reflectiveOperationException.cause == null) reflectiveOperationException else reflectiveOperationException.cause)
                return linkageError
            }

            /**
             * Declared to return a value but always throws, which lets callers write throw
             * pass(...) for any throwable.
             */
            fun pass(thrown: Throwable): RuntimeException {
                throw thrown
            }
        }
    }
}
