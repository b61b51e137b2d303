/*
 * Declares one top-level compile-time string constant for other code to reference.
 */
package com.jetbrains.rd.actions

const val TEXT_ANNOTATION_POPUP_ACTION_ID = ""
