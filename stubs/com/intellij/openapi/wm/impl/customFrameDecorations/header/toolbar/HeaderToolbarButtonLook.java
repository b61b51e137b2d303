// Stand-in for the IDE platform's HeaderToolbarButtonLook: the look of buttons in the window header toolbar.
package com.intellij.openapi.wm.impl.customFrameDecorations.header.toolbar;

import com.intellij.openapi.actionSystem.ex.ActionButtonLook;

public class HeaderToolbarButtonLook extends ActionButtonLook {
}
