package com.jetbrains.rd.platform.codeWithMe.ui

import javax.swing.JFrame

/** Sets up a session window; its "always on top" check box (see [CheckBoxConfigurer]) acts on [frame]. */
class FrameConfigurer(val frame: JFrame)
