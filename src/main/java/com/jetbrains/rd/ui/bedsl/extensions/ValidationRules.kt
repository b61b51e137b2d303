/*
 * Keeps a control's validation result in step with a list of rules applied to a value property the
 * caller picks out of the control. The init block subscribes for the given lifetime and
 * re-validates when the value changes, when the control is re-enabled, or when rules are added or
 * removed. Disabling resets the result to passed. A missing value yields an error whose message
 * comes from a lazily decoded, cached string pool in the companion.
 */
package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeControlWithValidation
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.ide.model.uiautomation.ValidationStates.validationError
import com.jetbrains.ide.model.uiautomation.ValidationStates.validationPassed
import com.jetbrains.ide.model.uiautomation.ValidationStates.validationWarning
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ViewableList

class ValidationRules<ControlType : BeControlWithValidation, T : Any>(controlWithValidation: ControlType, getValue: (ControlType) -> IOptProperty<T>, lifetime: Lifetime) {

  /**
   * Adds and removes on this list re-run validation through the subscription made in init.
   */
  var Rules = ViewableList<IValidationRule<T>>()

  init {
    getValue(controlWithValidation).advise(lifetime) { value ->
      validate(true, value, controlWithValidation.validationResult)
    }
    controlWithValidation.enabled.advise(lifetime) {
      // Re-enabling validates the current value; an unset value reads as null and so produces the
      // error result.
      if (it) validate(true, getValue(controlWithValidation).valueOrNull, controlWithValidation.validationResult)
      else controlWithValidation.validationResult.set(ValidationResult(validationPassed, ""))
    }
    Rules.adviseAddRemove(lifetime) { _, _, _ -> validate(true, getValue(controlWithValidation).valueOrNull, controlWithValidation.validationResult) }
  }

  private fun validate(canBeGuarded: Boolean, textValue: T?, textBoxValidationResult: IOptProperty<ValidationResult>) {
    // Without a value no rule is consulted; the result is an error with a message taken from the
    // pool.
    if (textValue == null) {
      textBoxValidationResult.set(ValidationResult(validationError, decodeString(-1938191504, -1938188168, 30388831783427.toInt())))
      return
    }
    var result = ValidationResult(validationPassed, "")
    // Keeps the first non-passed result, upgraded only by a later error: rules giving warning A,
    // error B, error C end as error B.
    for (rule in Rules) {
      // Guarded rules are skipped only when canBeGuarded is false; every call in init passes true.
      if (!canBeGuarded && rule.shouldBeGuarded) continue
      // Rules returning no message contribute nothing and leave the running result unchanged.
      val r = validationResult(textValue, rule) ?: continue
      when (result.state) {
        validationPassed -> result = r
        validationWarning -> if (r.state == validationError) result = r
        else -> {}
      }
    }
    textBoxValidationResult.set(result)
  }

  /**
   * Wraps a rule's message with that rule's own state; a null message means the rule has nothing
   * to report.
   */
  private fun validationResult(text: T, validationRule: IValidationRule<T>): ValidationResult? {
    var result: ValidationResult? = null
    val s = validationRule.validate(text)
    if (s != null) {
      result = ValidationResult(validationRule.state, s)
    }
    return result
  }

  companion object {
    private val POOL_KEYS = intArrayOf(120, 82, 50, 119, 109, 114, 118)

    // Each packed segment holds length-prefixed chunks (the first length is given); chunk characters are xor-masked per segment
    private val encodedStrings = arrayOfNulls<String>(5).also { strings ->
      var count = 0
      for ((packed, firstLength, segmentKey) in listOf(Triple("", 7, 113), Triple("", 8, 13))) {
        var length = firstLength
        var pos = -1
        while (true) {
          pos++
          val chars = packed.substring(pos, pos + length).toCharArray()
          for (j in chars.indices) {
            chars[j] = (chars[j].code xor (segmentKey xor POOL_KEYS[j % 7])).toChar()
          }
          strings[count++] = String(chars).intern()
          pos += length
          if (pos >= packed.length) break
          // The character after each chunk gives the next chunk's length, so chunks follow one
          // another back to back.
          length = packed[pos].code
        }
      }
    }
    private val decodedStrings = arrayOfNulls<String>(5)
    private val DECODE_TABLE = intArrayOf(247, 153, 91, 117, 40, 99, 195, 14, 15, 137, 110, 222, 217, 155, 216, 113, 171, 128, 8, 213, 75, 148, 60, 58, 132, 126, 20, 50, 150, 105, 235, 127, 177, 239, 2, 25, 55, 204, 125, 72, 106, 135, 164, 49, 156, 27, 189, 181, 160, 96, 43, 142, 44, 98, 186, 112, 64, 18, 16, 232, 209, 90, 178, 219, 175, 225, 65, 74, 61, 120, 194, 228, 57, 170, 37, 161, 31, 139, 10, 77, 174, 101, 66, 46, 179, 143, 83, 93, 231, 149, 118, 124, 141, 233, 218, 109, 79, 144, 94, 42, 29, 147, 107, 159, 243, 187, 114, 51, 224, 88, 227, 73, 145, 246, 84, 134, 180, 206, 28, 196, 191, 1, 157, 21, 78, 245, 244, 54, 48, 163, 151, 201, 190, 35, 182, 254, 32, 136, 242, 63, 253, 36, 133, 131, 24, 68, 119, 241, 38, 23, 223, 240, 173, 202, 123, 226, 5, 97, 167, 169, 185, 103, 197, 208, 162, 92, 45, 203, 89, 30, 250, 115, 53, 56, 82, 86, 176, 81, 33, 6, 59, 108, 87, 229, 70, 183, 69, 188, 100, 252, 0, 146, 212, 249, 76, 152, 34, 122, 3, 26, 102, 111, 71, 236, 22, 67, 214, 62, 237, 158, 210, 172, 130, 255, 47, 13, 251, 211, 11, 140, 192, 4, 221, 230, 85, 184, 220, 95, 17, 104, 129, 200, 205, 121, 80, 234, 19, 9, 215, 39, 154, 165, 193, 168, 199, 41, 138, 198, 207, 7, 248, 238, 12, 52, 166, 116)

    // Decodes an entry of the encoded string pool on first use and caches it
    private fun decodeString(indexKey: Int, maskKey: Int, siteKey: Int): String {
      // The index must fall within 0..4, the size of both pools.
      val index = indexKey xor siteKey xor 0xffff8172.toInt() and 0xFFFF
      // Decoding happens once per index; later calls return the cached string.
      if (decodedStrings[index] == null) {
        val encStr = encodedStrings[index]!!.toCharArray()
        val mask = DECODE_TABLE[encStr[0].code and 0xFF]
        // Even positions start from the low byte of maskKey xor siteKey minus mask; odd positions
        // start from the second byte.
        var magic1 = (maskKey xor siteKey and 0xFF) - mask and 0xFF
        var magic2 = (maskKey xor siteKey and 0xFFFF).ushr(8) - mask and 0xFF
        for (j in encStr.indices) {
          val ch = encStr[j]
          if (j % 2 == 0) {
            encStr[j] = (ch.code xor magic1).toChar()
            // Each key is rotated right by three bits within a byte and mixed with the
            // just-decoded character, so every character depends on earlier ones at the same
            // parity.
            magic1 = (magic1.ushr(3) or (magic1 shl 5)) xor encStr[j].code and 0xFF
          }
          else {
            encStr[j] = (ch.code xor magic2).toChar()
            magic2 = (magic2.ushr(3) or (magic2 shl 5)) xor encStr[j].code and 0xFF
          }
        }
        decodedStrings[index] = String(encStr).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
