/*
 * Immutable pair of a hook name and a hook type, compared by both parts so that hooks can serve as
 * set or map keys. equals and hashCode agree: two hooks are equal only when their names are equal
 * and their types are the same enum constant.
 */
package com.jetbrains.php.wordpress.hooks;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class WPHook
{

	private final WPHookName myName;
	private final WPHookType myType;

	public WPHook(@NotNull final WPHookName name, @NotNull final WPHookType type)
	{
		myName = name;
		myType = type;
	}

	public WPHookType getType()
	{
		return myType;
	}

	public WPHookName getName()
	{
		return myName;
	}

	/**
	 * Compares against a separate name and type without building a WPHook; unlike equals(Object),
	 * it compares the type with equals rather than identity.
	 */
	public boolean equals(final WPHookName name, final WPHookType type)
	{
		return myType.equals(type) && myName.equals(name);
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof WPHook))
		{
			return false;
		}

		WPHook wpHook = (WPHook) o;

		if (!myName.equals(wpHook.myName))
		{
			return false;
		}
		if (myType != wpHook.myType)
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = myName.hashCode();
		// The type is folded in by ordinal, which matches the identity comparison of the enum type
		// in equals.
		result = 31 * result + myType.ordinal();
		return result;
	}

	@Override
	public String toString()
	{
		@NonNls final StringBuilder sb = new StringBuilder("WPHook{");
		sb.append("myName='").append(myName).append('\'');
		sb.append(", myType=").append(myType);
		sb.append('}');
		return sb.toString();
	}
}
