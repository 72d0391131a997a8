/*
 * Drives LicenseHost.checkLicense through file-backed and in-memory readers, and judges each
 * outcome by the events that RecordingLicenseListener records and the issues that
 * RecordingIssueResolver is asked. Both recorders are fields of the test instance, so each test
 * starts with empty lists, and hostFor wires them into every host it builds. The licence file sits
 * in a temporary folder and is either written or left absent before the check runs.
 */
package com.jp.protection.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseHostTest {

	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	RecordingLicenseListener fListener = new RecordingLicenseListener();
	RecordingIssueResolver fResolver = new RecordingIssueResolver();
	/**
	 * setUp only names this file and does not create it, so a test without a write sees no licence
	 * file at all.
	 */
	File fLicenseFile;

	@Before
	public void setUp() throws Exception {
		fLicenseFile = new File(fFolder.getRoot(), "app.lic");
	}

	/**
	 * The listener is given at construction and the resolver afterwards, so a test can replace the
	 * resolver by calling setIssueResolver again on the returned host.
	 */
	LicenseHost hostFor(LicenseReader reader) {
		LicenseHost host = new LicenseHost(reader, fListener);
		host.setIssueResolver(fResolver);
		return host;
	}

	@Test
	public void noLicenseFileGivesTheNoLicenceOutcome() {
		LicenseHost host = hostFor(new LicenseReader(fLicenseFile.getPath(), "key".getBytes()));
		host.checkLicense("app", 1, 0, true);
		assertEquals("[licenseNotFound]", fListener.fEvents.toString());
		// A missing file makes the host ask the resolver about an invalid licence, not a missing
		// one. The resolver returns false, so the host keeps no licence.
		assertEquals("[invalid]", fResolver.fAsked.toString());
		assertNull(host.getLicense());
	}

	@Test
	public void bytesThatAreNoLicenceGiveTheInvalidOutcome() throws Exception {
		LicenseReaderTest.write(fLicenseFile, "this is no licence");
		LicenseHost host = hostFor(new LicenseReader(fLicenseFile.getPath(), "key".getBytes()));
		host.checkLicense("app", 1, 0, true);
		assertEquals("[licenseInvalid]", fListener.fEvents.toString());
		assertNull(host.getLicense());
	}

	@Test
	public void aDeliveredLicenceIsCheckedAgain() {
		final LicenseReader reader = new LicenseReader(fLicenseFile.getPath(), "key".getBytes());
		LicenseHost host = hostFor(reader);
		host.setIssueResolver(new RecordingIssueResolver() {
			public boolean resolveLicenseInvalid(LicenseHost h) {
				super.resolveLicenseInvalid(h);
				// On the first call fAsked holds one entry, so the resolver points the reader at a
				// new file and returns true, which makes the host read again. The second call sees
				// two entries and returns false, and that ends the retries in this test.
				if (fAsked.size() > 1) {
					return false;
				}
				try {
					File picked = fFolder.newFile("picked.lic");
					LicenseReaderTest.write(picked, "picked, but no licence");
					reader.setLicenseFileName(picked.getPath());
				} catch (Exception e) {
					throw new AssertionError(e);
				}
				return true;
			}
		});
		host.checkLicense("app", 1, 0, true);
		// The first read finds no file. The retry reads the picked file, whose bytes are no
		// licence.
		assertEquals("[licenseNotFound, licenseInvalid]", fListener.fEvents.toString());
	}

	static LicenseImpl expiredLicense(int type) {
		LicenseImpl license = new LicenseImpl();
		license.setLicenseNumber("L-1");
		license.setProduct("app");
		license.setLicenseType(type);
		// Two days in the past, in milliseconds: 2 * 24 * 3600 * 1000 = 172,800,000. The long
		// literal keeps the product in long arithmetic.
		license.setLicenseExpireDate(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
		// The features carry the bit values 4 and 8. The test expects export to be checked true
		// for licence type 3 and print to be checked true for type 1.
		license.setProductFeature("export", 1 << 2);
		license.setProductFeature("print", 1 << 3);
		return license;
	}

	@Test
	public void expiredLicencesGetStateThreeAndTheirExpiredFeatures() {
		LicenseImpl commercial = expiredLicense(3);
		LicenseHost host = hostFor(new InMemoryLicenseReader(commercial));
		host.checkLicense("app", 1, 0, true);
		assertEquals(3, commercial.getLicenseState());
		assertSame(commercial, host.getLicense());
		assertEquals("[licenseExpired, featureChecked export=true, featureChecked print=false]", fListener.fEvents.toString());
		assertEquals("[expired]", fResolver.fAsked.toString());

		// Only the events are cleared, so the second host's events are compared on their own. The
		// resolver list keeps its entry and is not checked again.
		fListener.fEvents.clear();
		LicenseImpl evaluation = expiredLicense(1);
		hostFor(new InMemoryLicenseReader(evaluation)).checkLicense("app", 1, 0, true);
		assertEquals(3, evaluation.getLicenseState());
		assertEquals("[licenseExpired, featureChecked export=false, featureChecked print=true]", fListener.fEvents.toString());
	}

	@Test
	public void aLicenceForAnotherProductIsInvalid() {
		LicenseImpl other = expiredLicense(3);
		other.setProduct("other");
		hostFor(new InMemoryLicenseReader(other)).checkLicense("app", 1, 0, true);
		// The licence date has passed too, yet the test expects state 1 and licenseInvalid rather
		// than the expired outcome, so the wrong product is what gets reported.
		assertEquals(1, other.getLicenseState());
		assertEquals("[licenseInvalid]", fListener.fEvents.toString());
	}
}
