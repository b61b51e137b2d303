@file:JvmName("BeDslLabelKt")
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeLabel

/** A label control showing [text] on one line. */
fun label(text: String): BeLabel = BeLabel(false).also { it.text.set(text) }
