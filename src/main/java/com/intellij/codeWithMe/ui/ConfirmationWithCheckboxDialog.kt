/*
 * Shows a message dialog with a checkbox under the message and one button per option, where the
 * last button is disabled and follows the checkbox's state. Ticking the box updates myChecked and
 * repaints. When the dialog closes, getExitCode either passes the base exit code and the checkbox
 * to myExitFunc, or maps the result to OK only when the box is ticked and the base code is 0.
 * Layout constraints and one action property key come from a companion string table that
 * decryptString decodes on first use and caches per slot.
 */
package com.intellij.codeWithMe.ui

import com.intellij.openapi.ui.messages.MessageDialog
import com.intellij.util.PairFunction
import com.intellij.util.ui.UIUtil
import java.awt.event.ActionEvent
import java.awt.event.ItemEvent
import java.awt.event.ItemListener
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.Icon
import javax.swing.JCheckBox
import javax.swing.JComponent

class ConfirmationWithCheckboxDialog(
  message: String?,
  title: String?,
  options: Array<String>,
  private val myCheckboxText: String?,
  private var myChecked: Boolean,
  defaultOptionIndexed: Int,
  focusedOptionIndex: Int,
  icon: Icon?,
  private val myExitFunc: PairFunction<in Int, in JCheckBox, Int>?
) : MessageDialog() {
  companion object {
    /**
     * Indexed by the low byte of an entry's first char; the value is subtracted from both starting
     * keys in decryptString.
     */
    private val SHIFT_TABLE = intArrayOf(
      107, 53, 15, 198, 215, 194, 150, 48, 226, 245,
      17, 9, 227, 25, 252, 21, 34, 137, 23, 91,
      112, 225, 75, 98, 117, 238, 13, 174, 208, 182,
      49, 125, 134, 139, 122, 35, 62, 16, 201, 40,
      86, 209, 108, 164, 18, 223, 90, 111, 65, 185,
      233, 213, 177, 88, 203, 246, 165, 22, 45, 93,
      229, 187, 162, 100, 76, 169, 204, 160, 255, 254,
      244, 115, 145, 109, 84, 132, 37, 66, 138, 221,
      46, 183, 97, 207, 157, 156, 133, 193, 27, 73,
      5, 196, 239, 8, 202, 171, 147, 135, 113, 126,
      24, 206, 242, 230, 83, 148, 41, 79, 81, 189,
      110, 55, 212, 20, 28, 184, 4, 158, 67, 167,
      74, 96, 64, 236, 119, 124, 214, 38, 123, 6,
      154, 80, 52, 192, 39, 120, 36, 11, 103, 58,
      175, 149, 161, 222, 243, 250, 128, 12, 142, 31,
      217, 146, 131, 71, 190, 205, 219, 14, 140, 19,
      224, 173, 47, 61, 152, 7, 121, 50, 155, 10,
      68, 136, 176, 3, 42, 253, 59, 29, 129, 92,
      54, 211, 72, 106, 168, 180, 26, 141, 159, 210,
      116, 188, 127, 153, 241, 143, 2, 216, 151, 99,
      82, 114, 178, 63, 70, 200, 33, 43, 105, 166,
      181, 95, 89, 251, 51, 247, 235, 57, 248, 94,
      102, 237, 101, 231, 249, 186, 197, 218, 144, 179,
      0, 77, 170, 60, 78, 44, 85, 199, 118, 172,
      130, 32, 30, 69, 220, 56, 104, 234, 240, 191,
      1, 232, 195, 87, 228, 163
    )

    /**
     * Raw entries; decryptedStrings is a parallel cache of the same size, filled on demand.
     */
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    // Unpacks the string table: each chunk is preceded by its length and masked with a rolling key
    init {
      val strings = arrayOfNulls<String>(9)
      var count = 0
      var packed = ""
      var chunkLength = '\u0011'.code
      var position = -1
      var key = 45
      var lastPart = false
      while (true) {
        position++
        val chars = packed.substring(position, position + chunkLength).toCharArray()
        for (j in chars.indices) {
          // The mask cycles through seven values by position and is xored with the chunk key, so
          // equal char codes come out differently at different offsets.
          val mask = when (j % 7) {
            0 -> 77
            1 -> 80
            2 -> 34
            3 -> 64
            4 -> 75
            5 -> 91
            else -> 108
          }
          chars[j] = (chars[j].code xor (key xor mask)).toChar()
        }
        strings[count++] = String(chars).intern()
        position += chunkLength
        if (position < packed.length) {
          chunkLength = packed[position].code
          continue
        }
        // After the first packed string is used up, the loop restarts once on a second one with
        // its own first length and key, and lastPart ends it after that.
        if (lastPart) {
          break
        }
        packed = ""
        chunkLength = 'm'.code
        position = -1
        key = 99
        lastPart = true
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(9)
    }

    // Decodes a table entry on first use and caches it
    private fun decryptString(index: Int, seed: Int, key: Int): String {
      // Index, key and a constant are xored and kept to 16 bits; the result must fall in 0..8 or
      // the array access throws.
      val slot = (index xor key xor 0x3178) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        val shift = SHIFT_TABLE[chars[0].code and 0xff]
        val mixed = seed xor key
        // Subtraction wraps into 0..255, e.g. a low byte of 10 with shift 107 gives -97, then 159.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // Each key is rotated right by three bits within a byte and mixed with the char just
            // decoded, so every char depends on the earlier ones of the same parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        // Cached and interned, so later calls for this slot skip decoding.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }

  private var myCheckBox: JCheckBox? = null

  init {
    // Hands the constructor arguments to the base dialog's setup; helpId is inherited from the
    // base class.
    super._init(title, message, options, defaultOptionIndexed, focusedOptionIndex, icon, null, helpId)
  }

  override fun createNorthPanel(): JComponent {
    // toInt keeps only the low 32 bits of the literal.
    val stringKey = 106248123806412L.toInt()
    val iconPanel = createIconPanel()
    val messagePanel = createMessagePanel()
    // The checkbox is placed inside the message panel, which is in turn placed inside the icon
    // panel, using constraints from the string table.
    messagePanel.add(createCheckComponent(), decryptString(-777174090, 777183373, stringKey))
    iconPanel.add(messagePanel, decryptString(-777174089, -777168662, stringKey))
    return iconPanel
  }

  private fun createCheckComponent(): JComponent {
    val checkbox = JCheckBox(myCheckboxText)
    checkbox.addItemListener(
      object : ItemListener {
        override fun itemStateChanged(event: ItemEvent) {
          // Keeps myChecked in step with the box so the value survives a rebuild of this
          // component.
          myChecked = checkbox.isSelected
          repaint()
        }
      })
    checkbox.isSelected = myChecked
    // Stored for getExitCode, focus handling and the listener that createActions attaches.
    myCheckBox = checkbox
    return checkbox
  }

  override fun getExitCode(): Int {
    val myExitCode = super.getExitCode()
    return if (myExitFunc != null) {
      // myCheckBox is null if the north panel was never built, and is passed as such.
      myExitFunc.`fun`(myExitCode, myCheckBox)
    } else {
      val checked = myCheckBox?.isSelected == true
      val success = myExitCode == 0
      // Unticked always cancels; ticked with code 0 gives OK, and ticked with any other code
      // cancels.
      when {
        !checked -> CANCEL_EXIT_CODE
        success -> OK_EXIT_CODE
        else -> CANCEL_EXIT_CODE
      }
    }
  }

  override fun getPreferredFocusedComponent(): JComponent? {
    // With no default option (-1), focus goes to the checkbox instead.
    return if (myDefaultOptionIndex != -1) super.getPreferredFocusedComponent() else myCheckBox
  }

  override fun createCenterPanel(): JComponent? {
    // All content sits in the north panel, so no center panel is needed.
    return null
  }

  override fun createActions(): Array<Action> {
    val stringKey = 78246716984732L.toInt()
    val actions = arrayOfNulls<Action>(myOptions.size)
    for (i in myOptions.indices) {
      val option = myOptions[i]
      // The title has its mnemonic ampersand handled, while NAME keeps the raw option text.
      val optionAction = object : AbstractAction(UIUtil.replaceMnemonicAmpersand(option)) {
        init {
          @Suppress("HardCodedStringLiteral")
          putValue(Action.NAME, option)
        }

        override fun actionPerformed(e: ActionEvent) {
          // Closes with the option's index as the exit code, which getExitCode then maps.
          close(i)
        }
      }
      // Only the last option is gated: it starts disabled and is enabled whenever the checkbox is
      // selected.
      if (i == myOptions.size - 1) {
        optionAction.putValue(decryptString(1002798306, 1002795376, stringKey), java.lang.Boolean.TRUE)
        optionAction.isEnabled = false
        // If myCheckBox is still null here, no listener is added and this action stays disabled.
        myCheckBox?.addItemListener(object : ItemListener {
          override fun itemStateChanged(e: ItemEvent?) {
            myCheckBox?.let { optionAction.isEnabled = it.isSelected }
          }
        })
      }
      actions[i] = optionAction
      UIUtil.assignMnemonic(option, optionAction)
    }
    // Every slot was filled in the loop, so the filter drops nothing and only converts the type.
    return actions.filterNotNull().toTypedArray()
  }
}
