/*
 * Three arrow directions, serialized through the framework's generic enum marshaller.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class ArrowOrientation {
    RIGHT,
    LEFT,
    BOTH;
    
    companion object {
        val marshaller = FrameworkMarshallers.enum<ArrowOrientation>()
    }
}
