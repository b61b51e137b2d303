/*
 * AltEnterModel is a protocol extension holding two reactive properties: the current popup menu
 * model, which may be null, and an optional Boolean flag for popup requests. The public no-arg
 * constructor builds both properties with their serializers. The private constructor takes
 * ready-made properties, which lets deepClone pass copies through the same init block.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.popups.IRdPopupMenuModel
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter

class AltEnterModel private constructor(
	private val _altEnterPopup: RdProperty<IRdPopupMenuModel?>,
	private val _altEnterPopupRequested: RdOptionalProperty<Boolean>
) : RdExtBase() {
	//companion
	
	companion object : ISerializersOwner {
		override fun registerSerializersCore(serializers: ISerializers)  {
		}
		
		
		const val serializationHash = 7279528782686868584L
		
		/**
		 * The polymorphic serializer is wrapped as nullable so a null popup can be stored and
		 * sent.
		 */
		private val __IRdPopupMenuModelNullableSerializer = AbstractPolymorphic(IRdPopupMenuModel).nullable()
	}
	override val serializationHash get() = AltEnterModel.serializationHash
	override val serializersOwner: ISerializersOwner get() = AltEnterModel
	//fields
	val altEnterPopup: IProperty<IRdPopupMenuModel?> get() = _altEnterPopup
	val altEnterPopupRequested: IOptProperty<Boolean> get() = _altEnterPopupRequested
	//initializer
	init {
		// Both flags are set in init, so each instance gets them, whether built by the public
		// constructor or by deepClone.
		_altEnterPopupRequested.optimizeNested = true
		_altEnterPopupRequested.async = true
		
		// Each child is registered under a string name, so renaming one changes the key it binds
		// under.
		bindableChildren.add("altEnterPopup" to _altEnterPopup)
		bindableChildren.add("altEnterPopupRequested" to _altEnterPopupRequested)
	}
	//secondary constructor
	constructor(
	) : this(
		RdProperty<IRdPopupMenuModel?>(null, __IRdPopupMenuModelNullableSerializer),
		RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool)
	)
	
	//pretty print
	override fun print(printer: PrettyPrinter)  {
		printer.println("AltEnterModel (")
		printer.indent {
			print("altEnterPopup = "); _altEnterPopup.print(printer); println()
			print("altEnterPopupRequested = "); _altEnterPopupRequested.print(printer); println()
		}
		printer.print(")")
	}
	//deepClone
	override fun deepClone(): AltEnterModel   {
		// The copies go through the private constructor, so init sets the flags again and
		// re-registers both children on the clone.
		return AltEnterModel(
			_altEnterPopup.deepClonePolymorphic(),
			_altEnterPopupRequested.deepClonePolymorphic()
		)
	}
}
