/*
 * getString returns its key unchanged, and formatMessage passes that pattern to MessageFormat. A
 * single quote is MessageFormat's quoting character, so it must be doubled to appear in the
 * output.
 */
package com.dratetro.workgroup.common.localization;

import java.text.MessageFormat;

/**
 * User interface texts. The keys are the English texts, and only English is shipped, so a key is
 * its own text.
 */
public class LocalizationHelper
{
	public static String getString(String key)
	{
		return key;
	}

	/**
	 * The text of pattern, with its {0}, {1}... filled with args as MessageFormat does.
	 */
	public static String formatMessage(String pattern, Object... args)
	{
		return MessageFormat.format(getString(pattern), args);
	}
}
