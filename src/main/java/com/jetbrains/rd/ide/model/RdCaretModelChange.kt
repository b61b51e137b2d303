package com.jetbrains.rd.ide.model

/**
 * Marks an editor change that moves carets or selections.
 */
interface RdCaretModelChange
