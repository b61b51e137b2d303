/*
 * Mirrors the rows of a Swing JTable into the children of a BeTreeGrid's fakeRoot, keeping both
 * lists in the same order. tableChanged turns each TableModelEvent into matching inserts,
 * removals, in-place replacements or a full rebuild of that child list, and builds every
 * BeTreeGridLine by calling the loadRow callback with a row index. Indexes from an event are
 * applied to the child list as they are, so the list must already match the table's rows before
 * each event arrives. The text of the insert error comes from decodeString, which decodes entries
 * of a six-slot companion table on first use and caches the result.
 */
package com.jetbrains.rdserver.ui.converters.toTreeGrid

import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JTable
import javax.swing.event.TableModelEvent
import javax.swing.event.TableModelListener

/**
 * Listener that keeps table.fakeRoot's children in step with the rows of component; loadRow is
 * given a row index and must return the line for that row as the table shows it after the change.
 */
class RdTableModelListener(
  val table: BeTreeGrid,
  val component: JTable,
  val lifetime: Lifetime,
  val loadRow: (Int) -> BeTreeGridLine
) : TableModelListener {
  /**
   * Chooses one branch per event type and edits root.children by index. For example, an INSERT
   * event for column 2 returns at once, while an UPDATE for column 2 still reloads the whole rows.
   */
  override fun tableChanged(e: TableModelEvent) {
    // An update of one column reloads its whole rows; other events are handled only when they cover all columns
    if (e.column != TableModelEvent.ALL_COLUMNS && e.type != TableModelEvent.UPDATE) return

    // The child list of the fake root is the row list; its index i stands for table row i.
    val root = table.fakeRoot
    when (e.type) {
      TableModelEvent.INSERT -> {
        // An insert may start at the current size, which appends, but not past it, since that
        // would leave a gap. With 5 children, firstRow 5 appends and firstRow 7 throws.
        if (e.firstRow > root.children.size) {
          // The message puts the requested firstRow and the current child count between two
          // strings from the string table.
          throw IllegalArgumentException(decodeString(677369760 + 295, -677369760 - 5319, 77202714509353L.toInt()) + e.firstRow + decodeString(677369760 + 294, 677369760 + 2256, 77202714509353L.toInt()) + root.children.size)
        }
        // Decided once before the loop. If the block starts at the end, every new row is appended.
        // Otherwise each row goes in at its own index, which pushes the later children right. With
        // 3 children and rows 1..2 inserted, the old rows 1 and 2 end up at 3 and 4.
        val isLastRowAdded = e.firstRow == root.children.size
        for (idx in e.firstRow..e.lastRow) {
          // The model has already changed when the event fires, so loadRow reads the new row at
          // this index.
          val row = loadRow(idx)
          if (isLastRowAdded) {
            root.children.add(row)
          } else {
            root.children.add(idx, row)
          }
        }
      }
      TableModelEvent.DELETE -> {
        // Removes from the highest index down, so a removal never shifts an index still waiting to
        // be removed. Deleting rows 2..4 removes 4, then 3, then 2. Going upward would remove the
        // old rows 2, 4 and 6 instead.
        for (idx in e.lastRow downTo e.firstRow) {
          root.children.removeAt(idx)
        }
      }
      TableModelEvent.UPDATE -> {
        // lastRow of Integer.MAX_VALUE means every row may have changed, and a firstRow of
        // HEADER_ROW means the table structure changed. In both cases no row range can be trusted,
        // so the list is rebuilt from scratch.
        if (e.lastRow == Integer.MAX_VALUE || e.firstRow == TableModelEvent.HEADER_ROW) {
          root.children.clear()
          // The count comes from the JTable, because these events carry no usable row range.
          val rowCount = component.rowCount
          for (i in 0 until rowCount) {
            root.children.add(loadRow(i))
          }
        } else {
          // A plain update keeps the row count and swaps each line in the range for a freshly
          // loaded one at the same index.
          for (idx in e.firstRow..e.lastRow) {
            root.children[idx] = loadRow(idx)
          }
        }
      }
      else -> {}
    }
  }

  private fun passThrough(exception: IllegalArgumentException): IllegalArgumentException {
    return exception
  }

  // Decodes an entry of the string table once and caches it
  private fun decodeString(index: Int, seed: Int, key: Int): String {
    // The slot comes from the index and key arguments, combined by xor with a fixed constant and
    // cut to 16 bits. Only slots 0..5 exist in the arrays, so callers must pass arguments that
    // land in that range.
    var slot = (index xor key xor 0x18ee) and 0xffff
    // Decoding runs only on the first request for a slot; later calls return the cached instance.
    if (stringCache[slot] == null) {
      // The table entry for this slot must not be null. Its first character selects the base value
      // and is then decoded along with the rest.
      val chars = stringTable[slot]!!.toCharArray()
      var base: Int
      // Maps the low byte of the first character to a base value through a fixed table. A byte of
      // 255 is the only one that reaches the else branch.
      when (chars[0].toInt() and 255) {
        0 -> {
          base = 170
        }
        1 -> {
          base = 119
        }
        2 -> {
          base = 158
        }
        3 -> {
          base = 195
        }
        4 -> {
          base = 49
        }
        5 -> {
          base = 84
        }
        6 -> {
          base = 51
        }
        7 -> {
          base = 30
        }
        8 -> {
          base = 167
        }
        9 -> {
          base = 244
        }
        10 -> {
          base = 251
        }
        11 -> {
          base = 147
        }
        12 -> {
          base = 156
        }
        13 -> {
          base = 166
        }
        14 -> {
          base = 82
        }
        15 -> {
          base = 197
        }
        16 -> {
          base = 26
        }
        17 -> {
          base = 70
        }
        18 -> {
          base = 134
        }
        19 -> {
          base = 240
        }
        20 -> {
          base = 93
        }
        21 -> {
          base = 206
        }
        22 -> {
          base = 232
        }
        23 -> {
          base = 62
        }
        24 -> {
          base = 138
        }
        25 -> {
          base = 123
        }
        26 -> {
          base = 110
        }
        27 -> {
          base = 199
        }
        28 -> {
          base = 94
        }
        29 -> {
          base = 113
        }
        30 -> {
          base = 55
        }
        31 -> {
          base = 153
        }
        32 -> {
          base = 237
        }
        33 -> {
          base = 83
        }
        34 -> {
          base = 181
        }
        35 -> {
          base = 9
        }
        36 -> {
          base = 202
        }
        37 -> {
          base = 32
        }
        38 -> {
          base = 145
        }
        39 -> {
          base = 29
        }
        40 -> {
          base = 229
        }
        41 -> {
          base = 151
        }
        42 -> {
          base = 61
        }
        43 -> {
          base = 248
        }
        44 -> {
          base = 168
        }
        45 -> {
          base = 103
        }
        46 -> {
          base = 23
        }
        47 -> {
          base = 121
        }
        48 -> {
          base = 87
        }
        49 -> {
          base = 90
        }
        50 -> {
          base = 71
        }
        51 -> {
          base = 80
        }
        52 -> {
          base = 47
        }
        53 -> {
          base = 150
        }
        54 -> {
          base = 89
        }
        55 -> {
          base = 127
        }
        56 -> {
          base = 220
        }
        57 -> {
          base = 136
        }
        58 -> {
          base = 19
        }
        59 -> {
          base = 203
        }
        60 -> {
          base = 108
        }
        61 -> {
          base = 117
        }
        62 -> {
          base = 28
        }
        63 -> {
          base = 200
        }
        64 -> {
          base = 128
        }
        65 -> {
          base = 68
        }
        66 -> {
          base = 56
        }
        67 -> {
          base = 64
        }
        68 -> {
          base = 20
        }
        69 -> {
          base = 116
        }
        70 -> {
          base = 92
        }
        71 -> {
          base = 43
        }
        72 -> {
          base = 100
        }
        73 -> {
          base = 250
        }
        74 -> {
          base = 169
        }
        75 -> {
          base = 174
        }
        76 -> {
          base = 65
        }
        77 -> {
          base = 171
        }
        78 -> {
          base = 193
        }
        79 -> {
          base = 10
        }
        80 -> {
          base = 52
        }
        81 -> {
          base = 190
        }
        82 -> {
          base = 109
        }
        83 -> {
          base = 58
        }
        84 -> {
          base = 12
        }
        85 -> {
          base = 21
        }
        86 -> {
          base = 141
        }
        87 -> {
          base = 175
        }
        88 -> {
          base = 216
        }
        89 -> {
          base = 157
        }
        90 -> {
          base = 242
        }
        91 -> {
          base = 17
        }
        92 -> {
          base = 74
        }
        93 -> {
          base = 189
        }
        94 -> {
          base = 98
        }
        95 -> {
          base = 91
        }
        96 -> {
          base = 79
        }
        97 -> {
          base = 159
        }
        98 -> {
          base = 24
        }
        99 -> {
          base = 192
        }
        100 -> {
          base = 22
        }
        101 -> {
          base = 173
        }
        102 -> {
          base = 104
        }
        103 -> {
          base = 135
        }
        104 -> {
          base = 226
        }
        105 -> {
          base = 227
        }
        106 -> {
          base = 114
        }
        107 -> {
          base = 41
        }
        108 -> {
          base = 184
        }
        109 -> {
          base = 48
        }
        110 -> {
          base = 211
        }
        111 -> {
          base = 149
        }
        112 -> {
          base = 63
        }
        113 -> {
          base = 8
        }
        114 -> {
          base = 129
        }
        115 -> {
          base = 37
        }
        116 -> {
          base = 144
        }
        117 -> {
          base = 221
        }
        118 -> {
          base = 215
        }
        119 -> {
          base = 236
        }
        120 -> {
          base = 198
        }
        121 -> {
          base = 182
        }
        122 -> {
          base = 60
        }
        123 -> {
          base = 209
        }
        124 -> {
          base = 179
        }
        125 -> {
          base = 252
        }
        126 -> {
          base = 4
        }
        127 -> {
          base = 219
        }
        128 -> {
          base = 85
        }
        129 -> {
          base = 7
        }
        130 -> {
          base = 213
        }
        131 -> {
          base = 225
        }
        132 -> {
          base = 69
        }
        133 -> {
          base = 124
        }
        134 -> {
          base = 230
        }
        135 -> {
          base = 16
        }
        136 -> {
          base = 223
        }
        137 -> {
          base = 137
        }
        138 -> {
          base = 235
        }
        139 -> {
          base = 160
        }
        140 -> {
          base = 233
        }
        141 -> {
          base = 125
        }
        142 -> {
          base = 107
        }
        143 -> {
          base = 161
        }
        144 -> {
          base = 241
        }
        145 -> {
          base = 164
        }
        146 -> {
          base = 77
        }
        147 -> {
          base = 3
        }
        148 -> {
          base = 162
        }
        149 -> {
          base = 130
        }
        150 -> {
          base = 142
        }
        151 -> {
          base = 188
        }
        152 -> {
          base = 73
        }
        153 -> {
          base = 253
        }
        154 -> {
          base = 86
        }
        155 -> {
          base = 207
        }
        156 -> {
          base = 133
        }
        157 -> {
          base = 35
        }
        158 -> {
          base = 95
        }
        159 -> {
          base = 45
        }
        160 -> {
          base = 34
        }
        161 -> {
          base = 27
        }
        162 -> {
          base = 186
        }
        163 -> {
          base = 31
        }
        164 -> {
          base = 204
        }
        165 -> {
          base = 75
        }
        166 -> {
          base = 44
        }
        167 -> {
          base = 183
        }
        168 -> {
          base = 101
        }
        169 -> {
          base = 15
        }
        170 -> {
          base = 72
        }
        171 -> {
          base = 59
        }
        172 -> {
          base = 39
        }
        173 -> {
          base = 143
        }
        174 -> {
          base = 176
        }
        175 -> {
          base = 57
        }
        176 -> {
          base = 185
        }
        177 -> {
          base = 115
        }
        178 -> {
          base = 234
        }
        179 -> {
          base = 165
        }
        180 -> {
          base = 152
        }
        181 -> {
          base = 140
        }
        182 -> {
          base = 14
        }
        183 -> {
          base = 212
        }
        184 -> {
          base = 78
        }
        185 -> {
          base = 42
        }
        186 -> {
          base = 228
        }
        187 -> {
          base = 224
        }
        188 -> {
          base = 210
        }
        189 -> {
          base = 217
        }
        190 -> {
          base = 5
        }
        191 -> {
          base = 172
        }
        192 -> {
          base = 67
        }
        193 -> {
          base = 11
        }
        194 -> {
          base = 231
        }
        195 -> {
          base = 111
        }
        196 -> {
          base = 249
        }
        197 -> {
          base = 205
        }
        198 -> {
          base = 118
        }
        199 -> {
          base = 112
        }
        200 -> {
          base = 122
        }
        201 -> {
          base = 33
        }
        202 -> {
          base = 208
        }
        203 -> {
          base = 180
        }
        204 -> {
          base = 222
        }
        205 -> {
          base = 36
        }
        206 -> {
          base = 246
        }
        207 -> {
          base = 132
        }
        208 -> {
          base = 50
        }
        209 -> {
          base = 239
        }
        210 -> {
          base = 255
        }
        211 -> {
          base = 18
        }
        212 -> {
          base = 46
        }
        213 -> {
          base = 96
        }
        214 -> {
          base = 38
        }
        215 -> {
          base = 106
        }
        216 -> {
          base = 139
        }
        217 -> {
          base = 13
        }
        218 -> {
          base = 1
        }
        219 -> {
          base = 247
        }
        220 -> {
          base = 187
        }
        221 -> {
          base = 0
        }
        222 -> {
          base = 154
        }
        223 -> {
          base = 126
        }
        224 -> {
          base = 66
        }
        225 -> {
          base = 76
        }
        226 -> {
          base = 40
        }
        227 -> {
          base = 88
        }
        228 -> {
          base = 191
        }
        229 -> {
          base = 131
        }
        230 -> {
          base = 102
        }
        231 -> {
          base = 97
        }
        232 -> {
          base = 81
        }
        233 -> {
          base = 146
        }
        234 -> {
          base = 53
        }
        235 -> {
          base = 177
        }
        236 -> {
          base = 214
        }
        237 -> {
          base = 54
        }
        238 -> {
          base = 148
        }
        239 -> {
          base = 201
        }
        240 -> {
          base = 178
        }
        241 -> {
          base = 238
        }
        242 -> {
          base = 243
        }
        243 -> {
          base = 163
        }
        244 -> {
          base = 245
        }
        245 -> {
          base = 196
        }
        246 -> {
          base = 6
        }
        247 -> {
          base = 218
        }
        248 -> {
          base = 254
        }
        249 -> {
          base = 2
        }
        250 -> {
          base = 155
        }
        251 -> {
          base = 120
        }
        252 -> {
          base = 25
        }
        253 -> {
          base = 194
        }
        254 -> {
          base = 105
        }
        else -> {
          base = 99
        }
      }

      // The starting key for even positions is the low byte of seed xor key, minus base. If the
      // result is negative it wraps into 0..255; for example, 10 minus 30 gives -20, which becomes
      // 236.
      var evenKey = (seed xor key and 255) - base
      if (evenKey < 0) {
        evenKey += 256
      }

      // The starting key for odd positions is the second byte of seed xor key, that is, bits 8 to
      // 15, minus base, wrapped into 0..255 the same way.
      var oddKey = (seed xor key and 0xffff ushr 8) - base
      if (oddKey < 0) {
        oddKey += 256
      }

      // Characters alternate between the two keys. After each character is xor'ed, its key is
      // rotated left by 5 within 8 bits and mixed with the character just produced. Every key
      // therefore depends on all earlier output of its parity, so decoding must run left to right
      // in a single pass.
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].toInt() xor evenKey).toChar()
          evenKey = (evenKey shl 5 or (evenKey ushr 3) xor chars[position].toInt()) and 255
        } else {
          chars[position] = (chars[position].toInt() xor oddKey).toChar()
          oddKey = (oddKey shl 5 or (oddKey ushr 3) xor chars[position].toInt()) and 255
        }
      }

      // The string is interned before it is stored, so repeated lookups share one instance.
      stringCache[slot] = String(chars).intern()
    }

    return stringCache[slot]!!
  }

  /**
   * Holds the encoded entries and their decoded cache in two arrays of the same length, both
   * indexed by the slot that decodeString computes.
   */
  companion object {
    private val stringTable: Array<String?>
    private val stringCache: Array<String?>

    // Unpacks the encoded string table read by decodeString
    init {
      // Room for six decoded entries; count is the next free index and grows by one per chunk.
      val decoded = arrayOfNulls<String>(6)
      var count = 0
      var data = ""
      var dataLength = "".length
      // data is the packed text. The first chunk's length is set here; every later chunk is
      // preceded by one character whose code gives that chunk's length.
      var chunkLength = '\n'.code
      var offset = -1
      var key = 35
      var secondPart = false
      // Loops while the current data string has content.
      while (dataLength > 0) {
        // Steps past the length character of the chunk; before the first chunk this moves offset
        // from -1 to 0.
        offset++
        val chars = data.substring(offset, offset + chunkLength).toCharArray()
        var pos = 0
        do {
          // The mask repeats every 7 characters and is combined with the fixed key of the current
          // pass.
          val mask = when (pos % 7) {
            0 -> 1
            1 -> 16
            2 -> 125
            3 -> 56
            4 -> 38
            5 -> 48
            else -> 62
          }
          // Each character is xor'ed with key xor mask, so applying the same step twice gives back
          // the original.
          chars[pos] = (chars[pos].code xor (key xor mask)).toChar()
          pos++
        } while (pos < chars.size)
        decoded[count++] = String(chars).intern()
        // offset now points at the next chunk's length character, or at the end of data.
        offset += chunkLength
        if (offset < dataLength) {
          // Reads the next length and loops; the increment at the top then skips this length
          // character.
          chunkLength = data[offset].code
          continue
        }
        // The data strings are read in two passes. Once the second pass is finished, unpacking
        // stops.
        if (secondPart) {
          break
        }
        // The second pass has its own data, its own first chunk length and its own key, and count
        // keeps growing so its entries follow those of the first pass.
        data = ""
        dataLength = "".length
        chunkLength = '\b'.code
        offset = -1
        key = 25
        secondPart = true
      }
      // The cache starts with all entries null and has the same length as the table, so the two
      // line up slot for slot.
      stringTable = decoded
      stringCache = arrayOfNulls(6)
    }
  }
}
