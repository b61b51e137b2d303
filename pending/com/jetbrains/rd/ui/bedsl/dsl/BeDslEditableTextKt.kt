/*
 * Builds editable-text UI controls (text boxes, expandable text boxes, spinners and a path
 * selector) as model objects for the BeDsl layer. Each factory constructs the control, calls
 * beInit with the id, applies default settings, and, in the overloads that take an IProperty,
 * binds that property to the control's value for the given lifetime. The bound overloads delegate
 * to the unbound ones and then bind. Button labels for the path selector come from decodeString,
 * which reads the table built once by initStrings and caches each decoded entry by slot.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.intellij.util.containers.ContainerUtil
import com.jetbrains.ide.model.uiautomation.BeCommonBehavior
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlWithEditableText
import com.jetbrains.ide.model.uiautomation.BeExpandableTextBox
import com.jetbrains.ide.model.uiautomation.BeFontSize
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeSpinner
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeTextBoxSettings
import com.jetbrains.ide.model.uiautomation.UpdateSourceTrigger
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.rd.ui.bedsl.extensions.bind
import com.jetbrains.rd.ui.bedsl.extensions.getBeLabel
import com.jetbrains.rd.ui.bedsl.pathSelectionButton
import com.jetbrains.rd.ui.bedsl.predefinedBehaviorButton
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty

/**
 * Built once, when the file's top-level values are initialized; decodeString reads entries by slot
 * index.
 */
private val strings = initStrings()

/**
 * Lazily filled cache with one entry per slot of strings, so every slot computed by decodeString
 * must fall in 0..14.
 */
private val internedStrings = arrayOfNulls<String>(15)

// Splits the length-prefixed chunks of the packed data and XORs every chunk with a rolling pattern
private fun initStrings(): Array<String?> {
  val decoded = arrayOfNulls<String?>(15)
  var count = 0
  var data = ""
  var dataLength: Int = "".length
  // The first chunk's length comes from this initial value, not from the data; every later length
  // is read from the character just before its chunk.
  var chunkLength = '\b'
  var position = -1
  chunks@while (true) {
    var key = 26
    // Skips past the length character. With length 8 and position -1, the first chunk is data[0
    // until 8], position is then moved to 8, the next length is read at data[8], and the next
    // chunk starts at 9.
    position++
    var chunk = data.substring(position, position + chunkLength.code)
    // -1 marks chunks of the first source; 0 marks chunks of the second source, whose exhaustion
    // ends the method.
    var mode = -1
    while (true) {
      val chars = chunk.toCharArray()
      val size = chars.size
      var index = 0
      // The flag makes the loop run a bounds check before each character. A one-character chunk
      // skips the first check and is decoded directly.
      var checkDone: Boolean = size > 1
      while (true) {
        if (checkDone) {
          if (size <= index) {
            break
          }
          checkDone = false
          continue
        }
        val current = chars[index]
        val mask: Int
        // The mask repeats every seven characters, with index 6 falling to the same value as index
        // 0, and is combined with the per-source key.
        when (index % 7) {
          0 -> mask = 122
          1 -> mask = 10
          2 -> mask = 67
          3 -> mask = 119
          4 -> mask = 126
          5 -> mask = 103
          else -> mask = 122
        }
        chars[index] = (current.code xor (key xor mask)).toChar()
        index++
        if (key != 0) {
          checkDone = true
        }
      }
      // Interned so equal decoded strings share one instance.
      val value: String = String(chars).intern()
      // Both branches store the value and advance past the chunk. They differ only in what happens
      // when the current source runs out.
      when (mode) {
        0 -> {
          decoded[count++] = value
          position += chunkLength.code
          if (position < dataLength) {
            chunkLength = data[position]
          } else {
            return decoded
          }
        }

        else -> {
          decoded[count++] = value
          position += chunkLength.code
          if (position < dataLength) {
            chunkLength = data[position]
            // Restarts the outer loop, which resets the key to 26 and the mode to -1 for the next
            // chunk of the same source.
            continue@chunks
          }
          // Switches to the second source with a first chunk length of 5. Control then falls
          // through to set key 66 and mode 0.
          data = ""
          dataLength = "".length
          chunkLength = '\u0005'
          position = -1
        }
      }
      key = 66
      position++
      chunk = data.substring(position, position + chunkLength.code)
      mode = 0
    }
  }
}

private fun decodeString(slotBits: Int, seedBits: Int, key: Int): String {
  // The xor with the constant must yield 0..14, or the array lookups fail.
  val slot = (slotBits xor key xor 0x1418) and 0xffff
  // After the first decode of a slot, later calls return the cached string and ignore seedBits.
  if (internedStrings[slot] == null) {
    val cs = strings[slot]!!.toCharArray()
    // The low byte of the first character selects a starting offset from the table below. Codes
    // outside 0..254 use 197.
    val offset = when ((cs[0].code and 0xff)) {
      0 -> 81
      1 -> 140
      2 -> 55
      3 -> 189
      4 -> 230
      5 -> 83
      6 -> 174
      7 -> 176
      8 -> 211
      9 -> 105
      10 -> 168
      11 -> 166
      12 -> 254
      13 -> 164
      14 -> 199
      15 -> 134
      16 -> 49
      17 -> 40
      18 -> 45
      19 -> 52
      20 -> 70
      21 -> 92
      22 -> 194
      23 -> 53
      24 -> 241
      25 -> 244
      26 -> 48
      27 -> 95
      28 -> 179
      29 -> 247
      30 -> 231
      31 -> 136
      32 -> 56
      33 -> 132
      34 -> 15
      35 -> 232
      36 -> 116
      37 -> 26
      38 -> 120
      39 -> 82
      40 -> 58
      41 -> 103
      42 -> 60
      43 -> 228
      44 -> 99
      45 -> 127
      46 -> 41
      47 -> 17
      48 -> 227
      49 -> 187
      50 -> 143
      51 -> 3
      52 -> 122
      53 -> 167
      54 -> 118
      55 -> 203
      56 -> 160
      57 -> 64
      58 -> 192
      59 -> 195
      60 -> 32
      61 -> 196
      62 -> 201
      63 -> 12
      64 -> 66
      65 -> 246
      66 -> 97
      67 -> 145
      68 -> 165
      69 -> 110
      70 -> 54
      71 -> 156
      72 -> 21
      73 -> 80
      74 -> 96
      75 -> 104
      76 -> 33
      77 -> 115
      78 -> 34
      79 -> 91
      80 -> 65
      81 -> 13
      82 -> 106
      83 -> 85
      84 -> 68
      85 -> 169
      86 -> 84
      87 -> 149
      88 -> 172
      89 -> 57
      90 -> 180
      91 -> 184
      92 -> 1
      93 -> 111
      94 -> 43
      95 -> 131
      96 -> 158
      97 -> 5
      98 -> 205
      99 -> 255
      100 -> 202
      101 -> 226
      102 -> 133
      103 -> 79
      104 -> 121
      105 -> 152
      106 -> 185
      107 -> 216
      108 -> 29
      109 -> 207
      110 -> 193
      111 -> 242
      112 -> 217
      113 -> 200
      114 -> 253
      115 -> 141
      116 -> 139
      117 -> 182
      118 -> 178
      119 -> 59
      120 -> 144
      121 -> 94
      122 -> 27
      123 -> 150
      124 -> 181
      125 -> 240
      126 -> 186
      127 -> 108
      128 -> 31
      129 -> 238
      130 -> 170
      131 -> 75
      132 -> 223
      133 -> 249
      134 -> 25
      135 -> 130
      136 -> 123
      137 -> 124
      138 -> 102
      139 -> 173
      140 -> 89
      141 -> 20
      142 -> 38
      143 -> 213
      144 -> 7
      145 -> 51
      146 -> 67
      147 -> 113
      148 -> 162
      149 -> 243
      150 -> 239
      151 -> 24
      152 -> 78
      153 -> 46
      154 -> 222
      155 -> 148
      156 -> 250
      157 -> 190
      158 -> 125
      159 -> 63
      160 -> 142
      161 -> 177
      162 -> 42
      163 -> 16
      164 -> 248
      165 -> 6
      166 -> 155
      167 -> 151
      168 -> 72
      169 -> 119
      170 -> 251
      171 -> 35
      172 -> 157
      173 -> 163
      174 -> 19
      175 -> 183
      176 -> 208
      177 -> 69
      178 -> 135
      179 -> 9
      180 -> 128
      181 -> 109
      182 -> 188
      183 -> 107
      184 -> 214
      185 -> 22
      186 -> 225
      187 -> 61
      188 -> 30
      189 -> 71
      190 -> 74
      191 -> 218
      192 -> 198
      193 -> 112
      194 -> 86
      195 -> 47
      196 -> 161
      197 -> 44
      198 -> 229
      199 -> 129
      200 -> 237
      201 -> 206
      202 -> 62
      203 -> 215
      204 -> 146
      205 -> 154
      206 -> 117
      207 -> 175
      208 -> 245
      209 -> 28
      210 -> 212
      211 -> 114
      212 -> 234
      213 -> 100
      214 -> 11
      215 -> 236
      216 -> 204
      217 -> 23
      218 -> 73
      219 -> 101
      220 -> 93
      221 -> 126
      222 -> 8
      223 -> 14
      224 -> 209
      225 -> 39
      226 -> 18
      227 -> 221
      228 -> 76
      229 -> 138
      230 -> 224
      231 -> 36
      232 -> 159
      233 -> 77
      234 -> 191
      235 -> 98
      236 -> 10
      237 -> 0
      238 -> 219
      239 -> 235
      240 -> 87
      241 -> 4
      242 -> 220
      243 -> 171
      244 -> 233
      245 -> 50
      246 -> 252
      247 -> 153
      248 -> 137
      249 -> 147
      250 -> 2
      251 -> 88
      252 -> 210
      253 -> 37
      254 -> 90
      else -> 197
    }
    // Even and odd positions each use their own rolling key
    var evenKey = ((seedBits xor key) and 0xff) - offset
    // Takes the low byte of seedBits xor key minus the offset, wrapped into 0..255. For example, a
    // low byte of 10 and an offset of 81 give 10 - 81 = -71, then 185.
    if (evenKey < 0) evenKey += 256
    // Same as the even key, but using bits 8..15 of seedBits xor key.
    var oddKey = (((seedBits xor key) and 0xffff) ushr 8) - offset
    if (oddKey < 0) oddKey += 256
    val n = cs.size
    // Position 0 is decoded too, even though its raw value already chose the offset.
    for (position in 0 until n) {
      val c = cs[position]
      if (position % 2 == 0) {
        cs[position] = (c.code xor evenKey).toChar()
        // Rotates the 8-bit key right by 3 and xors in the just-decoded character, so each key
        // depends on all earlier characters at the same parity.
        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor cs[position].code) and 0xff
      } else {
        cs[position] = (c.code xor oddKey).toChar()
        oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor cs[position].code) and 0xff
      }
    }
    internedStrings[slot] = String(cs).intern()
  }
  return internedStrings[slot]!!
}

/**
 * Creates a text box with the given update trigger. It then clears the validation icon, subscribes
 * to revalidate for the lifetime, empties the completion items, and applies default caret,
 * read-only, font and camel-humps settings.
 */
fun textBox(lifetime: Lifetime,
            isReadonly: Boolean = false,
            id: String = "",
            trigger: UpdateSourceTrigger = UpdateSourceTrigger.TextChanged) =
  BeTextBox(BeTextBoxSettings(trigger)).also {
    it.beInit(id)

    it.validationResult.set(ValidationResult().apply { icon.value = null })
    it.handledByParent.value = false

    it.revalidate.advise(lifetime, BeDslEditableTextTextBoxIgnoreRevalidate)
    it.completionItems.set(ArrayList())

    it.settings.caret.value = 0
    // Caret 0 with a selection as long as the current text selects the whole text. The bound
    // overload recomputes this after binding because binding changes the text.
    it.settings.selectionLength.value = it.text.value.length
    it.settings.readonly.value = isReadonly
    it.settings.textSettings.fontStyle.set(BeFontStyle.DEFAULT)
    it.settings.textSettings.fontSize.set(BeFontSize.DEFAULT)
    it.settings.useCamelHumps.value = false
  }

/**
 * Unlike textBox, font settings are applied before beInit. The property is bound last, after the
 * control is fully configured.
 */
fun textBoxExpandable(property: IProperty<String>,
                      lifetime: Lifetime,
                      id: String = ""): BeExpandableTextBox =
  BeExpandableTextBox().also {
    it.settings.fontStyle.set(BeFontStyle.DEFAULT)
    it.settings.fontSize.set(BeFontSize.DEFAULT)

    it.beInit(id)
    it.validationResult.set(ValidationResult().apply { icon.value = null })
    it.handledByParent.value = false
    it.revalidate.advise(lifetime, BeDslEditableTextTextBoxExpandableIgnoreRevalidate)

    property.bind(lifetime, it.text)
  }

fun textBox(property: IProperty<String>,
            lifetime: Lifetime,
            isReadonly: Boolean = false,
            id: String = "",
            trigger: UpdateSourceTrigger = UpdateSourceTrigger.TextChanged) =
  textBox(lifetime, isReadonly, id, trigger).also { beTextBox ->
    property.bind(lifetime, beTextBox.text)
    // Recomputed because the text now holds the bound property's value, not the initial one.
    beTextBox.settings.selectionLength.value = beTextBox.text.value.length
  }

/**
 * Switches the font style to monospace and returns the same box for chaining.
 */
fun BeTextBox.withMonospaceFont() = this.apply {
  settings.textSettings.fontStyle.set(BeFontStyle.MONOSPACE)
}

/**
 * Sets the placeholder in place and returns the receiver.
 */
fun BeControlWithEditableText.withPlaceholder(placeholder: String): BeControlWithEditableText =
  apply { this.placeholder.set(placeholder) }

/**
 * Marks the box read-only after creation, equivalent to passing isReadonly = true.
 */
fun BeTextBox.withReadOnly(): BeTextBox = this.apply { this.settings.readonly.set(true) }

/**
 * The default bounds span the whole Int range, so the spinner is effectively unbounded.
 */
fun spinner(min: Int = Int.MIN_VALUE, max: Int = Int.MAX_VALUE, id: String = "") =
  BeSpinner(min, max).also {
    it.beInit(id)
  }

/**
 * Builds the spinner first, then binds the property to its value for the lifetime.
 */
fun spinner(property: IProperty<Int>,
            lifetime: Lifetime,
            min: Int = Int.MIN_VALUE,
            max: Int = Int.MAX_VALUE,
            id: String = "") =
  spinner(min, max, id).also {
    property.bind(lifetime, it.value)
  }

/**
 * A bound text box with two right-hand action buttons: a path-selection button and a button with
 * the reset-value behavior.
 */
fun pathSelector(property: IProperty<String>,
                 lifetime: Lifetime,
                 id: String = "",
                 trigger: UpdateSourceTrigger = UpdateSourceTrigger.TextChanged): BeControl =
  textBox(property, lifetime, id = id, trigger = trigger).also {
    // Both buttons share the control's lifetime. Their labels come from two different slots of the
    // decoded table, converted to labels with getBeLabel.
    it.rightActions.set(ContainerUtil.immutableList(
      pathSelectionButton(decodeString(-1479324963, -1479332224, 87718932733641L.toInt()).getBeLabel(), lifetime),
      predefinedBehaviorButton(
        decodeString(-1479324964, -1479325309, 87718932733641L.toInt()).getBeLabel(),
        lifetime,
        BeCommonBehavior.RESET_VALUE,
        actionHandler = BeDslEditableTextPathSelectorClosure1x1
      )))
  }
