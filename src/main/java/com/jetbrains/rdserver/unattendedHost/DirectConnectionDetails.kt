/*
 * A data class holds a socket address, a join token and a project, and overrides toString,
 * hashCode and equals so that each step runs through dynamically linked call sites. toString
 * builds its text from strings that are unmasked at runtime and cached in the companion object.
 * hashCode and equals first read an int flag from a linked site, and that flag decides which
 * properties take part. Each step's RuntimeException is passed to a linked exception site, whose
 * returned exception is thrown instead. Every link is made lazily on first use and kept in a
 * shared AtomicReferenceArray, so later calls reuse it.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.CallSiteBootstrap
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicReferenceArray

/**
 * The three constructor properties are the only state; all other members are private helpers
 * behind the overridden toString, hashCode and equals.
 */
data class DirectConnectionDetails(val address: Pair<InetAddress, Int>, val joinToken: String, val project: Project) {
    override fun toString(): String {
        // Only the low 32 bits of the literal are kept, and this one value serves as the third
        // argument to all three decodeString calls below.
        val keyLong = 28950639133742L.toInt()
        // Each decodeString call picks a cached piece of text by slot, and the three properties
        // are appended in declaration order between those pieces.
        return decodeString(1735415807, 1735416214, keyLong) + (address) + decodeString(1735415806, 1735414817, keyLong) + (joinToken) + decodeString(1735415793, -1735408859, keyLong) + (project) + ""
    }

    override fun hashCode(): Int {
        // One method key goes to every linked site in this method, and each site also gets its own
        // first argument.
        val methodKey = 26587292548340L
        // The flag is read once, before any property is touched, and every later branch in this
        // method depends on it.
        val flag = flagSite3(-4619479141715240324L, methodKey)
        val addressHash = try {
            address.hashCode()
        } catch (e: RuntimeException) {
            // The linked site receives the original exception and returns the exception that is
            // actually thrown.
            throw exceptionSite4(e, -5079294560534023354L, methodKey)
        }
        // A non-zero flag leaves joinToken and project out of the hash.
        val joinTokenHash = try {
            val token = try {
                if (flag != 0) null else joinToken
            } catch (e: RuntimeException) {
                // This catch covers only the flag test that selects the token; a failure in
                // hashing it is handled by the enclosing catch.
                throw exceptionSite5(e, -5079294560534023354L, methodKey)
            }
            // A null token, which happens only when the flag is non-zero, counts as 0.
            token?.hashCode() ?: 0
        } catch (e: RuntimeException) {
            // An exception thrown by the inner site also lands here, so an error passes through
            // both exception sites in turn.
            throw exceptionSite6(e, -5079294560534023354L, methodKey)
        }
        val projectHash = try {
            val current = try {
                if (flag != 0) null else project
            } catch (e: RuntimeException) {
                throw exceptionSite7(e, -5079294560534023354L, methodKey)
            }
            // The project is handled the same way as the token: null counts as 0.
            current?.hashCode() ?: 0
        } catch (e: RuntimeException) {
            throw exceptionSite8(e, -5079294560534023354L, methodKey)
        }
        // Standard 31-multiplier combination, for example hashes 1, 2 and 3 give (1*31+2)*31+3 =
        // 1026; with a non-zero flag the result is addressHash*961.
        return ((addressHash * 31) + joinTokenHash) * 31 + projectHash
    }

    override fun equals(other: Any?): Boolean {
        // Unlike hashCode, equals uses one site key for all of its exception sites and a different
        // method key.
        val methodKey = 2174461609421L
        val flag = flagSite9(487200481481904106L, methodKey)
        val siteKey = 52813212322105983L
        // With a zero flag the type check runs against this object and its result is returned.
        val subject: Any? = try {
            val identical = try {
                // The identity shortcut can only fire when the flag is non-zero, so with a zero
                // flag it is skipped.
                flag != 0 && this === other
            } catch (e: RuntimeException) {
                throw exceptionSite10(e, siteKey, methodKey)
            }
            if (identical) {
                return true
            }
            // The chosen subject goes to the type check below: this object for a zero flag,
            // otherwise the argument.
            if (flag == 0) this else other
        } catch (e: RuntimeException) {
            throw exceptionSite11(e, siteKey, methodKey)
        }

        val matches = try {
            subject is DirectConnectionDetails
        } catch (e: RuntimeException) {
            throw exceptionSite12(e, siteKey, methodKey)
        }
        if (flag == 0) {
            // With a zero flag the method ends here, so no property is compared.
            return matches
        }
        if (!matches) {
            return false
        }

        // The cast cannot fail here because the type check above already matched the argument.
        val details = other as DirectConnectionDetails
        // These try blocks are nested, so a failure in an inner comparison is rethrown by its own
        // site and then caught by each enclosing catch; a failing token comparison, for example,
        // passes through sites 14, 15, 16, 17 and 18 in that order.
        try {
            try {
                val sameProject = try {
                    try {
                        val sameJoinToken = try {
                            try {
                                // Properties are compared in declaration order, and the first
                                // mismatch returns false without comparing the rest.
                                val sameAddress = address == details.address
                                if (flag == 0) {
                                    // A return inside the try leaves the method directly, and none
                                    // of the catch blocks run.
                                    return sameAddress
                                }
                                if (!sameAddress) {
                                    return false
                                }
                            } catch (e: RuntimeException) {
                                throw exceptionSite13(e, siteKey, methodKey)
                            }
                            // This line is reached only when the addresses match, because every
                            // other case has already returned.
                            val sameToken = joinToken == details.joinToken
                            if (flag == 0) {
                                return sameToken
                            }
                            sameToken
                        } catch (e: RuntimeException) {
                            throw exceptionSite14(e, siteKey, methodKey)
                        }
                        if (!sameJoinToken) {
                            return false
                        }
                    } catch (e: RuntimeException) {
                        throw exceptionSite15(e, siteKey, methodKey)
                    }
                    // Project equality comes last and relies on the project's own equals.
                    val projectMatches = project == details.project
                    if (flag == 0) {
                        return projectMatches
                    }
                    projectMatches
                } catch (e: RuntimeException) {
                    throw exceptionSite16(e, siteKey, methodKey)
                }
                if (!sameProject) {
                    return false
                }
            } catch (e: RuntimeException) {
                throw exceptionSite17(e, siteKey, methodKey)
            }
            // true is reached only when the flag is non-zero and address, token and project all
            // match.
            return true
        } catch (e: RuntimeException) {
            throw exceptionSite18(e, siteKey, methodKey)
        }
    }

    // Handle of the bootstrap method that links every call site below.
    private val bootstrap: MethodHandle
        get() {
            // Cell 1 holds the bootstrap handle, and the getter resolves it only while that cell
            // is empty.
            var linked = cells.get(1)
            if (linked == null) {
                linked = try {
                    // The static method is looked up with the type from bootstrapType, so it must
                    // accept a Lookup, a String and a MethodType and return a CallSite.
                    keep(1, MethodHandles.lookup().findStatic(CallSiteBootstrap::class.java, "", bootstrapType()), null)
                } catch (e: ReflectiveOperationException) {
                    // A reflective failure is turned into a LinkageError and stored, so every
                    // later access throws that same error.
                    keep(1, null, bootstrapFailure(e))
                } catch (e: LinkageError) {
                    keep(1, null, e)
                }
            }
            // CallSiteLink.get rethrows a stored linking error and otherwise returns the handle.
            return linked.get() as MethodHandle
        }

    /**
     * Links cell 4 on first use by running the bootstrap with a fresh lookup and the (long, long)
     * int type, then calls the site's current target with both keys.
     */
    private fun flagSite3(key: Long, methodKey: Long): Int {
        var linked = cells.get(4)
        if (linked == null) {
            linked = try {
                keep(4, invokeBootstrap(bootstrap, MethodHandles.lookup(), "", flagType()), null)
            } catch (e: LinkageError) {
                keep(4, null, e)
            }
        }
        // invokeExact needs the target type to match exactly, which invokeBootstrap checks against
        // flagType before the site is stored.
        return (linked.get() as CallSite).target.invokeExact(key, methodKey) as Int
    }

    /**
     * Same linking pattern as flagSite3, but in cell 10, and it supplies equals' flag.
     */
    private fun flagSite9(key: Long, methodKey: Long): Int {
        var linked = cells.get(10)
        if (linked == null) {
            linked = try {
                keep(10, invokeBootstrap(bootstrap, MethodHandles.lookup(), "", flagType()), null)
            } catch (e: LinkageError) {
                keep(10, null, e)
            }
        }
        return (linked.get() as CallSite).target.invokeExact(key, methodKey) as Int
    }

    /**
     * Links cell 5 with the (Object, long, long) RuntimeException type and returns whatever
     * exception the target produces; hashCode throws it when the address hash fails.
     */
    private fun exceptionSite4(thrown: Any?, key: Long, methodKey: Long): RuntimeException {
        var linked = cells.get(5)
        if (linked == null) {
            linked = try {
                keep(5, invokeBootstrap(bootstrap, MethodHandles.lookup(), "", exceptionType()), null)
            } catch (e: LinkageError) {
                keep(5, null, e)
            }
        }
        return (linked.get() as CallSite).target.invokeExact(thrown, key, methodKey) as RuntimeException
    }

    /**
     * Cell 6, used when selecting joinToken in hashCode fails.
     */
    private fun exceptionSite5(thrown: Any?, key: Long, methodKey: Long): RuntimeException {
        var linked = cells.get(6)
        if (linked == null) {
            linked = try {
                keep(6, invokeBootstrap(bootstrap, MethodHandles.lookup(), "", exceptionType()), null)
            } catch (e: LinkageError) {
                keep(6, null, e)
            }
        }
        return (linked.get() as CallSite).target.invokeExact(thrown, key, methodKey) as RuntimeException
    }

    /**
     * Cell 7, used when hashing joinToken in hashCode fails.
     */
    private fun exceptionSite6(thrown: Any?, key: Long, methodKey: Long): RuntimeException {
        var linked = cells.get(7)
        if (linked == null) {
            linked = try {
                keep(7, invokeBootstrap(bootstrap, MethodHandles.lookup(), "", exceptionType()), null)
            } catch (e: LinkageError) {
                keep(7, null, e)
            }
        }
        return (linked.get() as CallSite).target.invokeExact(thrown, key, methodKey) as RuntimeException
    }

    /**
     * Cell 8, used when selecting the project in hashCode fails.
     */
    private fun exceptionSite7(thrown: Any?, key: Long, methodKey: Long): RuntimeException {
        var linked = cells.get(8)
        if (linked == null) {
            linked = try {
                keep(8, invokeBootstrap(bootstrap, MethodHandles.lookup(), "", exceptionType()), null)
            } catch (e: LinkageError) {
                keep(8, null, e)
            }
        }
        return (linked.get() as CallSite).target.invokeExact(thrown, key, methodKey) as RuntimeException
    }

    /**
     * Cell 9, used when hashing the project in hashCode fails.
     */
    private fun exceptionSite8(thrown: Any?, key: Long, methodKey: Long): RuntimeException {
        var linked = cells.get(9)
        if (linked == null) {
            linked = try {
                keep(9, invokeBootstrap(bootstrap, MethodHandles.lookup(), "", exceptionType()), null)
            } catch (e: LinkageError) {
                keep(9, null, e)
            }
        }
        return (linked.get() as CallSite).target.invokeExact(thrown, key, methodKey) as RuntimeException
    }

    /**
     * Cell 11, used when the identity test in equals fails.
     */
    private fun exceptionSite10(thrown: Any?, key: Long, methodKey: Long): RuntimeException {
        var linked = cells.get(11)
        if (linked == null) {
            linked = try {
                keep(11, invokeBootstrap(bootstrap, MethodHandles.lookup(), "", exceptionType()), null)
            } catch (e: LinkageError) {
                keep(11, null, e)
            }
        }
        return (linked.get() as CallSite).target.invokeExact(thrown, key, methodKey) as RuntimeException
    }

    /**
     * Cell 12, used when choosing the type-check subject in equals fails.
     */
    private fun exceptionSite11(thrown: Any?, key: Long, methodKey: Long): RuntimeException {
        var linked = cells.get(12)
        if (linked == null) {
            linked = try {
                keep(12, invokeBootstrap(bootstrap, MethodHandles.lookup(), "", exceptionType()), null)
            } catch (e: LinkageError) {
                keep(12, null, e)
            }
        }
        return (linked.get() as CallSite).target.invokeExact(thrown, key, methodKey) as RuntimeException
    }

    /**
     * Cell 13, used when the type check in equals fails.
     */
    private fun exceptionSite12(thrown: Any?, key: Long, methodKey: Long): RuntimeException {
        var linked = cells.get(13)
        if (linked == null) {
            linked = try {
                keep(13, invokeBootstrap(bootstrap, MethodHandles.lookup(), "", exceptionType()), null)
            } catch (e: LinkageError) {
                keep(13, null, e)
            }
        }
        return (linked.get() as CallSite).target.invokeExact(thrown, key, methodKey) as RuntimeException
    }

    /**
     * Cell 14, used when the address comparison fails.
     */
    private fun exceptionSite13(thrown: Any?, key: Long, methodKey: Long): RuntimeException {
        var linked = cells.get(14)
        if (linked == null) {
            linked = try {
                keep(14, invokeBootstrap(bootstrap, MethodHandles.lookup(), "", exceptionType()), null)
            } catch (e: LinkageError) {
                keep(14, null, e)
            }
        }
        return (linked.get() as CallSite).target.invokeExact(thrown, key, methodKey) as RuntimeException
    }

    /**
     * Cell 15, used for the token comparison block.
     */
    private fun exceptionSite14(thrown: Any?, key: Long, methodKey: Long): RuntimeException {
        var linked = cells.get(15)
        if (linked == null) {
            linked = try {
                keep(15, invokeBootstrap(bootstrap, MethodHandles.lookup(), "", exceptionType()), null)
            } catch (e: LinkageError) {
                keep(15, null, e)
            }
        }
        return (linked.get() as CallSite).target.invokeExact(thrown, key, methodKey) as RuntimeException
    }

    /**
     * Cell 16, used for the block that tests the token result.
     */
    private fun exceptionSite15(thrown: Any?, key: Long, methodKey: Long): RuntimeException {
        var linked = cells.get(16)
        if (linked == null) {
            linked = try {
                keep(16, invokeBootstrap(bootstrap, MethodHandles.lookup(), "", exceptionType()), null)
            } catch (e: LinkageError) {
                keep(16, null, e)
            }
        }
        return (linked.get() as CallSite).target.invokeExact(thrown, key, methodKey) as RuntimeException
    }

    /**
     * Cell 17, used for the project comparison block.
     */
    private fun exceptionSite16(thrown: Any?, key: Long, methodKey: Long): RuntimeException {
        var linked = cells.get(17)
        if (linked == null) {
            linked = try {
                keep(17, invokeBootstrap(bootstrap, MethodHandles.lookup(), "", exceptionType()), null)
            } catch (e: LinkageError) {
                keep(17, null, e)
            }
        }
        return (linked.get() as CallSite).target.invokeExact(thrown, key, methodKey) as RuntimeException
    }

    /**
     * Cell 18, used for the block that tests the project result.
     */
    private fun exceptionSite17(thrown: Any?, key: Long, methodKey: Long): RuntimeException {
        var linked = cells.get(18)
        if (linked == null) {
            linked = try {
                keep(18, invokeBootstrap(bootstrap, MethodHandles.lookup(), "", exceptionType()), null)
            } catch (e: LinkageError) {
                keep(18, null, e)
            }
        }
        return (linked.get() as CallSite).target.invokeExact(thrown, key, methodKey) as RuntimeException
    }

    /**
     * Cell 19, used by the outermost block of equals.
     */
    private fun exceptionSite18(thrown: Any?, key: Long, methodKey: Long): RuntimeException {
        var linked = cells.get(19)
        if (linked == null) {
            linked = try {
                keep(19, invokeBootstrap(bootstrap, MethodHandles.lookup(), "", exceptionType()), null)
            } catch (e: LinkageError) {
                keep(19, null, e)
            }
        }
        return (linked.get() as CallSite).target.invokeExact(thrown, key, methodKey) as RuntimeException
    }

    // Linked value of one call site, or the error raised while linking it.
    private class CallSiteLink(private val value: Any?, private val error: LinkageError?) {
        /**
         * A stored error wins over the value, so a site that failed to link fails the same way on
         * every call.
         */
        fun get(): Any? {
            if (error != null) {
                throw error
            }
            return value
        }
    }

    private companion object {
        /**
         * Unmasked but still encoded pieces of text, filled once in init.
         */
        private val encodedStrings: Array<String?>
        /**
         * Lazily filled cache of decoded text, indexed by the same slot as encodedStrings.
         */
        private val decodedStrings: Array<String?>
        /**
         * Cells 1 and 4 to 19 are used; each holds a CallSiteLink once it is set and is never
         * replaced.
         */
        private val cells = AtomicReferenceArray<CallSiteLink>(20)

        init {
            // The encoded pieces must exist before decodeString runs, so they are built when the
            // companion object is initialised.
            encodedStrings = buildStrings()
            decodedStrings = arrayOfNulls(9)
        }

        // Splits the packed string data into its length-prefixed parts and unmasks each part.
        private fun buildStrings(): Array<String?> {
            // Holds at most 9 pieces, and count is the next free index.
            val result = arrayOfNulls<String>(9)
            var count = 0
            var data = ""
            var length = data.length
            var chunkLength = 7
            // index points at a length character, so each step first moves past it; starting at -1
            // makes the first chunk begin at 0 with the preset length of 7.
            var index = -1
            var lastPart = false
            while (true) {
                index++
                val chars = data.substring(index, index + chunkLength).toCharArray()
                var position = 0
                do {
                    // Each char is XORed with 11 combined with a mask chosen by its position
                    // modulo 7, so positions 0 and 7 use the same mask.
                    chars[position] = (chars[position].code xor (11 xor charMask(position % 7))).toChar()
                    position++
                } while (position < chars.size)
                result[count++] = String(chars).intern()
                // After the chunk, index lands on the next length character, which sets the size
                // of the following chunk.
                index += chunkLength
                if (index < length) {
                    chunkLength = data[index].code
                    continue
                }
                // Two data blocks are read: when the first runs out, the loop switches to the
                // second, which starts with a preset length of 12, and it stops when that one runs
                // out too.
                if (lastPart) {
                    break
                }
                lastPart = true
                data = ""
                length = data.length
                chunkLength = 12
                index = -1
            }
            return result
        }

        /**
         * Per-position mask for buildStrings; position 6 falls through to the else branch.
         */
        private fun charMask(position: Int): Int = when (position) {
            0 -> 5
            1 -> 86
            2 -> 45
            3 -> 52
            4 -> 125
            5 -> 112
            else -> 8
        }

        private fun decodeString(encodedValue: Int, keyInt: Int, keyLong: Int): String {
            // The low 16 bits of the XORed inputs pick the cache slot, so they must stay within
            // the 9 entries.
            val slot = (encodedValue xor keyLong xor 0xffff93d7.toInt()) and 0xffff
            if (decodedStrings[slot] == null) {
                val charArray = encodedStrings[slot]!!.toCharArray()
                // The low byte of the first encoded char selects an offset from keyOffset that
                // both rolling keys subtract.
                val offset = keyOffset(charArray[0].code and 0xff)
                val keyIntInverted = keyInt xor keyLong
                // The keys are wrapped into 0..255; for example, a key byte of 5 with an offset of
                // 20 gives -15, and adding 256 makes 241.
                var evenKey = (keyIntInverted and 0xff) - offset
                if (evenKey < 0) {
                    evenKey += 256
                }
                // The odd-position key comes from the second byte of the combined key.
                var oddKey = ((keyIntInverted and 0xffff) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in charArray.indices) {
                    if (i % 2 == 0) {
                        charArray[i] = (charArray[i].code xor evenKey).toChar()
                        // After each char, its key is rotated right by 3 bits within a byte and
                        // XORed with the decoded char, so every char depends on the ones before
                        // it; for example, key 9 (00001001) rotates to 33 (00100001).
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor charArray[i].code) and 0xff
                    } else {
                        charArray[i] = (charArray[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor charArray[i].code) and 0xff
                    }
                }
                // Interned and cached, so each slot is decoded at most once while it stays filled.
                decodedStrings[slot] = String(charArray).intern()
            }
            return decodedStrings[slot]!!
        }

        /**
         * Fixed byte-to-offset table; the input is already masked to 0..255, so the else branch is
         * reached only for 255.
         */
        private fun keyOffset(value: Int): Int = when (value) {
            0 -> 214
            1 -> 134
            2 -> 187
            3 -> 212
            4 -> 71
            5 -> 207
            6 -> 56
            7 -> 72
            8 -> 109
            9 -> 247
            10 -> 105
            11 -> 233
            12 -> 14
            13 -> 133
            14 -> 27
            15 -> 32
            16 -> 158
            17 -> 186
            18 -> 115
            19 -> 147
            20 -> 123
            21 -> 238
            22 -> 101
            23 -> 173
            24 -> 124
            25 -> 82
            26 -> 52
            27 -> 216
            28 -> 209
            29 -> 84
            30 -> 83
            31 -> 210
            32 -> 106
            33 -> 127
            34 -> 232
            35 -> 224
            36 -> 199
            37 -> 41
            38 -> 140
            39 -> 252
            40 -> 142
            41 -> 104
            42 -> 222
            43 -> 87
            44 -> 51
            45 -> 169
            46 -> 179
            47 -> 96
            48 -> 248
            49 -> 242
            50 -> 181
            51 -> 149
            52 -> 130
            53 -> 206
            54 -> 171
            55 -> 36
            56 -> 121
            57 -> 111
            58 -> 152
            59 -> 7
            60 -> 230
            61 -> 6
            62 -> 192
            63 -> 191
            64 -> 189
            65 -> 60
            66 -> 176
            67 -> 119
            68 -> 150
            69 -> 159
            70 -> 137
            71 -> 47
            72 -> 146
            73 -> 25
            74 -> 165
            75 -> 24
            76 -> 128
            77 -> 180
            78 -> 67
            79 -> 30
            80 -> 236
            81 -> 182
            82 -> 28
            83 -> 201
            84 -> 188
            85 -> 253
            86 -> 55
            87 -> 66
            88 -> 33
            89 -> 37
            90 -> 50
            91 -> 110
            92 -> 167
            93 -> 13
            94 -> 226
            95 -> 195
            96 -> 153
            97 -> 49
            98 -> 213
            99 -> 175
            100 -> 42
            101 -> 70
            102 -> 148
            103 -> 231
            104 -> 131
            105 -> 185
            106 -> 208
            107 -> 57
            108 -> 15
            109 -> 193
            110 -> 155
            111 -> 22
            112 -> 156
            113 -> 203
            114 -> 161
            115 -> 48
            116 -> 239
            117 -> 5
            118 -> 227
            119 -> 219
            120 -> 75
            121 -> 54
            122 -> 59
            123 -> 157
            124 -> 16
            125 -> 81
            126 -> 113
            127 -> 168
            128 -> 178
            129 -> 218
            130 -> 118
            131 -> 251
            132 -> 116
            133 -> 135
            134 -> 174
            135 -> 89
            136 -> 184
            137 -> 132
            138 -> 177
            139 -> 162
            140 -> 69
            141 -> 144
            142 -> 244
            143 -> 43
            144 -> 0
            145 -> 255
            146 -> 107
            147 -> 64
            148 -> 215
            149 -> 20
            150 -> 204
            151 -> 183
            152 -> 98
            153 -> 240
            154 -> 129
            155 -> 241
            156 -> 102
            157 -> 205
            158 -> 12
            159 -> 122
            160 -> 237
            161 -> 93
            162 -> 19
            163 -> 74
            164 -> 40
            165 -> 103
            166 -> 95
            167 -> 197
            168 -> 4
            169 -> 249
            170 -> 53
            171 -> 86
            172 -> 94
            173 -> 58
            174 -> 92
            175 -> 229
            176 -> 225
            177 -> 223
            178 -> 138
            179 -> 76
            180 -> 8
            181 -> 38
            182 -> 91
            183 -> 1
            184 -> 235
            185 -> 44
            186 -> 79
            187 -> 163
            188 -> 202
            189 -> 139
            190 -> 46
            191 -> 170
            192 -> 125
            193 -> 39
            194 -> 31
            195 -> 34
            196 -> 234
            197 -> 243
            198 -> 68
            199 -> 221
            200 -> 250
            201 -> 198
            202 -> 97
            203 -> 62
            204 -> 21
            205 -> 65
            206 -> 166
            207 -> 73
            208 -> 194
            209 -> 26
            210 -> 112
            211 -> 217
            212 -> 18
            213 -> 120
            214 -> 88
            215 -> 77
            216 -> 29
            217 -> 35
            218 -> 2
            219 -> 220
            220 -> 141
            221 -> 145
            222 -> 190
            223 -> 108
            224 -> 143
            225 -> 228
            226 -> 246
            227 -> 172
            228 -> 136
            229 -> 23
            230 -> 245
            231 -> 117
            232 -> 90
            233 -> 196
            234 -> 80
            235 -> 211
            236 -> 114
            237 -> 154
            238 -> 85
            239 -> 10
            240 -> 61
            241 -> 11
            242 -> 99
            243 -> 126
            244 -> 100
            245 -> 17
            246 -> 160
            247 -> 200
            248 -> 254
            249 -> 45
            250 -> 9
            251 -> 63
            252 -> 151
            253 -> 78
            254 -> 164
            else -> 3
        }

        private fun passThrough(e: RuntimeException): RuntimeException {
            return e
        }

        /**
         * compareAndSet keeps only the first link stored in a cell, and returning the cell's
         * content gives racing callers that same link.
         */
        private fun keep(cell: Int, value: Any?, error: LinkageError?): CallSiteLink {
            cells.compareAndSet(cell, null, CallSiteLink(value, error))
            return cells.get(cell)
        }

        private fun invokeBootstrap(bootstrap: MethodHandle, vararg arguments: Any?): Any {
            try {
                // arguments[2] is the expected MethodType, and the made site's target must match
                // it exactly.
                val made = bootstrap.invokeWithArguments(*arguments)
                if (made !is CallSite) {
                    throw ClassCastException()
                }
                if (made.target.type() != arguments[2]) {
                    throw WrongMethodTypeException()
                }
                return made
            } catch (error: Error) {
                throw error
            } catch (e: Throwable) {
                throw BootstrapMethodError(e)
            }
        }

        private fun invokeConstantBootstrap(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
            try {
                if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java) {
                    throw BootstrapMethodError()
                }
                return MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
            } catch (error: Error) {
                throw error
            } catch (e: Throwable) {
                throw BootstrapMethodError(e)
            }
        }

        /**
         * A cause that is already a LinkageError is returned as it is; otherwise the reflective
         * exception type is mapped to the matching linkage error, with
         * IncompatibleClassChangeError as the default.
         */
        private fun bootstrapFailure(failure: ReflectiveOperationException): LinkageError {
            if(failure.cause is LinkageError) {
                val cause = failure.cause
                return (cause) as LinkageError
            }

            var e = IncompatibleClassChangeError(failure.message)
            if(failure is IllegalAccessException) {
                e = IllegalAccessError(failure.message)
            }

            if(failure is NoSuchMethodException) {
                e = NoSuchMethodError(failure.message)
            }

            if(failure is NoSuchFieldException) {
                e = NoSuchFieldError(failure.message)
            }

            val cause1 = failure.cause
            // The new error's cause is the failure's own cause when there is one, otherwise the
            // failure itself.
            e.initCause(cause1 ?: failure)
            return e
        }

        /**
         * This is the standard three-argument bootstrap signature returning a CallSite.
         */
        private fun bootstrapType(): MethodType {
            val parameters = arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
            return MethodType.methodType(CallSite::class.java, parameters)
        }

        /**
         * Matches the flagSite calls: two longs in and an int out.
         */
        private fun flagType(): MethodType {
            val parameters = arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE)
            return MethodType.methodType(Integer.TYPE, parameters)
        }

        /**
         * Matches the exceptionSite calls: the thrown object and two longs in, a RuntimeException
         * out.
         */
        private fun exceptionType(): MethodType {
            val parameters = arrayOf<Class<*>>(Any::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE)
            return MethodType.methodType(RuntimeException::class.java, parameters)
        }
    }
}
