/*
 * Four anchor positions, sent through the framework's generic enum marshaller.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class AnchorModel {
	First, 
	Last, 
	Before, 
	After;
	
	companion object {
		val marshaller = FrameworkMarshallers.enum<AnchorModel>()
	}
}
