/*
 * Provides a licensing service provider that reaches a remote licensing server over RMI. The
 * inherited fAddress value is split into host and port, and the server stub is looked up in the
 * RMI registry once and then cached. Each created service wraps a remote service stub that the
 * server builds from the merged provider and call attributes. LicensingServiceImpl forwards every
 * licensing call to that stub and rethrows failures as RuntimeException, so callers of
 * LicensingService never handle RemoteException. Releasing a service sends the stub's ticket back
 * to the server.
 */
package com.jp.protection.pub.pro.lserver.rmi;

import com.jp.protection.pub.pro.lserver.BasicLicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.TimeoutHolder;

import dev.util.StringUtils;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class RmiLicensingServiceProvider extends BasicLicensingServiceProvider
{
  // LicensingServiceImpl

  public static class LicensingServiceImpl implements LicensingService, TimeoutHolder
  {

    /**
     * A null stub is stored as is and only fails with a NullPointerException on the first
     * forwarded call.
     */
    public LicensingServiceImpl(RemoteLicensingService remoteLicensingService)
    {
      super();
      fRemoteLicensingService = remoteLicensingService;
    }

    protected RemoteLicensingService fRemoteLicensingService;

    // LicensingService

    public RemoteLicensingService getRemoteLicensingService()
    {
      // releaseLicensingServiceImpl reads the ticket through this getter.
      return fRemoteLicensingService;
    }

    public LicensingServiceResult.LicenseResult getLicense(LicenseData.Request request, Map attributes)
    {
      try
      {
        return fRemoteLicensingService.getLicense(request, attributes, -1);
      }
      catch(RemoteException e)
      {
        // The RemoteException becomes the cause, so the remote failure stays visible while the
        // LicensingService signatures stay free of checked exceptions; the same wrapping is used
        // by every forwarding method here.
        throw new RuntimeException(e);
      }
    }

    public LicensingServiceResult lockLicense(LicenseData.Request request, Map attributes)
    {
      try
      {
        return fRemoteLicensingService.lockLicense(request, attributes);
      }
      catch(RemoteException e)
      {
        throw new RuntimeException(e);
      }
    }

    public LicensingServiceResult canLockLicense(LicenseData.Request request, Map attributes)
    {
      try
      {
        return fRemoteLicensingService.canLockLicense(request, attributes);
      }
      catch(RemoteException e)
      {
        throw new RuntimeException(e);
      }
    }

    public LicensingServiceResult confirmLicenseLock(String ticket, Map attributes)
    {
      try
      {
        return fRemoteLicensingService.confirmLicenseLock(ticket, attributes);
      }
      catch(RemoteException e)
      {
        throw new RuntimeException(e);
      }
    }

    public LicensingServiceResult unlockLicense(String ticket, Map attributes)
    {
      try
      {
        return fRemoteLicensingService.unlockLicense(ticket, attributes);
      }
      catch(RemoteException e)
      {
        throw new RuntimeException(e);
      }
    }

    public long getTimeout()
    {
      try
      {
        // Unlike the other forwarders, any Exception is caught and wrapped here, not just
        // RemoteException.
        return fRemoteLicensingService.getTimeout();
      }
      catch(Exception e)
      {
        throw new RuntimeException(e);
      }
    }

    public LicensingServiceResult.CheckoutResult checkoutLicense(String ticket, Map attributes)
    {
      try
      {
        return fRemoteLicensingService.checkoutLicense(ticket, attributes);
      }
      catch(RemoteException e)
      {
        throw new RuntimeException(e);
      }
    }

  }

  // LicensingServiceProviderImpl

  protected RemoteLicensingServer fRemoteLicensingServer;

  /**
   * The host is the text before the first colon, or the whole address when it has no colon. A null
   * address gives a null host, which LocateRegistry.getRegistry treats as the local host.
   */
  public String getHost()
  {
    String host = null;
    if(fAddress != null)
    {
      String[] split = fAddress.split(":");
      host = split[0];
    }
    return host;
  }

  /**
   * The port falls back to the standard registry port 1099 when there is no address or no colon. A
   * non-numeric part after the colon throws NumberFormatException, and any text after a second
   * colon is ignored.
   */
  public int getPort()
  {
    int port = Registry.REGISTRY_PORT;
    if(fAddress != null)
    {
      String[] split = fAddress.split(":");
      if(split.length > 1)
        port = Integer.parseInt(split[1]);
    }
    return port;
  }

  public RemoteLicensingServer getRemoteLicensingServer()
  {
    try
    {
      // The lookup runs only while no stub is cached; if it fails, the field stays null, so the
      // next call tries again.
      if(fRemoteLicensingServer == null)
      {
        Registry registry = LocateRegistry.getRegistry(getHost(), getPort(), createRMIClientSocketFactory());
        // The stub is bound in the registry under STRINGS[0].
        fRemoteLicensingServer = (RemoteLicensingServer)registry.lookup(STRINGS[0]);
      }
    }
    catch(Throwable e)
    {
      // Every Throwable, including NotBoundException from the lookup, leaves as a
      // RuntimeException.
      throw new RuntimeException(e);
    }
    return fRemoteLicensingServer;
  }

  /**
   * Creates the client socket factory used to reach the registry.
   * <p>
   * This implementation returns <code>null</code>, so the default sockets are used.
   * @return the client socket factory, or <code>null</code>
   */
  protected RMISSLClientSocketFactory createRMIClientSocketFactory()
  {
    return null;
  }

  /**
   * Builds a service for one caller; the address check comes first, so a missing address fails
   * with IllegalStateException before any remote call.
   */
  protected LicensingService createLicensingServiceImpl(Map attributes)
  {
    if(StringUtils.noValue(fAddress))
    {
      throw new IllegalStateException(STRINGS[1]);
    }

    Map allAttributes = new HashMap();
    allAttributes.putAll(fAttributes);
    if(attributes != null)
    {
      // Call attributes are added after the provider's, so they win on duplicate keys.
      allAttributes.putAll(attributes);
    }

    try
    {
      return new LicensingServiceImpl(getRemoteLicensingServer().createLicensingService(allAttributes));
    }
    catch(RemoteException e)
    {
      throw new RuntimeException(e);
    }

  }

  protected void releaseLicensingServiceImpl(LicensingService licensingService)
  {
    try
    {
      // The cast means a service not created by this provider fails with ClassCastException.
      // Reading the ticket is itself a remote call.
      String ticket = ((LicensingServiceImpl)licensingService).getRemoteLicensingService().getTicket();
      getRemoteLicensingServer().releaseLicensingService(ticket);
    }
    catch(RemoteException e)
    {
      throw new RuntimeException(e);
    }

  }

  public static int flag;
  public static final MessageFormat URL_FORMAT;
  ///////////////////////////////////////////////////////////////////////////////

  private static final String[] STRINGS;

  // the strings are stored XOR-masked and unmasked once on class load
  static
  {
    // Three entries are filled: index 0 is the registry name, 1 the message for a missing address,
    // and 2 the pattern for URL_FORMAT.
    String[] allStrings = new String[3];

    char[] chars = "".toCharArray();
    int i = 0;
    while(i < chars.length)
    {
      // Each char is XORed with one of five values chosen by its position modulo 5, so position 7
      // takes the third value because 7 % 5 == 2.
      chars[i] ^= i % 5 == 0 ? 109 : (i % 5 == 1 ? 72 : (i % 5 == 2 ? 27 : (i % 5 == 3 ? 96 : 97)));
      i++;
    }
    allStrings[0] = new String(chars).intern();

    chars = "".toCharArray();
    i = 0;
    while(i < chars.length)
    {
      chars[i] ^= i % 5 == 0 ? 109 : (i % 5 == 1 ? 72 : (i % 5 == 2 ? 27 : (i % 5 == 3 ? 96 : 97)));
      i++;
    }
    allStrings[1] = new String(chars).intern();

    chars = "".toCharArray();
    i = 0;
    while(i < chars.length)
    {
      chars[i] ^= i % 5 == 0 ? 109 : (i % 5 == 1 ? 72 : (i % 5 == 2 ? 27 : (i % 5 == 3 ? 96 : 97)));
      i++;
    }
    allStrings[2] = new String(chars).intern();

    STRINGS = allStrings;
    // URL_FORMAT is built only after STRINGS is assigned, because its pattern comes from that
    // array.
    URL_FORMAT = new MessageFormat(STRINGS[2]);
  }
}
