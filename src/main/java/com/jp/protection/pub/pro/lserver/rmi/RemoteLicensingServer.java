package com.jp.protection.pub.pro.lserver.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * A licensing server reached over RMI: it hands out a session per client.
 */
public interface RemoteLicensingServer extends Remote
{
  /**
   * The session comes back as a remote stub. Its ticket identifies it for releaseLicensingService.
   */
  RemoteLicensingService createLicensingService(Map attributes) throws RemoteException;

  void releaseLicensingService(String ticket) throws RemoteException;
}
