/*
 * Exercises the RMI provider end to end in a JUnit 3 test. The static initializer registers
 * RmiLicensingServiceProvider with the provider factory, and setUp then creates a provider by name
 * and turns on lock confirmation; tearDown releases it. The lock test creates two services
 * carrying the local host address and runs can-lock and lock. When that first can-lock returns
 * RESULT_OK, it continues with can-lock, confirm, unlock and can-lock again, printing each result.
 * Both services are released in a finally block.
 */
package com.jp.protection.pub.pro.lserver.rmi;

import com.jp.protection.pub.pro.lserver.BasicLicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicenseDataImpl;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceResultImpl;

import dev.util.StringUtils;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class TestRmiLicensingServiceProvider extends TestCase
{
  protected LicensingServiceProvider fLicensingServiceProvider;

  protected void setUp() throws Exception
  {
    super.setUp();

    // The provider name comes from STRINGS[10]. The cast below fails with ClassCastException if
    // the factory returns a provider that does not extend BasicLicensingServiceProvider.
    fLicensingServiceProvider = LicensingServiceProviderFactory.getInstance().createProvider(
      STRINGS[10], null);

    ((BasicLicensingServiceProvider)fLicensingServiceProvider).setConfirmLicenseLocks(true, null);
  }

  protected void tearDown() throws Exception
  {
    fLicensingServiceProvider.release();
    fLicensingServiceProvider = null;

    super.tearDown();
  }

  /**
   * Prints the readable result code, then the message on the same line when there is one.
   */
  protected void print(LicensingServiceResult result)
  {
    System.out.print(STRINGS[12] + LicensingServiceResultImpl.getResultStr(result.getResult()));
    if(result.getMessage() != null)
    {
      System.out.println(STRINGS[11] + result.getMessage());
      if (RmiLicensingServiceProvider.flag == 0) return;
    }
    System.out.println("");
  }

  public void testLicenseLockFloating() throws RemoteException
  {
    LicenseDataImpl.RequestImpl request = createRequest();
    // The request is built by createRequest, and pause is false, so the run does not wait.
    request.setUserLicensingModel(4);
    testLicenseLock(request, false);
  }

  protected void testLicenseLock(LicenseData.Request request, boolean pause) throws RemoteException
  {
    int flag = RmiLicensingServiceProvider.flag;
    String nodeLock = null;

    try
    {
      // If the local address cannot be resolved, the stack trace is printed and the test goes on
      // with a null value in the attributes.
      nodeLock = InetAddress.getLocalHost().getHostAddress();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    Map attributes = new HashMap();
    attributes.put(STRINGS[4], nodeLock);

    LicensingService licensingService1 = fLicensingServiceProvider.createLicensingService(attributes);

    // The second service is only created and released; the assertion below checks only the first.
    LicensingService licensingService2 = fLicensingServiceProvider.createLicensingService(attributes);

    assertTrue(STRINGS[3], licensingService1 != null);

    try
    {
      Map attributes2 = new HashMap();
      attributes2.put(STRINGS[4], nodeLock);

      LicensingServiceResult canLockLicenseResult;
      LicensingServiceResult lockLicenseResult;

      // Can lock?

      System.out.println(STRINGS[6]);
      canLockLicenseResult = licensingService1.canLockLicense(request, attributes2);
      print(canLockLicenseResult);
      System.out.println(STRINGS[7]);

      // Lock

      System.out.println(STRINGS[2]);
      lockLicenseResult = licensingService1.lockLicense(request, attributes2);
      print(lockLicenseResult);
      System.out.println(STRINGS[7]);

      // Only the first can-lock result decides whether the later steps run.
      if(canLockLicenseResult.getResult() == LicensingServiceResult.RESULT_OK)
      {
        if(pause)
        {
          try
          {
            System.out.println(STRINGS[1]);
            // Waits 70 * 1000 = 70000 ms. The catch block below ignores any interruption.
            Thread.currentThread().sleep(70 * 1000);
          }
          catch(Exception e)
          {
          }
        }

        // Can lock?

        System.out.println(STRINGS[6]);
        print(licensingService1.canLockLicense(request, attributes2));
        System.out.println(STRINGS[7]);

        // Try confirming the lock

        System.out.println(STRINGS[0]);
        // Confirm and unlock both use the ticket returned by the earlier lock call.
        print(licensingService1.confirmLicenseLock(lockLicenseResult.getTicket(), attributes2));
        System.out.println(STRINGS[7]);

        // Unlock

        System.out.println(STRINGS[5]);
        print(licensingService1.unlockLicense(lockLicenseResult.getTicket(), attributes2));
        System.out.println(STRINGS[7]);

        // Can lock?

        System.out.println(STRINGS[6]);
        print(licensingService1.canLockLicense(request, attributes2));
        System.out.println(STRINGS[7]);
      }
    }
    finally
    {
      // Runs even when a step throws, releasing the services in reverse order of creation.
      fLicensingServiceProvider.releaseLicensingService(licensingService2);
      fLicensingServiceProvider.releaseLicensingService(licensingService1);
    }

    if (flag != 0) StringUtils.z++;
  }

  protected LicenseDataImpl.RequestImpl createRequest()
  {
    // Builds a request for one copy, with its licence number and product taken from STRINGS[8] and
    // STRINGS[9].
    LicenseDataImpl.RequestImpl request = new LicenseDataImpl.RequestImpl();
    request.setLicenseNumber(STRINGS[8]);
    request.setProduct(STRINGS[9]);
    request.setNumberCopies(1);
    return request;
  }

  ///////////////////////////////////////////////////////////////////////////////

  private static final String[] STRINGS = {
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare(""))};

  /**
   * Runs before any test method, because class initialization comes before instance creation.
   * Exceptions are printed, not rethrown, so the class still loads.
   */
  static
  {
    try
    {
      LicensingServiceProviderFactory.getInstance().registerProvider(decode(prepare("")), RmiLicensingServiceProvider.class, null, true);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  // a single-character string gets an extra mask on its only char
  private static char[] prepare(String s)
  {
    // toCharArray returns a new array, so decode can change the chars in place without touching
    // the source string.
    char[] chars = s.toCharArray();
    if(chars.length == 1)
    {
      chars[0] ^= 0x2c;
    }
    return chars;
  }

  // unmasks the XOR-masked characters
  private static String decode(char[] chars)
  {
    int i = 0;
    while(i < chars.length)
    {
      // The mask value comes from the position modulo 5, so positions 0 and 5 share the first
      // value.
      chars[i] ^= i % 5 == 0 ? 53 : (i % 5 == 1 ? 112 : (i % 5 == 2 ? 15 : (i % 5 == 3 ? 60 : 44)));
      i++;
    }
    // Interning makes equal decoded strings the same instance.
    return new String(chars).intern();
  }
}
