/*
 * Tests the professional activation, deactivation, lock and upgrade wizards and the
 * DefaultLicenseHostIssueResolver that picks among them, against in-memory licences whose server
 * requests are all refused. setUp registers the RMI provider and names a licence file in a
 * temporary folder; hostFor builds each test's licence, an InMemoryLicenseReader pointing at that
 * file and a LicenseHostPro, keeping the host in a field so tearDown can release it. Error
 * messages and the names of wizards that would have been shown collect in fErrors and fShown.
 * Several tests run blocking calls on their own threads or through SwingUtilities.invokeAndWait,
 * polling until a wizard or operation reaches the state they wait for.
 */
package com.jp.protection.gui.dialogs.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jp.protection.pub.InMemoryLicenseReader;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.lserver.LicensingServerStandIns;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory;
import com.jp.protection.pub.pro.lserver.rmi.RmiLicensingServiceProvider;

import dev.gui.JCDialog;
import dev.gui.wizard.ProgressWizardPane;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProWizardsTest {

	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	/** What the wizards told the user and which wizards were shown. */
	List<String> fErrors = new ArrayList<String>();
	/**
	 * Each overridden executeModal appends a short name here instead of showing a dialog, so the
	 * order of entries is the order in which wizards were opened.
	 */
	List<String> fShown = new ArrayList<String>();
	File fLicenseFile;
	InMemoryLicenseReader fReader;
	LicenseHostPro fHost;

	/**
	 * Routes errors into fErrors and records "activation" in fShown instead of opening a modal
	 * dialog.
	 */
	class TestActivationWizard extends LicenseActivationWizard {
		protected void error(String message) {
			fErrors.add(message);
		}

		public boolean executeModal() {
			fShown.add("activation");
			return false;
		}
	}

	@Before
	public void setUp() throws Exception {
		LicensingServiceProviderFactory.getInstance().registerProvider("rmi", RmiLicensingServiceProvider.class, null, true);
		LicensingServerStandIns.webServiceURL();
		fLicenseFile = new File(fFolder.getRoot(), "app.lic");
	}

	@After
	public void tearDown() {
		// fHost stays null if a test fails before calling hostFor.
		if (fHost != null) {
			fHost.release();
		}
	}

	/** A commercial licence that needs activation, or a floating one, in memory. */
	LicenseHostPro hostFor(int options, int userLicensingModel) {
		LicenseImpl license = new LicenseImpl();
		license.setLicenseNumber("W-1");
		license.setProduct("app");
		// The tests pass options 1 for a licence that needs activation and model 4 for a floating
		// one; options 0 with model 0 gives a plain licence, used for the upgrade.
		license.setLicenseType(3);
		license.setLicenseOptions(options);
		license.setUserLicensingModel(userLicensingModel);
		fReader = new InMemoryLicenseReader(license);
		fReader.setLicenseFileName(fLicenseFile.getPath());
		fHost = new LicenseHostPro(fReader);
		return fHost;
	}

	@Test
	public void activateOnlineAndSilently() {
		LicenseHostPro host = hostFor(1, 0);
		TestActivationWizard wizard = new TestActivationWizard();
		wizard.setLicensingFacadeProviderName(LicensingServerStandIns.WEB_SERVICE);
		wizard.setLicenseHost(host);
		// A direct activation is refused: it returns false and reports exactly one error carrying
		// the refusal.
		assertFalse(wizard.activateLicense());
		assertEquals(1, fErrors.size());
		assertTrue(fErrors.get(0), fErrors.get(0).contains("it refused activateLicense"));

		fErrors.clear();
		final TestActivationWizard silent = new TestActivationWizard();
		silent.setLicensingFacadeProviderName(LicensingServerStandIns.WEB_SERVICE);
		// Overriding getLicenseActivationWizard makes the resolver use the silent wizard, whose
		// errors and showing are both recorded.
		DefaultLicenseHostIssueResolver resolver = new DefaultLicenseHostIssueResolver(host, null) {
			public LicenseActivationWizard getLicenseActivationWizard() {
				return silent;
			}
		};
		resolver.setSilentActivation(true);
		host.setIssueResolver(resolver);
		// Checking a licence that needs activation hands the issue to the resolver; with silent
		// activation it first tries online without a message, then opens the wizard once that
		// attempt fails.
		host.checkLicense("app", 1, 0, true);
		assertTrue(silent.getActivationResult().getMessage().contains("it refused activateLicense"));
		assertEquals("a silent activation tells nothing", 0, fErrors.size());
		assertEquals("after it failed the wizard is shown", "[activation]", fShown.toString());
		assertEquals(5, host.getLicense().getLicenseState());
		// The refusal left no licence file behind.
		assertFalse("nothing was saved", fLicenseFile.exists());
		wizard.dispose();
		silent.dispose();
	}

	@Test
	public void deactivateOnline() throws Exception {
		LicenseHostPro host = hostFor(1, 0);
		host.checkLicense("app", 1, 0, true);
		final LicenseDeactivationWizard wizard = new LicenseDeactivationWizard() {
			protected void error(Throwable t) {
				fErrors.add(t.toString());
			}
		};
		wizard.setLicensingFacadeProviderName(LicensingServerStandIns.WEB_SERVICE);
		wizard.setLicenseHost(host);
		// Changing the active pane is a Swing change, so it runs on the event thread and completes
		// before deactivateOnline starts.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				wizard.setActiveWizardPane(wizard.getMessageWizardPane());
			}
		});
		// The host gives a deactivation key even though the online request is then refused.
		wizard.deactivateOnline();
		assertNotNull("the host gave a deactivation key", wizard.getDeactivationKey());
		wizard.processDeactivationResult();
		assertTrue(wizard.getMessageWizardPane().getMessage(), wizard.getMessageWizardPane().getMessage().contains("it refused deactivateLicense"));
		// RESULT_NONE shows the refusal leaves the wizard open without a result; fErrors stays
		// empty because the refusal goes to the message pane, not through error(Throwable).
		assertEquals(JCDialog.RESULT_NONE, wizard.getModalResult());
		assertEquals("[]", fErrors.toString());
		wizard.dispose();
	}

	@Test(timeout = 30000)
	public void lockTheLicenceOnTheLicensingServer() throws Exception {
		LicenseHostPro host = hostFor(0, 4);
		host.getLicensingServiceSupport().setLicensingServerAddress(LicensingServerStandIns.rmiAddress());
		final LicenseLockWizard wizard = new LicenseLockWizard() {
			protected void error(String message) {
				fErrors.add(message);
			}
		};
		wizard.setLicenseHost(host);
		// One attempt: the server refuses the lock, error is called once with the licence number
		// and refusal text, and fLockLicenseResult stays false.
		wizard.tryOnce();
		assertEquals(1, fErrors.size());
		assertTrue(fErrors.get(0), fErrors.get(0).contains("lockLicense refused for licence W-1: this stand-in licensing server grants nothing"));
		assertFalse(wizard.fLockLicenseResult);

		// tryWait blocks, so it runs on its own thread; the test polls the canLock operation until
		// its status is STATUS_FAILED, then interrupts and joins that thread.
		Thread waiting = new Thread() {
			public void run() {
				wizard.tryWait();
			}
		};
		waiting.start();
		while (wizard.fCanLockOperation.getStatus() != ProgressWizardPane.STATUS_FAILED) {
			Thread.sleep(50);
		}
		waiting.interrupt();
		waiting.join();
		assertTrue(wizard.fCanLockOperation.getStatusText().contains("canLockLicense refused for licence W-1"));
		assertFalse(wizard.fLockLicenseResult);

		// Finishing the server pane returns 1 and passes the new address on to the host's
		// licensing service support.
		wizard.fLicensingServerWizardPane.setLicensingServer("127.0.0.1:4321");
		assertEquals(1, wizard.fLicensingServerWizardPane.finish());
		assertEquals("127.0.0.1:4321", host.getLicensingServiceSupport().getLicensingServerAddress());
		wizard.dispose();
	}

	@Test(timeout = 60000)
	public void upgradeWizardOfTheResolverAsksForThisVersion() throws Exception {
		final LicenseHostPro host = hostFor(0, 0);
		((LicenseImpl) fReader.getLicense()).setMajorVersion(1);
		ProductInfo productInfo = new ProductInfo();
		productInfo.setID("app");
		productInfo.setMajorVersion(2);
		final DefaultLicenseHostIssueResolver resolver = new DefaultLicenseHostIssueResolver(host, null);
		resolver.setProductInfo(productInfo);
		host.setIssueResolver(resolver);
		// checkLicense blocks while the resolver's modal upgrade wizard is showing, so it runs
		// here while the test waits until fLicenseUpgradeWizard exists and is showing.
		Thread check = new Thread() {
			public void run() {
				host.checkLicense("app", 2, 0, true);
			}
		};
		check.start();
		while (resolver.fLicenseUpgradeWizard == null || !resolver.fLicenseUpgradeWizard.isShowing()) {
			Thread.sleep(50);
		}
		final LicenseUpgradeWizard wizard = resolver.fLicenseUpgradeWizard;
		final List<String> messages = new ArrayList<String>();
		// The request, its processing and the dispose run on the event thread; disposing the
		// wizard lets the blocked checkLicense return, so join then completes.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				wizard.setLicensingFacadeProviderName(LicensingServerStandIns.WEB_SERVICE);
				wizard.setSkipCustomerInfoForSerialNumbers(true);
				messages.add(String.valueOf(wizard.processResult(wizard.requestLicenseBySerialNumber())));
				messages.add(wizard.getMessageWizardPane().getMessage());
				wizard.dispose();
			}
		});
		check.join();
		assertEquals("0", messages.get(0));
		assertTrue(messages.get(1), messages.get(1).contains("it refused getLicense(LicenseDescr)"));
		// After the refused upgrade the licence reports state 4, and no file was written.
		assertEquals(4, host.getLicense().getLicenseState());
		assertFalse("nothing was saved", fLicenseFile.exists());
	}

	@Test
	public void hostResolverOpensTheWizardOfEachIssue() {
		LicenseHostPro host = hostFor(1, 0);
		final TestActivationWizard activation = new TestActivationWizard();
		// Each create method is overridden to record a name instead of opening a dialog, and the
		// activation wizard is the recording TestActivationWizard.
		DefaultLicenseHostIssueResolver resolver = new DefaultLicenseHostIssueResolver(host, null) {
			protected LicensingWizardPro createLicensingWizard() {
				return new LicensingWizardPro() {
					public boolean executeModal() {
						fShown.add("licensing");
						return false;
					}
				};
			}

			protected LicenseLockWizard createLicenseLockWizard() {
				return new LicenseLockWizard() {
					public boolean executeModal() {
						fShown.add("lock");
						return false;
					}
				};
			}

			protected LicenseUpgradeWizard createLicenseUpgradeWizard() {
				return new LicenseUpgradeWizard(null) {
					public boolean executeModal() {
						fShown.add("upgrade");
						return false;
					}
				};
			}

			public LicenseActivationWizard getLicenseActivationWizard() {
				return activation;
			}
		};
		// Expired and invalid each open the licensing wizard, missing activation and activation
		// lock violation the activation wizard, not locked the lock wizard and cannot-be-upgraded
		// the upgrade wizard, giving the expected list.
		resolver.resolveLicenseExpired(host);
		resolver.resolveLicenseInvalid(host);
		resolver.resolveLicenseMissingActivation(host, "");
		resolver.resolveLicenseActivationLockViolation(host);
		resolver.resolveLicenseNotLocked(host);
		resolver.resolveLicenseCanNotBeUpgraded(host);
		assertEquals("[licensing, licensing, activation, activation, lock, upgrade]", fShown.toString());
		activation.dispose();
	}
}
