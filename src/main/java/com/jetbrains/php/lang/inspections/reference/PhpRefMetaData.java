package com.jetbrains.php.lang.inspections.reference;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for meta information of any PHP ref object.
 */
public interface PhpRefMetaData
{
	/**
	 * Must not return null; the default apply returns it directly.
	 */
	@NotNull
	PhpRefMetaData getDefaultMeta();

	@NotNull
	default PhpRefMetaData apply(PhpRefMetaData metaData)
	{
		var defaultMeta = getDefaultMeta();
		return defaultMeta;
	}
}
