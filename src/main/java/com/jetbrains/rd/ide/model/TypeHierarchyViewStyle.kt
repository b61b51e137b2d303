/*
 * Lists five type hierarchy view styles and provides the marshaller for them that
 * TypeHierarchyModel registers with its serializers.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class TypeHierarchyViewStyle {
    Hierarchy, 
    SubTypes, 
    SuperTypes, 
    Implementation, 
    InterfaceLeaves;
    
    companion object {
        val marshaller: UniversalMarshaller<TypeHierarchyViewStyle> = FrameworkMarshallers.enum<TypeHierarchyViewStyle>()
    }
}
