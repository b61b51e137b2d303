/*
 * Lists the common behaviours a control can be tagged with, from table and tree actions to dialog
 * buttons and icon kinds, plus NONE.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class BeCommonBehavior {
    /**
     * Wire values follow declaration order, so reordering or inserting constants changes what
     * existing values decode to.
     */
    TABLE_ADD,
    TABLE_DELETE,
    TABLE_MOVE_UP,
    TABLE_MOVE_DOWN,
    TABLE_EDIT,
    TABLE_DUPLICATE,
    TREE_EXPAND_ALL,
    TREE_COLLAPSE_ALL,
    SHOW_IN_TOOLWINDOW,
    DIALOG_ACCEPT_BUTTON,
    DIALOG_CANCEL_BUTTON,
    DIALOG_HELP,
    OPEN_FILE_DIALOG,
    RESET_VALUE,
    SEARCH_BUTTON,
    WARNING,
    ERROR,
    FILTER,
    SEARCH,
    DOWN,
    UP,
    LEFT,
    RIGHT,
    INFO,
    CLOSE,
    GEAR,
    NONE,
    QUESTION;
    companion object {
        // serialized by ordinal
        val marshaller = FrameworkMarshallers.enum<BeCommonBehavior>()
    }
}
