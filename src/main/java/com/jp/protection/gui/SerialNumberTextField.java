package com.jp.protection.gui;

import dev.gui.JFormattedTextFieldEx;

import java.awt.Dimension;
import java.awt.Font;
import java.text.ParseException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.MaskFormatter;

/**
 * Text field control that validates input to match a serial number.
 * <p>
 * The text field does not check the syntax of the serial number itself but just ensures that the
 * input matches the serial number mask.
 */
public class SerialNumberTextField extends JFormattedTextFieldEx {

	public SerialNumberTextField() {
		super(createSerialNumberFormatter());

		setFont(new Font(strings[1], Font.PLAIN, 12));

		setFocusLostBehavior(JFormattedTextFieldEx.PERSIST);

		setColumns(strings[0].length());
	}

	public String getSerialNumber() {
		String serial = null;

		if (isEditValid()) {
			try {
				// Commit the current edit
				commitEdit();

				// Obtain the value
				serial = (String) getValue();
			}
			catch (Exception exception) {
				// Ignore the specified exception
			}
		}

		return serial;
	}

	public void setSerialNumber(String serial_) {
		setValue(serial_);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension preferred = super.getPreferredSize();

		preferred.width += 2;

		return preferred;
	}

	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * Factory method to create the formatter for the serial number text field.
	 * 
	 * @return Formatter that ensures that the value that is entered in the text field match the
	 *         mask.
	 */
	protected static SerialNumberFormatter createSerialNumberFormatter() {
		try {
			return new SerialNumberFormatter();
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Formatter class that enforces the format of a serial number.
	 */
	static class SerialNumberFormatter
		extends MaskFormatter {

		public SerialNumberFormatter()
				throws ParseException {
			super(obtainMask());
		}

		/**
		 * Creates the mask that determines valid format for the serial number.
		 * 
		 * @return Mask to which the value that is entered in the text field must conform.
		 */
		protected static String obtainMask() {
			// Obtain the mask
			StringBuffer mask_ = new StringBuffer(mask);

			// Replace each occurrence of a '#' by the 'A' char. In a MaskFormatter mask,
			// an 'A' stands for any letter or digit.

			for (int i = 0; i < mask_.length(); i++) {
				if (mask_.charAt(i) == '#')
					mask_.setCharAt(i, 'A');
			}

			return mask_.toString();
		}

		@Override
		protected DocumentFilter getDocumentFilter() {
			final DocumentFilter filter = super.getDocumentFilter();

			DocumentFilter fltr = new DocumentFilter() {

				@Override
				public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
						throws BadLocationException {
					filter.insertString(fb, offset, string != null ? string.toUpperCase() : string, attr);
				}

				@Override
				public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
					filter.remove(fb, offset, length);
				}

				@Override
				public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
						throws BadLocationException {
					filter.replace(fb, offset, length, text != null ? text.toUpperCase() : text, attrs);
				}
			};
			return fltr;
		}

		private static final String mask = decode("".toCharArray());//$NON-NLS-1$

		private static String decode(char[] c) {
			int key = 0;
			for (int index = 0; c.length > index; ++index) {
				switch (index % 5) {
				case 0:
					key = 90;
					break;
				case 1:
					key = 15;
					break;
				case 2:
					key = 85;
					break;
				case 3:
					key = 71;
					break;
				default:
					key = 85;
					break;
				}
				c[index] ^= key;
			}

			return new String(c).intern();
		}
	}

	private final static String[] strings = { decode("".toCharArray()), //$NON-NLS-1$
	decode("".toCharArray()) //$NON-NLS-1$
	};

	private static String decode(char[] c) {
		int key = 0;
		for (int index = 0; c.length > index; ++index) {
			switch (index % 5) {
			case 0:
				key = 106;
				break;
			case 1:
				key = 42;
				break;
			case 2:
				key = 93;
				break;
			case 3:
				key = 41;
				break;
			default:
				key = 67;
				break;
			}
			c[index] ^= key;
		}

		return new String(c).intern();
	}
}
