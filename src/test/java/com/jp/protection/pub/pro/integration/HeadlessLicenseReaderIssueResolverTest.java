package com.jp.protection.pub.pro.integration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.lserver.LicensingServerStandIns;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory;
import com.jp.protection.pub.pro.lserver.rmi.RmiLicensingServiceProvider;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HeadlessLicenseReaderIssueResolverTest {

	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	@Test
	public void licenceFromTheRmiLicensingServerIsNotDelivered() throws Exception {
		// The provider is registered before the host is built, as in the host tests that use the
		// same server.
		LicensingServiceProviderFactory.getInstance().registerProvider("rmi", RmiLicensingServiceProvider.class, null, true);
		File file = new File(fFolder.getRoot(), "app.lic");
		LicenseReader reader = new LicenseReader(file.getPath(), "key".getBytes());
		LicenseHostPro host = new LicenseHostPro(reader);
		host.getLicensingServiceSupport().setLicensingServerAddress(LicensingServerStandIns.rmiAddress());
		ProductInfo productInfo = new ProductInfo();
		productInfo.setID("app");
		try {
			assertFalse(HeadlessLicenseReaderIssueResolver.updateLicenseFromLicensingServer(reader, host, productInfo));
			// The file was never written, and the refusal must not write it either.
			assertNull("nothing was saved", reader.getLicenseBytes());
		} finally {
			// The host is released even when an assertion fails.
			host.release();
		}
	}
}
