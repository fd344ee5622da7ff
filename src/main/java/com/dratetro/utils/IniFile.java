/*
 * Reads the whole file once in the constructor into a map, so later changes to the file are not
 * seen. Section headers are skipped, not tracked, so a key repeated anywhere in the file keeps its
 * last value.
 */
package com.dratetro.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

/**
 * Reads a settings file of <code>key=value</code> lines. Blank lines and lines starting with
 * <code>;</code>, <code>#</code> or <code>[</code> are skipped; key and value are trimmed.
 */
public class IniFile
{
	private HashMap<String, String> iValues = new HashMap<String, String>();

	public IniFile(String fileName) throws IOException
	{
		// A missing or unreadable file, or bytes that are not valid UTF-8, throws from the
		// constructor.
		for (String line : Files.readAllLines(Paths.get(fileName), StandardCharsets.UTF_8))
		{
			line = line.trim();
			int eq = line.indexOf('=');
			// eq is found in the trimmed line and splits at the first '=', so "key = a=b" gives
			// key "key" and value "a=b". A line without '=' is skipped.
			if (line.isEmpty() || line.startsWith(";") || line.startsWith("#") || line.startsWith("[") || eq < 0)
				continue;
			iValues.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
	}

	/** The value of the key, or null when the file does not have it. */
	public String GetValue(String key)
	{
		return iValues.get(key);
	}
}
