package com.jp.protection.pub.pro.integration;

import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.LicensingServiceSupport;
import com.jp.protection.pub.pro.lserver.LicenseDataImpl;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Resolves a licence reader's issues without a window: it gets the licence from the licensing
 * server of a licence host.
 */
public class HeadlessLicenseReaderIssueResolver {

	/**
	 * Asks the host's licensing server for the licence that the reader holds (without one, for a
	 * licence of the product) and saves what it delivers through the reader.
	 *
	 * @return true when a licence was delivered and saved.
	 */
	public static boolean updateLicenseFromLicensingServer(LicenseReader reader, LicenseHostPro host, ProductInfo productInfo) throws IOException {
		LicensingServiceResult.LicenseResult result = getLicenseFromLicensingServer(reader, host, productInfo);
		// Without an OK result and bytes, the reader's output stream is never opened.
		if (result.getResult() != LicensingServiceResult.RESULT_OK || result.getLicenseBytes() == null) {
			return false;
		}
		// The stream is closed even when the write fails; the IOException reaches the caller.
		OutputStream os = reader.getLicenseOutputStream();
		try {
			os.write(result.getLicenseBytes());
		} finally {
			os.close();
		}
		return true;
	}

	/**
	 * @return the licensing server's answer to a request for the reader's licence, or for a
	 *         licence of the product.
	 */
	public static LicensingServiceResult.LicenseResult getLicenseFromLicensingServer(LicenseReader reader, LicenseHostPro host, ProductInfo productInfo) {
		License license = reader.getLicense();
		LicenseDataImpl.RequestImpl request = new LicenseDataImpl.RequestImpl();
		// Without a licence only the product ID is sent; the other request fields keep their
		// defaults.
		if (license != null) {
			request.setLicenseNumber(license.getLicenseNumber());
			request.setProduct(license.getProduct());
			request.setNumberCopies(license.getNumberCopies());
			request.setUserLicensingModel(license.getUserLicensingModel());
		} else {
			request.setProduct(productInfo.getID());
		}
		LicensingServiceSupport support = host.getLicensingServiceSupport();
		// A RuntimeException from opening the session reaches the caller here; it is not turned
		// into a result.
		return support.getLicensingService().getLicense(request, support.createAttributes());
	}
}
