/*
 * Tests the professional licensing wizard's requests for a licence by serial number, for an
 * evaluation and from a licensing server, and the reader issue resolvers that open a wizard when a
 * reader has no licence. setUp registers the RMI provider with LicensingServiceProviderFactory,
 * builds a reader on a temporary app.lic, a LicenseHostPro on it and a version-2 ProductInfo, then
 * starts the wizard on its serial number pane with the WEB_SERVICE provider name. Each request in
 * these tests is refused; assertRefusalShown checks that the refusal reaches the message pane and
 * that no licence is stored. tearDown disposes the wizard and releases the host.
 */
package com.jp.protection.gui.dialogs.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jp.protection.gui.dialogs.DefaultLicenseReaderIssueResolver;
import com.jp.protection.gui.dialogs.LicensingWizard;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;
import com.jp.protection.pub.pro.lserver.LicensingServerStandIns;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory;
import com.jp.protection.pub.pro.lserver.rmi.RmiLicensingServiceProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicensingWizardProTest {

	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	LicenseReader fReader;
	LicenseHostPro fHost;
	ProductInfo fProductInfo = new ProductInfo();
	LicensingWizardPro fWizard;

	@Before
	public void setUp() throws Exception {
		// Registered under "rmi" before the reader, host and wizard are created.
		LicensingServiceProviderFactory.getInstance().registerProvider("rmi", RmiLicensingServiceProvider.class, null, true);
		fReader = new LicenseReader(new File(fFolder.getRoot(), "app.lic").getPath(), "key".getBytes());
		fHost = new LicenseHostPro(fReader);
		fProductInfo.setID("app");
		fProductInfo.setShortName("App");
		fProductInfo.setMajorVersion(2);
		fWizard = new LicensingWizardPro();
		fWizard.init(fReader, fProductInfo);
		fWizard.setLicenseHost(fHost);
		fWizard.setLicensingFacadeProviderName(LicensingServerStandIns.WEB_SERVICE);
		LicensingServerStandIns.webServiceURL();
		fWizard.setActiveWizardPane(fWizard.getSerialNumberWizardPane());
	}

	@After
	public void tearDown() {
		fWizard.dispose();
		fHost.release();
	}

	/** The answer is shown to the user and no licence is saved. */
	void assertRefusalShown(LicensingFacadeResult result, String refusal) {
		// A result code of 1 would count as granted, so any other code stands for the refusal.
		assertFalse(result.getResult() == 1);
		// processResult returns 0 for the refused result, keeping the wizard open, and the message
		// pane must contain the server's refusal text.
		assertEquals(0, fWizard.processResult(result));
		assertTrue(fWizard.getMessageWizardPane().getMessage(), fWizard.getMessageWizardPane().getMessage().contains(refusal));
		// Null bytes show nothing was written through the reader.
		assertNull(fReader.getLicenseBytes());
	}

	@Test
	public void askForALicenceBySerialNumber() {
		// Skipping customer info hides the customer part of the serial number pane, and finishing
		// that pane then returns 1.
		fWizard.setSkipCustomerInfoForSerialNumbers(true);
		assertFalse(fWizard.getSerialNumberWizardPane().isCustomerVisible());
		assertEquals(1, fWizard.getSerialNumberWizardPane().finish());
		assertRefusalShown(fWizard.requestLicenseBySerialNumber(), "it refused getLicense(LicenseDescr)");
	}

	@Test
	public void askForAnEvaluation() {
		fWizard.setRequestExtEvaluation(true);
		assertRefusalShown(fWizard.requestEvaluation(), "it refused getLicense(LicenseInfo)");
	}

	@Test
	public void askTheLicensingServer() throws Exception {
		// The address is set only on the server pane; the last assertion shows the request passed
		// it on to the host's licensing service support.
		fWizard.getLicensingServerWizardPane().setLicensingServer(LicensingServerStandIns.rmiAddress());
		assertRefusalShown(fWizard.requestLicenseFromLicensingServer(), "this stand-in licensing server grants nothing");
		assertEquals(LicensingServerStandIns.rmiAddress(), fHost.getLicensingServiceSupport().getLicensingServerAddress());
	}

	@Test
	public void readerResolversJoinTheReader() throws Exception {
		final List<LicenseReader> shown = new ArrayList<LicenseReader>();
		// Its wizard records the reader it was shown for and returns false from executeModal
		// instead of blocking.
		class PlainResolver extends DefaultLicenseReaderIssueResolver {
			PlainResolver(LicenseReader reader) {
				super(reader);
			}

			protected LicensingWizard createLicensingWizard() {
				return new LicensingWizard() {
					public boolean executeModal() {
						shown.add(getLicenseReader());
						return false;
					}
				};
			}
		}
		// After the resolver is built, the reader's getLicense finds no licence and so opens the
		// recording wizard once.
		PlainResolver plain = new PlainResolver(fReader);
		assertNull(fReader.getLicense());
		assertEquals("a reader without a licence shows the licensing wizard", 1, shown.size());
		plain.getLicensingWizard().dispose();

		LicenseImpl floating = new LicenseImpl();
		floating.setLicenseNumber("F-9");
		floating.setProduct("app");
		// A licence with user licensing model 4; reading it here contacts the licensing server, as
		// the service count below shows.
		floating.setUserLicensingModel(4);
		LicenseReader floatingReader = new com.jp.protection.pub.InMemoryLicenseReader(floating);
		floatingReader.setLicenseFileName(new File(fFolder.getRoot(), "floating.lic").getPath());
		// A plain resolver and then a pro one are attached to the same reader; the reader has a
		// licence, so neither opens a wizard and shown stays at one entry.
		new PlainResolver(floatingReader);
		DefaultLicenseReaderIssueResolverPro pro = new DefaultLicenseReaderIssueResolverPro(floatingReader);
		pro.setProductInfo(fProductInfo);
		pro.setLicenseHost(fHost);
		pro.setAutoUpdateLicenseFromLicensingServer(true);
		fHost.getLicensingServiceSupport().setLicensingServerAddress(LicensingServerStandIns.rmiAddress());
		// Taken before reading, so the check below proves getLicense started exactly one new
		// server session.
		int sessions = LicensingServerStandIns.rmiServer().getServiceCount();
		assertSame(floating, floatingReader.getLicense());
		assertEquals("reading the floating licence asked the licensing server", sessions + 1, LicensingServerStandIns.rmiServer().getServiceCount());
		assertEquals("a reader with a licence shows no wizard", 1, shown.size());
		// The server refused the automatic update, and no file appeared at the licence path.
		assertFalse("the refusal wrote nothing", new File(floatingReader.getLicenseFileName()).exists());
		LicensingWizardPro wizard = (LicensingWizardPro) pro.getLicensingWizard();
		assertTrue(wizard.getLicenseHost() == fHost);
		// The pro resolver's wizard shares the host given to the resolver and uses the factory's
		// provider protocol.
		assertEquals(LicensingServiceProviderFactory.getInstance().getProviderProtocol(), wizard.getProtocol());
		wizard.dispose();
	}
}
