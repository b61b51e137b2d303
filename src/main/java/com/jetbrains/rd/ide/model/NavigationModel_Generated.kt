package com.jetbrains.rd.ide.model

//---------------- model property delegates ----------------

val Solution.navigationModel get() = getOrCreateExtension("navigationModel", ::NavigationModel)
