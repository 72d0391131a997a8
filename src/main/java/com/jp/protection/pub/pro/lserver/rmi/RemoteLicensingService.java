package com.jp.protection.pub.pro.lserver.rmi;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * A session with a licensing server reached over RMI.
 */
public interface RemoteLicensingService extends Remote
{
  /**
   * Unlike LicensingService, this takes a mode and throws RemoteException, so a LicensingService
   * needs an adapter around it.
   */
  LicensingServiceResult.LicenseResult getLicense(LicenseData.Request request, Map attributes, int mode) throws RemoteException;

  LicensingServiceResult lockLicense(LicenseData.Request request, Map attributes) throws RemoteException;

  LicensingServiceResult canLockLicense(LicenseData.Request request, Map attributes) throws RemoteException;

  LicensingServiceResult confirmLicenseLock(String ticket, Map attributes) throws RemoteException;

  LicensingServiceResult unlockLicense(String ticket, Map attributes) throws RemoteException;

  LicensingServiceResult.CheckoutResult checkoutLicense(String ticket, Map attributes) throws RemoteException;

  /** @return the ticket of the session. */
  String getTicket() throws RemoteException;

  /** @return how long the server keeps a lock that is not confirmed, in milliseconds. */
  long getTimeout() throws RemoteException;
}
