/*
 * Declares the five policy kinds that FileEditorProviderModel carries, and a marshaller built by
 * FrameworkMarshallers.enum for this type.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class FileEditorPolicyKind {
    PLACE_BEFORE_DEFAULT_EDITOR,
    NONE,
    HIDE_DEFAULT_EDITOR,
    HIDE_OTHER_EDITORS,
    PLACE_AFTER_DEFAULT_EDITOR;
    
    companion object {
        val marshaller = FrameworkMarshallers.enum<FileEditorPolicyKind>()
    }
}
