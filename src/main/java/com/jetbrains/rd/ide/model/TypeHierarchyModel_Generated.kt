/*
 * Gives a Solution a TypeHierarchyModel extension, fetched or created under the key
 * typeHierarchyModel.
 */
package com.jetbrains.rd.ide.model

val Solution.typeHierarchyModel: TypeHierarchyModel get() = getOrCreateExtension("typeHierarchyModel", ::TypeHierarchyModel)
