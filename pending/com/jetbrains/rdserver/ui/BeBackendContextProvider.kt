/*
 * Chooses where and how a popup opens for a RelativePoint. getPointContext picks a popup context:
 * guest points first, then projected components, then each registered provider in turn.
 * getPositionFromRelativePoint turns the point's offset inside its owner into a pair of popup and
 * owner anchor positions. If the owner has a size, every anchor pair on each axis is searched for
 * one that lines up within ten pixels; otherwise fixed thresholds decide. The companion also keeps
 * a string table whose entries are decoded on first use and cached, and the extension point name
 * is read from it while the companion initializes.
 */
package com.jetbrains.rdserver.ui

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.ide.model.uiautomation.BeComponentPosition
import com.jetbrains.ide.model.uiautomation.BeMousePositionPopupContext
import com.jetbrains.ide.model.uiautomation.BePopupContext
import com.jetbrains.ide.model.uiautomation.BePopupPoint
import com.jetbrains.ide.model.uiautomation.BeScreenPointPopupContext
import com.jetbrains.rd.ui.util.Anchor
import com.jetbrains.rdserver.actions.GuestPoint
import com.jetbrains.rdserver.unattendedHost.isProjected
import java.awt.Dimension
import kotlin.math.abs
import kotlin.math.absoluteValue

/**
 * Implementations are asked by getPointContext through EP in extension order, and returning null
 * hands the point on to the next provider.
 */
internal interface BeBackendContextProvider {
  fun tryGetContext(point: RelativePoint, desiredSize: Dimension?): BePopupContext?

  companion object {
    // Encoded string table and the cache of its decoded entries
    private val encryptedStrings: Array<String?> = loadEncryptedStrings()
    // Both arrays must stay declared above EP, because companion properties initialize in textual
    // order and EP's initializer already calls decryptString, which reads them.
    private val decryptedStrings = arrayOfNulls<String>(9)

    // Its name is produced by decryptString from the three numeric arguments, and it is a var, so
    // the provider list can be swapped at runtime.
    var EP = ExtensionPointName<BeBackendContextProvider>(
      decryptString(-78248790 - -3924, 78248790 - 17245, 135828262486124L.toInt()))

    fun getPointContext(point: RelativePoint, desiredSize: Dimension?): BePopupContext? {
      // A guest point gets a mouse-position context at once, before its component is examined.
      val isGuestPoint = point.originalPoint is GuestPoint
      if (isGuestPoint) {
        return BeMousePositionPopupContext()
      }

      val component = point.component
      // Projected components bypass the providers and receive the absolute screen coordinates.
      if (isProjected(component)) {
        return BeScreenPointPopupContext(point.screenPoint.x, point.screenPoint.y)
      }

      // The first non-null context wins, so extension order matters, and null is returned when no
      // provider recognizes the point.
      for (contextProvider in EP.extensions) {
        val context = contextProvider.tryGetContext(point, desiredSize)
        if (context != null) {
          return context
        }
      }
      return null
    }

    fun getPositionFromRelativePoint(ownerId: String,
                                     point: RelativePoint,
                                     contentDesiredSize: Dimension?): BePopupPoint {
      // The original component and point are used, so x and y are offsets inside the owner rather
      // than screen coordinates.
      val owner = point.originalComponent
      val relatedX = point.originalPoint.x
      val relatedY = point.originalPoint.y

      // A zero or negative width or height cannot be matched against owner bounds, so such owners
      // take the threshold fallback.
      val (position, ownerPosition) = if (owner.size.width > 0 && owner.size.height > 0) {
        getPositionFromExistingVisibleOwner(relatedX, relatedY, owner.size, contentDesiredSize)
      }
      else {
        getPositionFromNonExistingOrNonVisibleOwner(relatedX, relatedY, contentDesiredSize)
      }

      return BePopupPoint(ownerId = ownerId,
                          position = position,
                          ownerPosition = ownerPosition)
    }

    fun getPositionFromNonExistingOrNonVisibleOwner(x: Int, y: Int,
                                                    contentDesiredSize: Dimension?): Pair<BeComponentPosition, BeComponentPosition> {
      val requiredGap = 10
      var position = BeComponentPosition.UNDEFINED
      var ownerPosition = BeComponentPosition.UNDEFINED
      // Worked cases: x=3, y=4 gives TOP_LEFT for both; x=3, y=-40 gives popup BOTTOM_LEFT at
      // owner TOP_LEFT; x=3, y=40 leaves both UNDEFINED.
      if (abs(x) < requiredGap) {
        if (abs(y) < requiredGap) {
          position = BeComponentPosition.TOP_LEFT
          ownerPosition = BeComponentPosition.TOP_LEFT
        }
        else if (y < requiredGap) {
          position = BeComponentPosition.BOTTOM_LEFT
          ownerPosition = BeComponentPosition.TOP_LEFT
        }
      }
      else if (x - (contentDesiredSize?.width
                    ?: 0) < requiredGap) {
        position = BeComponentPosition.BOTTOM_RIGHT
        ownerPosition = BeComponentPosition.TOP_RIGHT
      }
      return Pair(position, ownerPosition)
    }

    fun getPositionFromExistingVisibleOwner(x: Int, y: Int,
                                            ownerDesiredSize: Dimension,
                                            contentDesiredSize: Dimension?): Pair<BeComponentPosition, BeComponentPosition> {
      // A null content size is treated as a 0x0 popup, and when no anchor pair fits, both
      // positions become UNDEFINED.
      return getPosition(x, y, ownerDesiredSize, contentDesiredSize
                                                 ?: Dimension())
             ?: Pair(BeComponentPosition.UNDEFINED, BeComponentPosition.UNDEFINED)
    }

    private fun getPosition(x: Int, y: Int, ownerSize: Dimension, popupSize: Dimension): Pair<BeComponentPosition, BeComponentPosition>? {
      // Each axis is solved independently; a miss on either one makes the whole result null.
      val xAnchors = findAnchors(x, ownerSize.width, popupSize.width) ?: return null
      val (position, ownerPosition) = xAnchors
      val yAnchors = findAnchors(y, ownerSize.height, popupSize.height) ?: return null
      val (yPosition, yOwnerPosition) = yAnchors
      // The horizontal and vertical anchors are merged into one BeComponentPosition each, popup
      // side first, then owner side.
      return Pair(Anchor.toPosition(position, yPosition), Anchor.toPosition(ownerPosition, yOwnerPosition))
    }

    // Tries every (popup anchor, owner anchor) pair in Anchor declaration order and returns the
    // first where the owner's anchor point, ownerSide scaled by the anchor value, lies near the
    // popup's anchor point, the offset plus popupSide scaled by its value.
    private fun findAnchors(popupOffset: Int,
                            ownerSide: Int,
                            popupSide: Int,
                            tolerance: Int = 10
    ): Pair<Anchor, Anchor>? = Anchor.values().flatMap { xAnchor ->
      Anchor.values().map { ox -> xAnchor to ox }
    }.firstOrNull { (xAnchor, ox) ->
      val xDiff = ownerSide * ox.value - (popupSide * xAnchor.value + popupOffset)
      // The comparison is strict, so with the default tolerance a difference of exactly 10 is
      // rejected.
      xDiff.absoluteValue < tolerance
    }

    // Decodes both encoded blocks into the string table
    private fun loadEncryptedStrings(): Array<String?> {
      // The nine slots must cover the segments of both blocks together.
      val table = arrayOfNulls<String>(9)
      // The first call returns the next free slot, so the second block appends after it instead of
      // overwriting it.
      val count = decodeStringBlock("", 7, 16, table, 0)
      decodeStringBlock("", 16, 72, table, count)
      return table
    }

    // A block holds segments, each after the first preceded by its length as a char
    private fun decodeStringBlock(data: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      var index = 0
      while (true) {
        val chars = data.substring(index, index + length).toCharArray()
        for (position in chars.indices) {
          // Each char is xored with the block key combined with a mask that repeats every seven
          // chars and restarts with each segment.
          chars[position] = (chars[position].code xor (key xor blockMask(position % 7))).toChar()
        }
        table[count++] = String(chars).intern()
        index += length
        // Decoding stops once the index reaches or passes the end, and the slot after the last one
        // filled is returned.
        if (index >= data.length) {
          return count
        }
        // The char after a segment gives the next segment's length as its char code and is skipped
        // before that segment is read.
        length = data[index].code
        index++
      }
    }

    // The seven-entry mask cycle for decodeStringBlock; callers pass only 0 to 6, so the else
    // branch stands for position 6.
    private fun blockMask(position: Int): Int = when (position) {
      0 -> 118
      1 -> 40
      2 -> 83
      3 -> 89
      4 -> 69
      5 -> 3
      else -> 35
    }

    // Decodes table entry slot on first request and caches it, so later calls with the same
    // arguments return the cached string without recomputing.
    private fun decryptString(id: Int, seed: Int, key: Int): String {
      // Only slots 0 to 8 exist in both arrays, so the id and key must combine into that range.
      val slot = (id xor key xor 0x139a) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The low byte of the first encoded char, passed through substitution, is subtracted from
        // both running keys.
        val offset = substitution(chars[0].code and 0xff)
        val mixed = seed xor key
        // Worked example: with seed xor key equal to 0x1234 and offset 60, evenKey is 0x34-60=-8,
        // wrapped to 248, and oddKey is 0x12-60=-42, wrapped to 214.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions keep separate keys, so each char depends on every earlier char of
        // the same parity.
        for (index in chars.indices) {
          if (index % 2 == 0) {
            chars[index] = (chars[index].code xor evenKey).toChar()
            // The key is rotated right by three bits within a byte and xored with the char just
            // decoded; for example key 1 becomes 32 before the xor.
            evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[index].code) and 0xff
          }
          else {
            chars[index] = (chars[index].code xor oddKey).toChar()
            oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[index].code) and 0xff
          }
        }
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }

    // A fixed byte-to-byte table; the caller masks its input with 0xff, so only 0 to 255 arrive
    // here.
    private fun substitution(value: Int): Int = when (value) {
      0 -> 130
      1 -> 183
      2 -> 35
      3 -> 140
      4 -> 143
      5 -> 36
      6 -> 144
      7 -> 175
      8 -> 67
      9 -> 112
      10 -> 240
      11 -> 167
      12 -> 179
      13 -> 138
      14 -> 148
      15 -> 198
      16 -> 84
      17 -> 62
      18 -> 79
      19 -> 71
      20 -> 180
      21 -> 85
      22 -> 228
      23 -> 246
      24 -> 234
      25 -> 29
      26 -> 165
      27 -> 91
      28 -> 149
      29 -> 56
      30 -> 249
      31 -> 31
      32 -> 139
      33 -> 178
      34 -> 94
      35 -> 65
      36 -> 11
      37 -> 1
      38 -> 41
      39 -> 110
      40 -> 27
      41 -> 252
      42 -> 52
      43 -> 211
      44 -> 60
      45 -> 250
      46 -> 242
      47 -> 207
      48 -> 63
      49 -> 156
      50 -> 128
      51 -> 97
      52 -> 109
      53 -> 222
      54 -> 230
      55 -> 247
      56 -> 145
      57 -> 150
      58 -> 87
      59 -> 151
      60 -> 48
      61 -> 6
      62 -> 166
      63 -> 196
      64 -> 176
      65 -> 10
      66 -> 44
      67 -> 134
      68 -> 184
      69 -> 192
      70 -> 102
      71 -> 111
      72 -> 229
      73 -> 0
      74 -> 135
      75 -> 47
      76 -> 42
      77 -> 220
      78 -> 103
      79 -> 32
      80 -> 114
      81 -> 66
      82 -> 77
      83 -> 189
      84 -> 16
      85 -> 131
      86 -> 132
      87 -> 45
      88 -> 218
      89 -> 69
      90 -> 64
      91 -> 92
      92 -> 155
      93 -> 157
      94 -> 73
      95 -> 182
      96 -> 147
      97 -> 28
      98 -> 209
      99 -> 233
      100 -> 194
      101 -> 152
      102 -> 141
      103 -> 25
      104 -> 74
      105 -> 212
      106 -> 117
      107 -> 214
      108 -> 4
      109 -> 203
      110 -> 59
      111 -> 137
      112 -> 193
      113 -> 43
      114 -> 168
      115 -> 93
      116 -> 181
      117 -> 162
      118 -> 7
      119 -> 215
      120 -> 213
      121 -> 80
      122 -> 49
      123 -> 191
      124 -> 119
      125 -> 177
      126 -> 241
      127 -> 124
      128 -> 86
      129 -> 72
      130 -> 171
      131 -> 164
      132 -> 186
      133 -> 96
      134 -> 26
      135 -> 13
      136 -> 95
      137 -> 108
      138 -> 17
      139 -> 81
      140 -> 201
      141 -> 51
      142 -> 237
      143 -> 254
      144 -> 202
      145 -> 106
      146 -> 40
      147 -> 21
      148 -> 82
      149 -> 90
      150 -> 232
      151 -> 19
      152 -> 190
      153 -> 225
      154 -> 174
      155 -> 107
      156 -> 104
      157 -> 15
      158 -> 195
      159 -> 122
      160 -> 226
      161 -> 33
      162 -> 12
      163 -> 88
      164 -> 244
      165 -> 133
      166 -> 204
      167 -> 173
      168 -> 187
      169 -> 245
      170 -> 78
      171 -> 100
      172 -> 50
      173 -> 83
      174 -> 210
      175 -> 205
      176 -> 159
      177 -> 5
      178 -> 127
      179 -> 23
      180 -> 221
      181 -> 231
      182 -> 253
      183 -> 169
      184 -> 172
      185 -> 223
      186 -> 126
      187 -> 18
      188 -> 248
      189 -> 216
      190 -> 163
      191 -> 113
      192 -> 227
      193 -> 38
      194 -> 185
      195 -> 206
      196 -> 199
      197 -> 188
      198 -> 101
      199 -> 89
      200 -> 39
      201 -> 14
      202 -> 160
      203 -> 53
      204 -> 70
      205 -> 146
      206 -> 153
      207 -> 115
      208 -> 217
      209 -> 55
      210 -> 123
      211 -> 236
      212 -> 76
      213 -> 98
      214 -> 235
      215 -> 125
      216 -> 170
      217 -> 75
      218 -> 208
      219 -> 251
      220 -> 154
      221 -> 24
      222 -> 2
      223 -> 116
      224 -> 61
      225 -> 200
      226 -> 57
      227 -> 118
      228 -> 20
      229 -> 34
      230 -> 120
      231 -> 9
      232 -> 8
      233 -> 219
      234 -> 22
      235 -> 105
      236 -> 158
      237 -> 129
      238 -> 30
      239 -> 239
      240 -> 243
      241 -> 68
      242 -> 3
      243 -> 255
      244 -> 238
      245 -> 37
      246 -> 197
      247 -> 58
      248 -> 46
      249 -> 161
      250 -> 54
      251 -> 121
      252 -> 224
      253 -> 136
      // Of the masked inputs only 255 falls through to the else branch below.
      254 -> 142
      else -> 99
    }
  }
}
