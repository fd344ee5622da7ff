package com.dratetro.workgroup.common.localization;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localised user interface texts. The keys are the English texts: a key is looked up in the
 * resource bundle com.dratetro.workgroup.common.localization.Strings for the default locale, and
 * a key that has no translation (or no bundle at all) is shown as it is.
 */
public class LocalizationHelper
{
	private static final String BUNDLE = "com.dratetro.workgroup.common.localization.Strings";

	public static String getString(String key)
	{
		try
		{
			return ResourceBundle.getBundle(BUNDLE).getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	/**
	 * Localises pattern, then fills its {0}, {1}... with args as MessageFormat does.
	 */
	public static String formatMessage(String pattern, Object... args)
	{
		return MessageFormat.format(getString(pattern), args);
	}
}
