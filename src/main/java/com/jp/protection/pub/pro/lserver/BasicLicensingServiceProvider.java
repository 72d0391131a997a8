package com.jp.protection.pub.pro.lserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The base of the providers: it keeps the server's address and the attributes sent with every
 * session, creates and releases the sessions through the protocol's <code>...Impl</code>
 * methods and, when asked to, confirms each granted lock before the server's timeout runs out.
 */
public abstract class BasicLicensingServiceProvider implements LicensingServiceProvider {

    /** How often locks are confirmed when the server does not tell its timeout. */
    public static final long DEFAULT_CONFIRM_PERIOD = 60 * 1000;

    /**
     * The factory fills this map through getAttributes(), so it must stay the same mutable map
     * object.
     */
    protected String fAddress;
    protected Map fAttributes = new HashMap();
    protected boolean fConfirmLicenseLocks;
    protected Map fConfirmAttributes;
    protected Timer fConfirmTimer;
    /**
     * Holds what createLicensingService returned, the confirming wrapper when there is one, so
     * releaseLicensingService must be given that same object.
     */
    protected List fLicensingServices = new ArrayList();

    public String getAddress() {
        return fAddress;
    }

    public void setAddress(String address) {
        fAddress = address;
    }

    /** @return the attributes sent with every session that the provider creates. */
    public Map getAttributes() {
        return fAttributes;
    }

    /**
     * @param confirm confirms the locks granted through the sessions created from now on.
     * @param attributes the attributes sent with each confirmation.
     */
    public void setConfirmLicenseLocks(boolean confirm, Map attributes) {
        fConfirmLicenseLocks = confirm;
        fConfirmAttributes = attributes;
    }

    public LicensingService createLicensingService(Map attributes) {
        LicensingService service = createLicensingServiceImpl(attributes);
        // The flag is read when a session is created, so changing it later affects only the
        // sessions created after the change.
        if (fConfirmLicenseLocks) {
            service = new LockConfirmingService(service);
        }
        fLicensingServices.add(service);
        return service;
    }

    public void releaseLicensingService(LicensingService licensingService) {
        fLicensingServices.remove(licensingService);
        if (licensingService instanceof LockConfirmingService) {
            LockConfirmingService confirming = (LockConfirmingService) licensingService;
            confirming.cancel();
            // The Impl is handed the session it created itself, never the wrapper.
            licensingService = confirming.fLicensingService;
        }
        releaseLicensingServiceImpl(licensingService);
    }

    public void release() {
        // Each release removes the head of the list, so this takes get(0) again instead of
        // iterating, which would fail with a concurrent modification.
        while (!fLicensingServices.isEmpty()) {
            releaseLicensingService((LicensingService) fLicensingServices.get(0));
        }
        // Cancelled after the sessions so that no confirmation runs after release; a lock granted
        // later creates a new timer.
        if (fConfirmTimer != null) {
            fConfirmTimer.cancel();
            fConfirmTimer = null;
        }
    }

    protected abstract LicensingService createLicensingServiceImpl(Map attributes);

    protected abstract void releaseLicensingServiceImpl(LicensingService licensingService);

    /**
     * A session whose granted locks are confirmed every half of the server's timeout until
     * they are unlocked or the session is released.
     */
    protected class LockConfirmingService implements LicensingService {

        protected LicensingService fLicensingService;
        protected Map fTasks = new HashMap();

        protected LockConfirmingService(LicensingService licensingService) {
            fLicensingService = licensingService;
        }

        public LicensingServiceResult.LicenseResult getLicense(LicenseData.Request request, Map attributes) {
            return fLicensingService.getLicense(request, attributes);
        }

        public LicensingServiceResult lockLicense(LicenseData.Request request, Map attributes) {
            LicensingServiceResult result = fLicensingService.lockLicense(request, attributes);
            // Only granted locks that carry a ticket are confirmed.
            if (result.getResult() == LicensingServiceResult.RESULT_OK && result.getTicket() != null) {
                confirm(result.getTicket());
            }
            return result;
        }

        public LicensingServiceResult canLockLicense(LicenseData.Request request, Map attributes) {
            return fLicensingService.canLockLicense(request, attributes);
        }

        public LicensingServiceResult confirmLicenseLock(String ticket, Map attributes) {
            return fLicensingService.confirmLicenseLock(ticket, attributes);
        }

        public LicensingServiceResult unlockLicense(String ticket, Map attributes) {
            // The ticket's confirmation stops before the unlock, so the timer does not keep
            // confirming a lock that the server let go.
            TimerTask task = (TimerTask) fTasks.remove(ticket);
            if (task != null) {
                task.cancel();
            }
            return fLicensingService.unlockLicense(ticket, attributes);
        }

        public LicensingServiceResult.CheckoutResult checkoutLicense(String ticket, Map attributes) {
            return fLicensingService.checkoutLicense(ticket, attributes);
        }

        protected void confirm(final String ticket) {
            long period = DEFAULT_CONFIRM_PERIOD;
            // A timeout of 1 ms or less would give a period of 0, which Timer rejects. For
            // example, a timeout of 120000 gives a period of 60000.
            if (fLicensingService instanceof TimeoutHolder && ((TimeoutHolder) fLicensingService).getTimeout() > 1) {
                period = ((TimeoutHolder) fLicensingService).getTimeout() / 2;
            }
            TimerTask task = new TimerTask() {
                public void run() {
                    // Runs on the timer thread, and the answer is ignored.
                    fLicensingService.confirmLicenseLock(ticket, fConfirmAttributes);
                }
            };
            fTasks.put(ticket, task);
            // One daemon timer serves every session of the provider, so it neither keeps the JVM
            // alive nor is created twice.
            synchronized (BasicLicensingServiceProvider.this) {
                if (fConfirmTimer == null) {
                    fConfirmTimer = new Timer(true);
                }
                fConfirmTimer.schedule(task, period, period);
            }
        }

        protected void cancel() {
            // Only this session's tasks are cancelled, because the shared timer still serves the
            // other sessions.
            for (Iterator iter = fTasks.values().iterator(); iter.hasNext();) {
                ((TimerTask) iter.next()).cancel();
            }
            fTasks.clear();
        }
    }
}
