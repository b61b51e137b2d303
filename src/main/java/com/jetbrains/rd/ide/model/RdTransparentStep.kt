package com.jetbrains.rd.ide.model

/**
 * Marks a patch step that is transparent: it changes the editor or the UI without being a step of
 * its own for the user.
 */
interface RdTransparentStep
