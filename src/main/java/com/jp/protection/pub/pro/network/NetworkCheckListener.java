package com.jp.protection.pub.pro.network;

/**
 * Hears when more copies of a licence run than it allows.
 */
public interface NetworkCheckListener {

	/**
	 * @param numberClients the number of copies that run, as the host policy counts them.
	 */
	void numberCopiesViolation(NetworkCheck source, int numberClients);
}
