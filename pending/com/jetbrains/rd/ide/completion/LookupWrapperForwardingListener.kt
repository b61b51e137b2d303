/*
 * Forwards lookup events from one LookupWrapper's listener stream to a receiver LookupWrapper,
 * skipping each kind of event the event mask says to ignore. Every forwarded call runs under the
 * client id captured when the listener was built, and the previous id is restored afterwards. A
 * private string pool in the companion object is unpacked once when the class initializes and
 * decoded on demand by decodeString. It supplies the text of a trace message that is logged when
 * the captured id is no longer valid.
 */
package com.jetbrains.rd.ide.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.ClientIdService
import com.intellij.openapi.diagnostic.Logger

/**
 * Mirrors lookup events onto receiver, and the constructor is internal so only this module creates
 * instances. The event mask is consulted in every callback, so its ignore flags decide, per event
 * kind, whether the receiver hears about it.
 */
public class LookupWrapperForwardingListener internal constructor(
  internal val receiver: LookupWrapper,
  internal val eventMask: LookupWrapperListener.EventMask,
  wrapper: LookupWrapper
) : LookupWrapperListener {
  /**
   * Returns the pool string for a slot derived from indexKey and methodKey, decoding it on first
   * use; seedKey and methodKey together seed the per-character keys.
   */
  private fun decodeString(
    indexKey: Int,
    seedKey: Int,
    methodKey: Int
  ): String {
    // Kotlin infix operators share one precedence and bind left to right, so this is ((-23892 xor
    // indexKey) xor methodKey) and 0xFFFF, a value between 0 and 65535.
    var slot = -23892 xor indexKey xor methodKey and 0xFFFF
    // Each slot is decoded once; the result is stored in decodedStrings and later calls return it
    // directly.
    if (decodedStrings[slot] == null) {
      val chars = encodedStrings[slot]!!.toCharArray()
      var tableValue: Int
      // The low byte of the first encoded character selects an offset from this fixed table, with
      // 255 falling to the else branch.
      when (chars[0].code and 0xFF) {
        0 -> tableValue = 50
        1 -> tableValue = 232
        2 -> tableValue = 171
        3 -> tableValue = 104
        4 -> tableValue = 209
        5 -> tableValue = 13
        6 -> tableValue = 242
        7 -> tableValue = 3
        8 -> tableValue = 170
        9 -> tableValue = 56
        10 -> tableValue = 201
        11 -> tableValue = 175
        12 -> tableValue = 142
        13 -> tableValue = 230
        14 -> tableValue = 253
        15 -> tableValue = 136
        16 -> tableValue = 15
        17 -> tableValue = 207
        18 -> tableValue = 240
        19 -> tableValue = 18
        20 -> tableValue = 57
        21 -> tableValue = 228
        22 -> tableValue = 11
        23 -> tableValue = 51
        24 -> tableValue = 124
        25 -> tableValue = 52
        26 -> tableValue = 213
        27 -> tableValue = 71
        28 -> tableValue = 224
        29 -> tableValue = 195
        30 -> tableValue = 235
        31 -> tableValue = 44
        32 -> tableValue = 241
        33 -> tableValue = 148
        34 -> tableValue = 81
        35 -> tableValue = 138
        36 -> tableValue = 197
        37 -> tableValue = 91
        38 -> tableValue = 105
        39 -> tableValue = 226
        40 -> tableValue = 118
        41 -> tableValue = 252
        42 -> tableValue = 49
        43 -> tableValue = 147
        44 -> tableValue = 130
        45 -> tableValue = 152
        46 -> tableValue = 248
        47 -> tableValue = 146
        48 -> tableValue = 126
        49 -> tableValue = 108
        50 -> tableValue = 222
        51 -> tableValue = 14
        52 -> tableValue = 38
        53 -> tableValue = 223
        54 -> tableValue = 40
        55 -> tableValue = 60
        56 -> tableValue = 65
        57 -> tableValue = 179
        58 -> tableValue = 212
        59 -> tableValue = 92
        60 -> tableValue = 116
        61 -> tableValue = 237
        62 -> tableValue = 121
        63 -> tableValue = 250
        64 -> tableValue = 155
        65 -> tableValue = 246
        66 -> tableValue = 5
        67 -> tableValue = 244
        68 -> tableValue = 37
        69 -> tableValue = 45
        70 -> tableValue = 58
        71 -> tableValue = 154
        72 -> tableValue = 32
        73 -> tableValue = 208
        74 -> tableValue = 192
        75 -> tableValue = 123
        76 -> tableValue = 22
        77 -> tableValue = 63
        78 -> tableValue = 210
        79 -> tableValue = 216
        80 -> tableValue = 159
        81 -> tableValue = 145
        82 -> tableValue = 128
        83 -> tableValue = 114
        84 -> tableValue = 245
        85 -> tableValue = 55
        86 -> tableValue = 74
        87 -> tableValue = 129
        88 -> tableValue = 221
        89 -> tableValue = 102
        90 -> tableValue = 247
        91 -> tableValue = 41
        92 -> tableValue = 107
        93 -> tableValue = 69
        94 -> tableValue = 187
        95 -> tableValue = 101
        96 -> tableValue = 39
        97 -> tableValue = 46
        98 -> tableValue = 34
        99 -> tableValue = 211
        100 -> tableValue = 203
        101 -> tableValue = 172
        102 -> tableValue = 144
        103 -> tableValue = 151
        104 -> tableValue = 200
        105 -> tableValue = 95
        106 -> tableValue = 132
        107 -> tableValue = 185
        108 -> tableValue = 219
        109 -> tableValue = 16
        110 -> tableValue = 125
        111 -> tableValue = 35
        112 -> tableValue = 98
        113 -> tableValue = 75
        114 -> tableValue = 238
        115 -> tableValue = 196
        116 -> tableValue = 113
        117 -> tableValue = 2
        118 -> tableValue = 30
        119 -> tableValue = 194
        120 -> tableValue = 48
        121 -> tableValue = 86
        122 -> tableValue = 233
        123 -> tableValue = 157
        124 -> tableValue = 184
        125 -> tableValue = 255
        126 -> tableValue = 190
        127 -> tableValue = 143
        128 -> tableValue = 54
        129 -> tableValue = 53
        130 -> tableValue = 220
        131 -> tableValue = 191
        132 -> tableValue = 84
        133 -> tableValue = 199
        134 -> tableValue = 251
        135 -> tableValue = 59
        136 -> tableValue = 6
        137 -> tableValue = 66
        138 -> tableValue = 206
        139 -> tableValue = 77
        140 -> tableValue = 176
        141 -> tableValue = 231
        142 -> tableValue = 131
        143 -> tableValue = 215
        144 -> tableValue = 82
        145 -> tableValue = 25
        146 -> tableValue = 243
        147 -> tableValue = 205
        148 -> tableValue = 141
        149 -> tableValue = 229
        150 -> tableValue = 161
        151 -> tableValue = 43
        152 -> tableValue = 4
        153 -> tableValue = 94
        154 -> tableValue = 79
        155 -> tableValue = 72
        156 -> tableValue = 9
        157 -> tableValue = 109
        158 -> tableValue = 236
        159 -> tableValue = 17
        160 -> tableValue = 180
        161 -> tableValue = 153
        162 -> tableValue = 177
        163 -> tableValue = 214
        164 -> tableValue = 67
        165 -> tableValue = 21
        166 -> tableValue = 62
        167 -> tableValue = 204
        168 -> tableValue = 174
        169 -> tableValue = 61
        170 -> tableValue = 73
        171 -> tableValue = 249
        172 -> tableValue = 12
        173 -> tableValue = 254
        174 -> tableValue = 27
        175 -> tableValue = 239
        176 -> tableValue = 85
        177 -> tableValue = 115
        178 -> tableValue = 87
        179 -> tableValue = 119
        180 -> tableValue = 168
        181 -> tableValue = 225
        182 -> tableValue = 23
        183 -> tableValue = 93
        184 -> tableValue = 134
        185 -> tableValue = 83
        186 -> tableValue = 169
        187 -> tableValue = 76
        188 -> tableValue = 183
        189 -> tableValue = 8
        190 -> tableValue = 117
        191 -> tableValue = 189
        192 -> tableValue = 31
        193 -> tableValue = 110
        194 -> tableValue = 111
        195 -> tableValue = 47
        196 -> tableValue = 33
        197 -> tableValue = 90
        198 -> tableValue = 28
        199 -> tableValue = 198
        200 -> tableValue = 68
        201 -> tableValue = 64
        202 -> tableValue = 88
        203 -> tableValue = 120
        204 -> tableValue = 163
        205 -> tableValue = 97
        206 -> tableValue = 227
        207 -> tableValue = 26
        208 -> tableValue = 133
        209 -> tableValue = 234
        210 -> tableValue = 19
        211 -> tableValue = 139
        212 -> tableValue = 188
        213 -> tableValue = 103
        214 -> tableValue = 164
        215 -> tableValue = 122
        216 -> tableValue = 158
        217 -> tableValue = 10
        218 -> tableValue = 217
        219 -> tableValue = 165
        220 -> tableValue = 182
        221 -> tableValue = 70
        222 -> tableValue = 173
        223 -> tableValue = 202
        224 -> tableValue = 135
        225 -> tableValue = 150
        226 -> tableValue = 20
        227 -> tableValue = 127
        228 -> tableValue = 160
        229 -> tableValue = 106
        230 -> tableValue = 24
        231 -> tableValue = 178
        232 -> tableValue = 100
        233 -> tableValue = 149
        234 -> tableValue = 218
        235 -> tableValue = 156
        236 -> tableValue = 7
        237 -> tableValue = 193
        238 -> tableValue = 29
        239 -> tableValue = 186
        240 -> tableValue = 181
        241 -> tableValue = 80
        242 -> tableValue = 36
        243 -> tableValue = 42
        244 -> tableValue = 78
        245 -> tableValue = 89
        246 -> tableValue = 112
        247 -> tableValue = 140
        248 -> tableValue = 162
        249 -> tableValue = 166
        250 -> tableValue = 167
        251 -> tableValue = 96
        252 -> tableValue = 99
        253 -> tableValue = 0
        254 -> tableValue = 1
        else -> tableValue = 137
      }
      val offset = tableValue
      val mixed = 0 xor seedKey xor methodKey
      // Even-indexed characters start from the low byte of mixed, reduced by the offset and
      // wrapped into 0..255; for example mixed 0x1234 with offset 0x40 gives 0x34 - 0x40 = -12,
      // wrapped to 244.
      var evenKey = (mixed and 0xFF) - offset
      if (evenKey < 0) evenKey += 256
      // The and binds before ushr here, so this takes bits 8 to 15; with mixed 0x1234 and offset
      // 0x40 that is 0x12 - 0x40 = -46, wrapped to 210.
      var oddKey = (mixed and 0xFFFF ushr 8) - offset
      if (oddKey < 0) oddKey += 256
      // Even and odd positions use two independent key streams, so each character depends only on
      // earlier characters of the same parity.
      for (index in chars.indices) {
        if (index % 2 == 0) {
          chars[index] = (chars[index].code xor evenKey).toChar()
          // The next key is the old key shifted left 5 OR shifted right 3, XORed with the
          // character just decoded, then masked to a byte; key 1 gives 32, and with a decoded 'A'
          // (65) the next key is 32 xor 65 = 97.
          evenKey = (evenKey shl 5 or (evenKey ushr 3)) xor chars[index].code and 0xFF
        } else {
          chars[index] = (chars[index].code xor oddKey).toChar()
          oddKey = (oddKey shl 5 or (oddKey ushr 3)) xor chars[index].code and 0xFF
        } 
      } 
      // Interned so equal decoded strings share one instance; storing it here is what keeps the
      // decoding branch from running again for this slot.
      decodedStrings[slot] = String(chars).intern()
    } 
    return decodedStrings[slot]!!
  }

  internal val wrapper: LookupWrapper

  init {
    this.wrapper = wrapper
  }

  /**
   * Captured once at construction; forwarded events run under this id rather than under whichever
   * client id is current when the lookup fires the event.
   */
  private val ownerId: ClientId = ClientId.current

  public override fun prefixChanged(prefix: String): Unit {
    // Each callback returns early when its mask flag is set, so ignored events reach neither the
    // receiver nor the client id switch.
    if (eventMask.ignorePrefixChange) return
    runWithOwnerClientId {
      receiver.setPrefix(prefix)
    }
  }

  public override fun selectedIndexChanged(index: Int): Unit {
    if (eventMask.ignoreSelectedIndexChange) return
    runWithOwnerClientId {
      receiver.setSelectedIndex(index)
    }
  }

  public override fun focusDegreeChanged(lookupFocusDegree: LookupFocusDegree): Unit {
    if (eventMask.ignoreFocusDegreeChange) return
    runWithOwnerClientId {
      receiver.setLookupFocusDegree(lookupFocusDegree)
    }
  }

  public override fun visibleItemsChanged(items: List<LookupElement>, itemCount: Int): Unit {
    if (eventMask.ignoreVisibleItemsChange) return
    runWithOwnerClientId {
      // The receiver applies the items asynchronously; the callback built from this listener,
      // items and itemCount is registered through onSuccess on the returned result.
      receiver.setVisibleItemsAsync(items, itemCount).onSuccess(
        LookupWrapperDefaultImplsVisibleItemsChangedInlinedRunWithOwnerClientIdLambda2x2(this, items, itemCount))
    }
  }

  public override fun hidden(): Unit {
    if (eventMask.ignoreHiding) return
    runWithOwnerClientId {
      receiver.hide()
    }
  }

  public override fun shown(): Unit {
    if (eventMask.ignoreShowing) return
    runWithOwnerClientId {
      receiver.show()
    }
  }

  // Runs the task with the client id that was current when this listener was created
  private inline fun runWithOwnerClientId(task: () -> Unit) {
    // Only the low 32 bits of this constant reach decodeString, as its methodKey.
    val key = 81999166144098L
    // Without a cached client id service there is nothing to switch, so the task runs directly in
    // the current context.
    val clientId: ClientIdService? = ClientId.cachedService
    if (clientId == null) {
      task()
      return
    } 
    val id: ClientId? = ownerId
    val value: String?
    if (clientId.isValid(id)) {
      value = id?.value
    } else {
      val logger: Logger = ClientId.clientIdLogger
      // The message, built from two pool strings, the id and a fresh stack trace, is assembled
      // only when trace logging is on, so decodeString is called only then.
      if (logger.isTraceEnabled()) {
        logger.trace(StringBuilder().append(decodeString(349494477, -349485618, key.toInt())).append(id).append(decodeString(349494474, -349497595, key.toInt())).append(Throwable().fillInStackTrace()).toString())
      } 
      value = null
    } 
    // The previous value is saved before switching and restored in finally, so the caller's client
    // id comes back even if the task throws.
    val previousValue: String? = clientId.clientIdValue
    try {
      clientId.clientIdValue = value
      task()
    } finally {
      clientId.clientIdValue = previousValue
    } 
  }

  private companion object {
    /**
     * Raw pool entries filled by the init block; decodedStrings is a parallel cache of the same
     * size filled lazily by decodeString.
     */
    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    init {
      // Unpacks two segments of length-prefixed, XOR-masked entries into the string pool
      val strings = arrayOfNulls<String>(7)
      var count = 0
      var firstSegment = true
      var data = ""
      var length = data.length
      var chunk = 6
      var segmentKey = 5
      var pos = -1
      // Each pass reads chunk characters, unmasks them and takes the character after the entry as
      // the next entry's length; when a segment runs out the loop switches once to the second
      // segment with its own first length and key, and stops after that one.
      while (true) {
        // pos starts at -1 and steps past the length character at the top of each pass, so the
        // first entry of a segment begins at index 0 with no length prefix read.
        pos++
        val chars = data.substring(pos, pos + chunk).toCharArray()
        for (index in chars.indices) {
          // The mask cycles every seven characters and is XORed with the segment key, so both the
          // position in the entry and the segment affect each character.
          val mask = when (index % 7) {
            0 -> 9
            1 -> 83
            2 -> 91
            3 -> 57
            4 -> 120
            5 -> 113
            else -> 79
          }
          chars[index] = (chars[index].code xor (segmentKey xor mask)).toChar()
        }
        // Entries are stored in the order read, first segment then second.
        strings[count++] = String(chars).intern()
        pos += chunk
        if (pos < length) {
          chunk = data[pos].code
          continue
        }
        if (!firstSegment) break
        firstSegment = false
        data = ""
        length = data.length
        chunk = 17
        segmentKey = 113
        pos = -1
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(7)
    }
  }
}
