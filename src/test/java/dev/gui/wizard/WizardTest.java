/*
 * Drives WizardDialog and its panes on the Swing event thread. The tests cover navigation with
 * next, back and finish, and a message pane whose Next waits for a confirmation box. They also
 * cover a progress pane whose worker thread reports operation statuses and is stopped through
 * Cancel, and the proxy settings of the internet-connection pane in system properties and
 * preferences. setUp builds a fresh TestWizard on the event thread, and tearDown disposes it.
 * Every action goes through onEdt, which also lets the events that action posted run before the
 * test thread reads button states or the active pane.
 */
package dev.gui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dev.gui.JCDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WizardTest {

  /** A wizard that records its error messages instead of showing them. */
  static class TestWizard extends WizardDialog {
    /**
     * Collects every message passed to error, so tests can count refusals without a dialog
     * appearing.
     */
    List<String> fErrors = new ArrayList<String>();

    protected void error(String aMsg) {
      fErrors.add(aMsg);
    }
  }

  /**
   * The fields set what canNext, canFinish, next and finish answer, and each activation logs the
   * name of the pane it came from.
   */
  static class StepPane extends WizardPane {
    List<String> fActivations = new ArrayList<String>();
    boolean fCanNext = true;
    boolean fCanFinish;
    String fNext;
    int fFinish;

    StepPane(String aName) {
      setName(aName);
    }

    public void activate(String aFromPaneName) {
      super.activate(aFromPaneName);
      // String.valueOf records a null source as the text "null", which the test expects when a
      // pane is reached by the default next step.
      fActivations.add(String.valueOf(aFromPaneName));
    }

    public boolean canNext() {
      return fCanNext;
    }

    public boolean canFinish() {
      return fCanFinish;
    }

    public String next() {
      return fNext;
    }

    public int finish() {
      return fFinish;
    }
  }

  TestWizard fWizard;

  @Before
  public void setUp() throws Exception {
    onEdt(new Runnable() {
      public void run() {
        // The wizard is created on the event thread because Swing components are meant to be built
        // there.
        fWizard = new TestWizard();
      }
    });
  }

  @After
  public void tearDown() {
    fWizard.dispose();
  }

  /** Runs the step on the event thread, then lets the events it posted be dispatched. */
  static void onEdt(Runnable aStep) throws Exception {
    SwingUtilities.invokeAndWait(aStep);
    // This empty step queues behind anything the first step posted with invokeLater, so when it
    // returns those events have already run.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
      }
    });
  }

  @Test
  public void wizardStepsThroughItsPanes() throws Exception {
    final StepPane a = new StepPane("a");
    final StepPane b = new StepPane("b");
    final StepPane c = new StepPane("c");
    onEdt(new Runnable() {
      public void run() {
        fWizard.addWizardPane(a);
        fWizard.addWizardPane(b);
        fWizard.addWizardPane(c);
        fWizard.setActiveWizardPane(a);
      }
    });
    assertSame(a, fWizard.getActiveWizardPane());
    // The first active pane has no history, so Back starts disabled.
    assertFalse(fWizard.btnBack.isEnabled());
    assertTrue(fWizard.btnNext.isEnabled());

    // A named next pane lets a skip over b; c then logs "a" as its source.
    a.fNext = "c";
    onEdt(new Runnable() {
      public void run() {
        fWizard.next();
      }
    });
    assertSame(c, fWizard.getActiveWizardPane());
    assertEquals("[a]", c.fActivations.toString());
    // c was added last, so Next is disabled there.
    assertFalse("the last pane has no next one", fWizard.btnNext.isEnabled());

    onEdt(new Runnable() {
      public void run() {
        fWizard.back();
      }
    });
    // Back returns to a rather than b, because the wizard remembers which pane next came from.
    assertSame("back returns to the pane next came from", a, fWizard.getActiveWizardPane());

    a.fNext = null;
    // With canNext false, next leaves the active pane unchanged even though a following pane
    // exists.
    a.fCanNext = false;
    onEdt(new Runnable() {
      public void run() {
        fWizard.next();
      }
    });
    assertSame("a pane that cannot go on stays", a, fWizard.getActiveWizardPane());

    a.fCanNext = true;
    onEdt(new Runnable() {
      public void run() {
        fWizard.next();
      }
    });
    // With no name given, next goes to b, the pane added after a.
    assertSame(b, fWizard.getActiveWizardPane());
    assertEquals("[null]", b.fActivations.toString());

    onEdt(new Runnable() {
      public void run() {
        fWizard.finish();
      }
    });
    // While canFinish is false, finish leaves the modal result at RESULT_NONE.
    assertEquals("a pane that cannot finish does not", JCDialog.RESULT_NONE, fWizard.getModalResult());
    b.fCanFinish = true;
    b.fFinish = 1;
    onEdt(new Runnable() {
      public void run() {
        // update runs first so the wizard takes up the changed canFinish; a finish answer of 1
        // then gives RESULT_OK.
        fWizard.update();
        fWizard.finish();
      }
    });
    assertEquals(JCDialog.RESULT_OK, fWizard.getModalResult());
  }

  @Test
  public void messageStepGatesNextOnItsConfirmation() throws Exception {
    final MessageWizardPane message = new MessageWizardPane();
    final StepPane after = new StepPane("after");
    onEdt(new Runnable() {
      public void run() {
        fWizard.addWizardPane(message);
        fWizard.addWizardPane(after);
        message.setNextPaneName("after");
        message.setNeedConfirmation(true);
        fWizard.setActiveWizardPane(message);
      }
    });
    // With confirmation required, both the pane and the Next button refuse until the box is
    // ticked.
    assertFalse(message.canNext());
    assertFalse(fWizard.btnNext.isEnabled());
    onEdt(new Runnable() {
      public void run() {
        // doClick fires the box's listeners just as a user's click would.
        message.chkConfirmation.doClick();
      }
    });
    assertTrue(message.canNext());
    assertTrue(fWizard.btnNext.isEnabled());
    onEdt(new Runnable() {
      public void run() {
        message.setNeedConfirmation(false);
        // Turning the requirement off and on again clears the tick, so Next is gated once more.
        message.setNeedConfirmation(true);
      }
    });
    assertFalse("asking again clears the confirmation", message.canNext());
  }

  /** Runs its two operations on a thread; the first succeeds, the second waits to be stopped. */
  static class TwoStepProgressPane extends ProgressWizardPane {
    ProgressWizardPane.Operation fFirst = new ProgressWizardPane.Operation("first", "the first step");
    ProgressWizardPane.Operation fSecond = new ProgressWizardPane.Operation("second", "the second step");
    /**
     * Counted down once the first operation has succeeded and the second is running, so the test
     * can wait for that state.
     */
    CountDownLatch fSecondRunning = new CountDownLatch(1);
    /**
     * volatile because stop sets it on the event thread while the worker's loop reads it; without
     * that the loop might never see the change.
     */
    volatile boolean fStopped;
    /**
     * When set, stop returns false, which lets the test check that Cancel keeps the wizard open.
     */
    boolean fRefuseStop;
    Thread fThread;

    TwoStepProgressPane() {
      setName("progress");
      addOperation(fFirst);
      addOperation(fSecond);
    }

    public boolean start() {
      super.start();
      fThread = new Thread() {
        public void run() {
          fFirst.setStatus(ProgressWizardPane.STATUS_RUNNING);
          fFirst.setStatus(ProgressWizardPane.STATUS_SUCCEEDED);
          fSecond.setStatus(ProgressWizardPane.STATUS_RUNNING);
          fSecondRunning.countDown();
          // The worker spins with yield until stop is called, then marks the second operation as
          // failed with the text "stopped".
          while (!fStopped)
            Thread.yield();
          fSecond.setStatus(ProgressWizardPane.STATUS_FAILED);
          fSecond.setStatusText("stopped");
        }
      };
      fThread.start();
      return true;
    }

    public boolean stop() {
      if (fRefuseStop)
        return false;
      fStopped = true;
      return true;
    }

    protected String getCancelPrompt() {
      return null;
    }
  }

  @Test(timeout = 20000)
  public void progressStepRunsReportsAndCanBeCancelled() throws Exception {
    final TwoStepProgressPane progress = new TwoStepProgressPane();
    // Marked failed before the pane is shown, so finding it succeeded afterwards proves the worker
    // ran after activation.
    progress.fFirst.setStatus(ProgressWizardPane.STATUS_FAILED);
    onEdt(new Runnable() {
      public void run() {
        fWizard.addWizardPane(progress);
        fWizard.setActiveWizardPane(progress);
      }
    });
    // Waits up to 10 seconds, within the test's 20-second timeout, for the worker to reach the
    // second operation.
    assertTrue(progress.fSecondRunning.await(10, TimeUnit.SECONDS));
    assertEquals("showing the pane started it afresh", ProgressWizardPane.STATUS_SUCCEEDED, progress.fFirst.getStatus());
    assertTrue(progress.isRunning());
    // Runs any updates posted by the status changes before Back's state is read.
    onEdt(new Runnable() {
      public void run() {
      }
    });
    assertFalse("no going back while an operation runs", fWizard.btnBack.isEnabled());

    // While stop is refused, Cancel must leave the result at RESULT_NONE and the worker still
    // running.
    progress.fRefuseStop = true;
    onEdt(new Runnable() {
      public void run() {
        fWizard.getCancelButton().doClick();
      }
    });
    assertEquals("a pane that refuses to stop keeps the wizard open", JCDialog.RESULT_NONE, fWizard.getModalResult());
    assertTrue(progress.isRunning());

    progress.fRefuseStop = false;
    onEdt(new Runnable() {
      public void run() {
        fWizard.getCancelButton().doClick();
      }
    });
    // join waits until the worker has seen fStopped and written its final status before that
    // status is checked.
    progress.fThread.join();
    assertTrue(progress.fStopped);
    assertEquals(JCDialog.RESULT_CANCEL, fWizard.getModalResult());
    assertEquals(ProgressWizardPane.STATUS_FAILED, progress.fSecond.getStatus());
    assertEquals("stopped", progress.fSecond.getStatusText());
  }

  @Test
  public void internetConnectionStepChecksAndStoresItsSettings() throws Exception {
    final InternetConnectionWizardPane pane = new InternetConnectionWizardPane();
    // Holds the finish answers computed on the event thread so the test thread can assert on them.
    final int[] finished = new int[2];
    onEdt(new Runnable() {
      public void run() {
        fWizard.addWizardPane(pane);
        // A proxy choice with no host makes finish return 0 and record one error; switching to a
        // direct connection returns 1 and leaves no proxy host property set.
        pane.rbtnProxy.doClick();
        finished[0] = pane.finish();
        pane.rbtnDirect.doClick();
        finished[1] = pane.finish();
      }
    });
    assertEquals("a proxy without a host is refused", 0, finished[0]);
    assertEquals(1, fWizard.fErrors.size());
    assertEquals("a direct connection is taken", 1, finished[1]);
    assertNull(System.getProperties().getProperty(InternetConnectionWizardPane.PROPERTY_HTTP_PROXY_HOST));

    // Setting the property before activate shows the pane reads the current settings: the proxy
    // option selected and the host field filled and enabled. The property is removed in finally so
    // later tests see no proxy.
    System.getProperties().setProperty(InternetConnectionWizardPane.PROPERTY_HTTP_PROXY_HOST, "proxy.test");
    try {
      final InternetConnectionWizardPane reader = new InternetConnectionWizardPane();
      onEdt(new Runnable() {
        public void run() {
          reader.activate(null);
        }
      });
      assertTrue(reader.rbtnProxy.isSelected());
      assertEquals("proxy.test", reader.edtHttpProxyHost.getText());
      assertTrue(reader.edtHttpProxyHost.isEnabled());
    } finally {
      System.getProperties().remove(InternetConnectionWizardPane.PROPERTY_HTTP_PROXY_HOST);
    }

    // A dedicated preferences node under the user root, removed in finally.
    final Preferences prefs = Preferences.userRoot().node("dev.gui.wizard.WizardTest");
    final InternetConnectionWizardPane saver = new InternetConnectionWizardPane();
    saver.setPreferences(prefs);
    try {
      onEdt(new Runnable() {
        public void run() {
          fWizard.addWizardPane(saver);
          saver.rbtnProxy.doClick();
          saver.edtHttpProxyHost.setText("proxy.test");
          saver.edtHttpProxyPort.setText("3128");
          saver.edtHttpProxyUser.setText("user");
          saver.edtHttpProxyPassword.setText("secret");
          finished[0] = saver.finish();
        }
      });
      assertEquals(1, finished[0]);
      // No value stored under any key may equal the password that was typed.
      for (String key : prefs.keys())
        assertFalse("the proxy password is not kept in the preferences", "secret".equals(prefs.get(key, null)));
    } finally {
      // A direct-connection finish runs again before the node is removed; earlier in this test
      // such a finish left no proxy host in the system properties.
      onEdt(new Runnable() {
        public void run() {
          saver.rbtnDirect.doClick();
          saver.finish();
        }
      });
      prefs.removeNode();
    }
  }
}
