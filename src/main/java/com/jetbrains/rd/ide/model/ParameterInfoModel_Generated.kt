/*
 * Gives a TextControlModel lazy access to one shared ParameterInfoModel extension.
 */
package com.jetbrains.rd.ide.model

val TextControlModel.parameterInfoModel: ParameterInfoModel get() = getOrCreateExtension("parameterInfoModel", ParameterInfoModel::class) { ParameterInfoModel() }
