/*
 * Serializable holder of the ProductInfo a launcher works with, set once in the constructor;
 * ProtectionLauncherConfigReader reads it back from a serialized stream.
 */
package com.jp.protection.pub.launch;

import com.jp.protection.pub.ProductInfo;

import java.io.Serializable;

/**
 * <p>The configuration of a launcher: the product it launches.</p>
 */
public class ProtectionLauncherConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	protected ProductInfo fProductInfo;

	public ProtectionLauncherConfig(ProductInfo productInfo) {
		fProductInfo = productInfo;
	}

	public ProductInfo getProductInfo() {
		return fProductInfo;
	}
}
