/*
 * Provides a function object that returns the BeControl it receives, unchanged.
 */
package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeControl

private object JComboBoxConverterGetNonEditableCombobox2 : (BeControl) -> BeControl? {
  private val parameterName: String = run {
    val cs = "".toCharArray()
    var i = 0
    while (i < if (cs.size > 1) cs.size else 1) cs[i] = (cs[i].code xor (0 xor ((when (i % 7) {0 -> 93; 1 -> 70; 2 -> 106; 3 -> 120; 4 -> 83; 5 -> 55; else -> 39}) xor ('m'.code)))).toChar().also { i++ }
    String(cs).intern()
  }

  /**
   * Hands back its argument as is, so the nullable return type never yields null here.
   */
  override fun invoke(it: BeControl): BeControl? {
    val activityline = 136102167882905L;

    return it
  }
}
