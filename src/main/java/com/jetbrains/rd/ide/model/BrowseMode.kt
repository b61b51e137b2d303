package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

/**
 * Adding or reordering constants changes ordinals and breaks compatibility with the other side.
 */
enum  class BrowseMode {
	None, 
	Declaration, 
	TypeDeclaration, 
	Implementation;
	
	companion object {
		// Serialized by ordinal; reading rejects ordinals outside the declared values
		val marshaller : UniversalMarshaller<BrowseMode> = FrameworkMarshallers.enum()
	}
}
