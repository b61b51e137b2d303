/*
 * Settings for introducing a field, which add access level, static and embed flags, and where the
 * field gets initialized to the base settings.
 */
package com.jetbrains.php.refactoring.introduce.introduceField;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseSettings;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

public interface PhpIntroduceFieldSettings extends PhpIntroduceBaseSettings
{
	PhpModifier.Access getAccess();

	InitPlace getInitPlace();

	boolean isStatic();

	boolean isEmbedVariable();

	enum InitPlace
	{
		CURRENT_METHOD,
		FIELD_DECLARATION,
		CONSTRUCTOR,
		SET_UP;

		@Nullable
		public static InitPlace fromString(@Nullable final String value)
		{
			// Matches the exact, case-sensitive enum name, so null or unknown text gives null
			// rather than an exception.
			return value != null ? StreamEx.of(InitPlace.values()).findFirst(v -> StringUtil.equals(v.toString(), value)).orElse(null) : null;
		}
	}
}
