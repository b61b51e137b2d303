package com.jetbrains.rdserver.vcs

import com.intellij.openapi.vcs.changes.ChangeListChangeAssigner
import com.jetbrains.rd.ide.model.CallSiteBootstrap
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType

/**
 * Strings and call targets in this class are resolved at run time through the companion's helpers.
 */
class BackendChangeListChangeAssigner : ChangeListChangeAssigner {

  companion object {
    /**
     * Both tables are lateinit, so they must be assigned before the first decodeString call.
     * decodedStrings runs parallel to encodedStrings, with null marking an entry not yet decoded.
     */
    private lateinit var encodedStrings: Array<String>
    private lateinit var decodedStrings: Array<String?>

    // Decodes an entry of the string table once and caches the interned result.
    private fun decodeString(
      decoderId: Int,
      rowA: Int,
      rowB: Int
    ): String {
      // The mask limits the index to 0..65535, so both tables must be at least as long as any
      // index this produces.
      var tableIndex = ((decoderId xor 0x6E90) xor rowB) and 0xFFFF
      if (decodedStrings[tableIndex] == null) {
        val encoded = encodedStrings[tableIndex].toCharArray()
        var rotation = 0
        // Entries must be non-empty because the first char selects the rotation. Only its low byte
        // counts, and index 0 is still XORed by the loop below like any other char.
        val family = encoded[0].code and 0xFF
        // Every family from 0 to 254 has its own rotation, and 255 falls to else. All rotations
        // lie in 0..255, so the seeds below stay within one byte after wrapping.
        rotation = when (family) {
            0 -> 32
            1 -> 21
            2 -> 35
            3 -> 210
            4 -> 94
            5 -> 190
            6 -> 12
            7 -> 150
            8 -> 5
            9 -> 119
            10 -> 138
            11 -> 100
            12 -> 129
            13 -> 142
            14 -> 189
            15 -> 45
            16 -> 216
            17 -> 30
            18 -> 95
            19 -> 64
            20 -> 186
            21 -> 244
            22 -> 213
            23 -> 16
            24 -> 151
            25 -> 78
            26 -> 51
            27 -> 123
            28 -> 180
            29 -> 199
            30 -> 36
            31 -> 135
            32 -> 193
            33 -> 80
            34 -> 157
            35 -> 170
            36 -> 31
            37 -> 174
            38 -> 162
            39 -> 108
            40 -> 23
            41 -> 176
            42 -> 195
            43 -> 139
            44 -> 243
            45 -> 102
            46 -> 154
            47 -> 29
            48 -> 71
            49 -> 74
            50 -> 165
            51 -> 86
            52 -> 149
            53 -> 136
            54 -> 232
            55 -> 82
            56 -> 160
            57 -> 124
            58 -> 50
            59 -> 14
            60 -> 223
            61 -> 187
            62 -> 106
            63 -> 68
            64 -> 177
            65 -> 72
            66 -> 107
            67 -> 52
            68 -> 234
            69 -> 222
            70 -> 224
            71 -> 92
            72 -> 159
            73 -> 61
            74 -> 227
            75 -> 133
            76 -> 228
            77 -> 220
            78 -> 85
            79 -> 120
            80 -> 111
            81 -> 158
            82 -> 126
            83 -> 17
            84 -> 166
            85 -> 250
            86 -> 181
            87 -> 245
            88 -> 101
            89 -> 104
            90 -> 204
            91 -> 62
            92 -> 141
            93 -> 127
            94 -> 10
            95 -> 49
            96 -> 251
            97 -> 148
            98 -> 137
            99 -> 39
            100 -> 24
            101 -> 15
            102 -> 4
            103 -> 175
            104 -> 114
            105 -> 246
            106 -> 47
            107 -> 240
            108 -> 83
            109 -> 8
            110 -> 54
            111 -> 33
            112 -> 128
            113 -> 97
            114 -> 226
            115 -> 196
            116 -> 152
            117 -> 55
            118 -> 208
            119 -> 53
            120 -> 70
            121 -> 192
            122 -> 57
            123 -> 7
            124 -> 231
            125 -> 255
            126 -> 198
            127 -> 161
            128 -> 155
            129 -> 40
            130 -> 18
            131 -> 215
            132 -> 20
            133 -> 60
            134 -> 132
            135 -> 91
            136 -> 11
            137 -> 67
            138 -> 214
            139 -> 38
            140 -> 153
            141 -> 89
            142 -> 25
            143 -> 254
            144 -> 140
            145 -> 191
            146 -> 169
            147 -> 37
            148 -> 2
            149 -> 145
            150 -> 112
            151 -> 207
            152 -> 75
            153 -> 219
            154 -> 121
            155 -> 249
            156 -> 183
            157 -> 209
            158 -> 147
            159 -> 93
            160 -> 22
            161 -> 90
            162 -> 184
            163 -> 73
            164 -> 185
            165 -> 42
            166 -> 178
            167 -> 41
            168 -> 130
            169 -> 77
            170 -> 58
            171 -> 171
            172 -> 253
            173 -> 225
            174 -> 122
            175 -> 1
            176 -> 44
            177 -> 116
            178 -> 164
            179 -> 143
            180 -> 233
            181 -> 218
            182 -> 179
            183 -> 144
            184 -> 221
            185 -> 212
            186 -> 6
            187 -> 237
            188 -> 205
            189 -> 59
            190 -> 134
            191 -> 34
            192 -> 118
            193 -> 131
            194 -> 172
            195 -> 46
            196 -> 201
            197 -> 110
            198 -> 168
            199 -> 202
            200 -> 26
            201 -> 98
            202 -> 79
            203 -> 241
            204 -> 115
            205 -> 197
            206 -> 182
            207 -> 13
            208 -> 84
            209 -> 217
            210 -> 113
            211 -> 87
            212 -> 125
            213 -> 167
            214 -> 28
            215 -> 0
            216 -> 239
            217 -> 194
            218 -> 247
            219 -> 117
            220 -> 19
            221 -> 230
            222 -> 146
            223 -> 173
            224 -> 48
            225 -> 69
            226 -> 238
            227 -> 76
            228 -> 96
            229 -> 211
            230 -> 81
            231 -> 65
            232 -> 203
            233 -> 3
            234 -> 27
            235 -> 206
            236 -> 188
            237 -> 163
            238 -> 63
            239 -> 236
            240 -> 200
            241 -> 103
            242 -> 9
            243 -> 242
            244 -> 248
            245 -> 66
            246 -> 109
            247 -> 99
            248 -> 56
            249 -> 252
            250 -> 88
            251 -> 229
            252 -> 235
            253 -> 156
            254 -> 43
            else -> 105
        }
        val mixed = rowA xor rowB
        // The wraparound keeps seedA within 0..255. For example, a low byte of 10 with rotation 30
        // gives -20, which becomes 236.
        var seedA = (mixed and 0xFF) - rotation
        if (seedA < 0) {
          seedA += 256
        }
        // seedB is built from bits 8..15 of mixed in the same way, so bits above 16 of rowA and
        // rowB never affect decoding.
        var seedB = ((mixed and 0xFFFF) ushr 8) - rotation
        if (seedB < 0) {
          seedB += 256
        }
        for (index in encoded.indices) {
          // Even and odd positions use separate seed chains, so dropping or reordering one char
          // corrupts every later char in its chain. XOR with a seed below 256 changes only the low
          // byte of each char and leaves any higher bits as they are.
          if (index % 2 == 0) {
            encoded[index] = (encoded[index].code xor seedA).toChar()
            // The seed feedback uses the char after it has been decoded, so decoding a char and
            // then updating the seed must stay in this order. Shifting right by 3 and left by 5,
            // masked to 0xFF, rotates the 8-bit seed right by 3.
            seedA = (((seedA ushr 3) or (seedA shl 5)) xor encoded[index].code) and 0xFF
          } else {
            encoded[index] = (encoded[index].code xor seedB).toChar()
            seedB = (((seedB ushr 3) or (seedB shl 5)) xor encoded[index].code) and 0xFF
          }
        }
        // The cache is keyed only by tableIndex, which ignores rowA, so whichever rowA decodes an
        // entry first fixes the cached string for every later call with the same decoderId and
        // rowB. Interning makes equal decoded strings share one instance.
        decodedStrings[tableIndex] = String(encoded).intern()
      }
      return decodedStrings[tableIndex]!!
    }

    // Each helper links its call site on first use and invokes the site's current target.
    private fun linkedStrings0(
      lookupTag: Long,
      selector: Long
    ): Array<String> {
      // Each helper owns one fixed slot in CallSiteLinkage.cells, from 0 to 12. Slot 1 holds the
      // bootstrap handle that the others share, so two helpers must never use the same slot.
      var linked = CallSiteLinkage.cells.get(0)
      if (linked == null) {
        linked = try {
          // The requested type must match stringArrayType(), because invokeExact below takes two
          // longs and is cast to Array<String>.
          CallSiteLinkage.keep(0,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(stringArrayType()))),(null))
        } catch (e: LinkageError) {
          // A LinkageError raised while linking is passed to keep for slot 0 instead of being
          // thrown from here.
          CallSiteLinkage.keep(0,(null),(e))
        }
      }
      // invokeExact requires the argument types and the cast result type to match the site's
      // MethodType exactly. Otherwise it throws WrongMethodTypeException.
      return try {
        (linked.get() as CallSite).target.invokeExact(lookupTag,selector) as Array<String>
      } catch (throwable: Throwable) {
        // Anything the target throws, checked or not, goes through CallSiteLinkage.pass before it
        // is rethrown.
        throw CallSiteLinkage.pass(throwable)
      }
    }

    /**
     * Resolves the static bootstrap method "a" on CallSiteBootstrap once and stores it in slot 1
     * for every helper that links a site.
     */
    private fun linkedHandle(): MethodHandle {
      var linked = CallSiteLinkage.cells.get(1)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(1,(MethodHandles.lookup().findStatic(CallSiteBootstrap::class.java, "a", handleType())),(null))
        } catch (e: ReflectiveOperationException) {
          // A lookup failure is wrapped by CallSiteLinkage.failure before it is stored, while a
          // LinkageError is stored as it is.
          CallSiteLinkage.keep(1,(null),(CallSiteLinkage.failure(e)))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(1,(null),(e))
        }
      }
      return (linked.get() as MethodHandle)
    }

    /**
     * This is the usual bootstrap shape of a lookup, a name and a MethodType, returning a
     * CallSite. The method found as "a" must have exactly this type.
     */
    private fun handleType(): MethodType {
      return MethodType.methodType(CallSite::class.java,MethodHandles.Lookup::class.java,String::class.java,MethodType::class.java)
    }

    /**
     * This is the shape of the string helpers, which take two longs and return an array of
     * strings.
     */
    private fun stringArrayType(): MethodType {
      return MethodType.methodType(Array<String>::class.java,java.lang.Long.TYPE,java.lang.Long.TYPE)
    }

    private fun linkedFault1(
      owner: Any?,
      lookupTag: Long,
      selector: Long
    ): RuntimeException {
      var linked = CallSiteLinkage.cells.get(2)
      if (linked == null) {
        linked = try {
          // Fault sites link with faultType(), so the call below must pass an Any? and two longs
          // and cast the result to RuntimeException.
          CallSiteLinkage.keep(2,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(faultType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(2,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(owner,lookupTag,selector) as RuntimeException
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }

    /**
     * This is the shape of the fault helpers, which take an owner and two longs. They return the
     * exception rather than throwing it, so callers decide where to throw.
     */
    private fun faultType(): MethodType {
      return MethodType.methodType(RuntimeException::class.java,Any::class.java,java.lang.Long.TYPE,java.lang.Long.TYPE)
    }

    private fun linkedFault2(
      owner: Any?,
      lookupTag: Long,
      selector: Long
    ): RuntimeException {
      var linked = CallSiteLinkage.cells.get(3)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(3,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(faultType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(3,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(owner,lookupTag,selector) as RuntimeException
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }
    private fun linkedStrings3(
      lookupTag: Long,
      selector: Long
    ): Array<String> {
      var linked = CallSiteLinkage.cells.get(4)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(4,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(stringArrayType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(4,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(lookupTag,selector) as Array<String>
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }

    private fun linkedFault4(
      owner: Any?,
      lookupTag: Long,
      selector: Long
    ): RuntimeException {
      var linked = CallSiteLinkage.cells.get(5)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(5,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(faultType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(5,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(owner,lookupTag,selector) as RuntimeException
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }
    private fun linkedFault5(
      owner: Any?,
      lookupTag: Long,
      selector: Long
    ): RuntimeException {
      var linked = CallSiteLinkage.cells.get(6)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(6,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(faultType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(6,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(owner,lookupTag,selector) as RuntimeException
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }

    private fun linkedFault6(
      owner: Any?,
      lookupTag: Long,
      selector: Long
    ): RuntimeException {
      var linked = CallSiteLinkage.cells.get(7)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(7,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(faultType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(7,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(owner,lookupTag,selector) as RuntimeException
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }
    private fun linkedStrings7(
      lookupTag: Long,
      selector: Long
    ): Array<String> {
      var linked = CallSiteLinkage.cells.get(8)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(8,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(stringArrayType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(8,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(lookupTag,selector) as Array<String>
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }

    private fun linkedFault8(
      owner: Any?,
      lookupTag: Long,
      selector: Long
    ): RuntimeException {
      var linked = CallSiteLinkage.cells.get(9)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(9,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(faultType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(9,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(owner,lookupTag,selector) as RuntimeException
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }
    private fun linkedFault9(
      owner: Any?,
      lookupTag: Long,
      selector: Long
    ): RuntimeException {
      var linked = CallSiteLinkage.cells.get(10)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(10,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(faultType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(10,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(owner,lookupTag,selector) as RuntimeException
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }

    private fun linkedFault10(
      owner: Any?,
      lookupTag: Long,
      selector: Long
    ): RuntimeException {
      var linked = CallSiteLinkage.cells.get(11)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(11,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(faultType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(11,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(owner,lookupTag,selector) as RuntimeException
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }

    private fun linkedFault11(
      owner: Any?,
      lookupTag: Long,
      selector: Long
    ): RuntimeException {
      var linked = CallSiteLinkage.cells.get(12)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(12,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(faultType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(12,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(owner,lookupTag,selector) as RuntimeException
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }
  }

}
