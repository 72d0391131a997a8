package com.jp.gui;

/**
 * Defaults of the library's dialogs.
 */
public class Defaults {

	/** The font of headings. */
	public static final String DEFAULT_FONT_NAME_HEAVY = "SansSerif";
}
