/*
 * STAND-IN: a session of the stand-in RMI licensing server (RemoteLicensingServerImpl). It
 * refuses every licence, lock and check-out request and says why.
 */
package com.jp.protection.pub.pro.lserver.rmi;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceResultImpl;

import java.util.Map;

public class RemoteLicensingServiceImpl implements RemoteLicensingService
{
  /** How long the stand-in would keep a lock, in milliseconds. */
  public static final long TIMEOUT = 60 * 1000;

  protected String fTicket;

  public RemoteLicensingServiceImpl(String ticket)
  {
    fTicket = ticket;
  }

  /**
   * @return the refusal of a call: the stand-in grants nothing.
   */
  public static LicensingServiceResultImpl refuse(String call, String licenseNumber)
  {
    return new LicensingServiceResultImpl(LicensingServiceResult.RESULT_REFUSED, call + " refused"
      + (licenseNumber != null ? " for licence " + licenseNumber : "") + ": this stand-in licensing server grants nothing");
  }

  public LicensingServiceResult.LicenseResult getLicense(LicenseData.Request request, Map attributes, int mode)
  {
    return refuse("getLicense", request.getLicenseNumber());
  }

  public LicensingServiceResult lockLicense(LicenseData.Request request, Map attributes)
  {
    return refuse("lockLicense", request.getLicenseNumber());
  }

  public LicensingServiceResult canLockLicense(LicenseData.Request request, Map attributes)
  {
    return refuse("canLockLicense", request.getLicenseNumber());
  }

  public LicensingServiceResult confirmLicenseLock(String ticket, Map attributes)
  {
    return refuse("confirmLicenseLock", null);
  }

  public LicensingServiceResult unlockLicense(String ticket, Map attributes)
  {
    return refuse("unlockLicense", null);
  }

  public LicensingServiceResult.CheckoutResult checkoutLicense(String ticket, Map attributes)
  {
    return refuse("checkoutLicense", null);
  }

  public String getTicket()
  {
    return fTicket;
  }

  public long getTimeout()
  {
    return TIMEOUT;
  }
}
