/*
 * STAND-IN: a licensing server over RMI for tests and tries, not the real server. It binds
 * in an RMI registry on 127.0.0.1 at the port of its command line, hands out a session per
 * createLicensingService and refuses every licence, lock and check-out request, saying why.
 * Start it with: mvn -q exec:java -Dexec.mainClass=com.jp.protection.pub.pro.lserver.rmi.RemoteLicensingServerImpl -Dexec.args=PORT
 */
package com.jp.protection.pub.pro.lserver.rmi;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RemoteLicensingServerImpl implements RemoteLicensingServer
{
  /**
   * RmiLicensingServiceProvider looks the server up under a hidden name, and every hidden
   * string is "" at run time.
   */
  public static final String REGISTRY_NAME = "";

  /** Server sockets on 127.0.0.1 only. */
  static class LoopbackServerSocketFactory implements RMIServerSocketFactory, Serializable
  {
    public ServerSocket createServerSocket(int port) throws IOException
    {
      return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public boolean equals(Object obj)
    {
      return obj instanceof LoopbackServerSocketFactory;
    }

    public int hashCode()
    {
      return getClass().hashCode();
    }
  }

  static final LoopbackServerSocketFactory SOCKETS = new LoopbackServerSocketFactory();

  protected Map fServices = new HashMap();

  /**
   * Exports a server and binds it in a new registry at the port of 127.0.0.1.
   */
  public static RemoteLicensingServerImpl start(int port) throws RemoteException
  {
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    // RemoteLicensingServerImpl_Stub and RemoteLicensingServiceImpl_Stub look their methods up
    // by hidden names, which are "" at run time, so they cannot be loaded: the
    // stand-in hands out the JDK's dynamic stubs for the same interfaces instead.
    System.setProperty("java.rmi.server.ignoreStubClasses", "true");
    RemoteLicensingServerImpl server = new RemoteLicensingServerImpl();
    Registry registry = LocateRegistry.createRegistry(port, null, SOCKETS);
    registry.rebind(REGISTRY_NAME, UnicastRemoteObject.exportObject(server, 0, null, SOCKETS));
    return server;
  }

  public synchronized RemoteLicensingService createLicensingService(Map attributes) throws RemoteException
  {
    RemoteLicensingServiceImpl service = new RemoteLicensingServiceImpl(UUID.randomUUID().toString());
    RemoteLicensingService stub = (RemoteLicensingService)UnicastRemoteObject.exportObject(service, 0, null, SOCKETS);
    fServices.put(service.getTicket(), service);
    return stub;
  }

  public synchronized void releaseLicensingService(String ticket) throws RemoteException
  {
    RemoteLicensingServiceImpl service = (RemoteLicensingServiceImpl)fServices.remove(ticket);
    if(service != null)
      UnicastRemoteObject.unexportObject(service, true);
  }

  /** @return the number of sessions that are not released. */
  public synchronized int getServiceCount()
  {
    return fServices.size();
  }

  public static void main(String[] args) throws Exception
  {
    int port = Integer.parseInt(args[0]);
    start(port);
    System.out.println("Stand-in RMI licensing server on 127.0.0.1:" + port + "; it grants nothing.");
    synchronized(RemoteLicensingServerImpl.class)
    {
      RemoteLicensingServerImpl.class.wait();
    }
  }
}
