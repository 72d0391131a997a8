package com.jp.protection.gui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jp.protection.gui.SerialNumberTextField;

import dev.gui.JCDialog;

import org.junit.Test;

public class LicenseErrorDialogTest {

	@Test
	public void licenseErrorDialogShowsItsMessageAndCloses() {
		LicenseErrorDialog dialog = new LicenseErrorDialog();
		try {
			dialog.setMessage("no licence");
			assertTrue(dialog.lblMessage.isVisible());
			// An empty message hides the label rather than showing a blank line.
			dialog.setMessage("");
			assertFalse(dialog.lblMessage.isVisible());
			dialog.btnOK.doClick();
			assertEquals(JCDialog.RESULT_OK, dialog.getModalResult());
		} finally {
			// Disposed even when an assertion fails, so no window outlives the test.
			dialog.dispose();
		}
	}

	/** Its mask is a hidden string, "" at run time: the field takes no serial number but the empty one. */
	@Test
	public void serialNumberFieldKeepsToItsMask() {
		SerialNumberTextField field = new SerialNumberTextField();
		field.setText("abc-123");
		assertEquals("", field.getSerialNumber());
	}
}
