package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.gui.dialogs.BasicLicenseWizard;
import com.jp.protection.gui.dialogs.panes.LicenseLocationWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.LicenseActivationProgressPane;
import com.jp.protection.gui.dialogs.pro.panes.LicenseActivationWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.OfflineActivationWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.OnlineActivationWizardPane;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.integration.LicensingFacade;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;

import dev.entities.Customer;
import dev.gui.ResourceUtils;
import dev.gui.UIUtils;
import dev.gui.wizard.InternetConnectionWizardPane;
import dev.gui.wizard.MessageWizardPane;
import dev.gui.wizard.ProgressWizardPane;
import dev.gui.wizard.WizardPane;
import dev.lang.NestedException;

import java.awt.Component;
import java.net.ConnectException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * License activation wizard.
 */
public class LicenseActivationWizard extends BasicLicenseWizard {
    /**
     * Resource bundle.
     */
    static ResourceBundle res = ResourceBundle.getBundle(decode(toChars("")));

    /**
     * License location wizard pane.
     */
    protected LicenseLocationWizardPane fLicenseLocationWizardPane;

    /**
     * Activation type selection wizard pane.
     */
    protected LicenseActivationWizardPane fLicenseActivationWizardPane;

    /**
     * Offline activation wizard pane.
     */
    protected OfflineActivationWizardPane fOfflineActivationWizardPane;

    /**
     * Online activation wizard pane.
     */
    protected OnlineActivationWizardPane fOnlineActivationWizardPane;

    /**
     * Wait for Internet connect wizard pane.
     */
    protected InternetConnectionWizardPane fInternetConnectionWizardPane;

    /**
     * Message wizard pane.
     */
    protected MessageWizardPane fMessageWizardPane;

    /**
     * Activating license operation.
     */
    protected ProgressWizardPane.Operation fActivateOperation = new ProgressWizardPane.Operation(
            res.getString(STRINGS[6]), res.getString(STRINGS[5]));

    /**
     * License activation progress wizard pane.
     */
    protected LicenseActivationProgressPane fLicenseActivationProgressPane;

    /**
     * Indicates wizard image.
     */
    protected static final Icon WIZARD_ICON = ResourceUtils.loadImageIcon(LicenseActivationWizard.class,
            decode(toChars("")));

    /**
     * License host.
     */
    protected LicenseHostPro fLicenseHost;

    /**
     * Result of activation.
     */
    protected LicensingFacadeResult fActivateResult;

    /**
     * Login used to activate license.
     */
    protected String fLogin;

    /**
     * Password used to activate license.
     */
    protected String fPassword;

    /**
     * "Unable to activate" message.
     */
    protected static final String MSG_UNABLE_TO_ACTIVATE = res.getString(decode(toChars("")));

    /**
     * "Try Again" message.
     */
    protected static final String MSG_TRY_AGAIN = res.getString(decode(toChars("")));

    /**
     * "Unable to activate, try again" message.
     */
    protected static final String MSG_UNABLE_TO_ACTIVATE_TRY_AGAIN = MSG_UNABLE_TO_ACTIVATE + "\n" + MSG_TRY_AGAIN;

    /**
     * Wizard pane to return to after activation finished.
     */
    protected WizardPane fFinishWizardPane;

    /**
     * If set the ONLINE options will be shown.
     */
    public static final int OPTION_ACTIVATE_ONLINE = 0x0001;

    /**
     * If set the OFFLINE options will be shown.
     */
    public static final int OPTION_ACTIVATE_OFFLINE = 0x0002;

    /**
     * If set the BROWSE options will be shown.
     */
    public static final int OPTION_CHOOSE_LICENSE = 0x0004;

    /**
     * Default set of options.
     */
    public static final int DEFAULT_OPTIONS = OPTION_ACTIVATE_ONLINE | OPTION_ACTIVATE_OFFLINE | OPTION_CHOOSE_LICENSE;

    /**
     * Creates wizard.
     *
     * @param pParent parent.
     */
    public LicenseActivationWizard(Component pParent) {
        super(pParent);

        init();

        ((JPanel) getContentPane()).putClientProperty(STRINGS[4], STRINGS[7]);
    }

    /**
     * Creates wizard.
     */
    public LicenseActivationWizard() {
        this(null);
    }

    /**
     * Initialize wizard components.
     */
    private void init() {
        setTitle(res.getString(STRINGS[0]));
        setWizardIcon(WIZARD_ICON);

        fLicenseActivationWizardPane = new LicenseActivationWizardPane();
        addWizardPane(fLicenseActivationWizardPane);

        fLicenseLocationWizardPane = new LicenseLocationWizardPane();
        addWizardPane(fLicenseLocationWizardPane);

        fOfflineActivationWizardPane = new OfflineActivationWizardPane();
        fOfflineActivationWizardPane.setProductInfo(getProductInfo());
        fOfflineActivationWizardPane.setNextPaneName(STRINGS[1]);
        addWizardPane(fOfflineActivationWizardPane);

        fOnlineActivationWizardPane = new OnlineActivationWizardPane();
        fOnlineActivationWizardPane.setNextPaneName(STRINGS[2]);
        addWizardPane(fOnlineActivationWizardPane);

        fInternetConnectionWizardPane = createInternetConnectionWizardPane();
        addWizardPane(fInternetConnectionWizardPane);

        fMessageWizardPane = new MessageWizardPane();
        addWizardPane(fMessageWizardPane);

        fLicenseActivationProgressPane = new LicenseActivationProgressPane();
        addWizardPane(fLicenseActivationProgressPane);
        fLicenseActivationProgressPane.addOperation(fInitOperation);
        fLicenseActivationProgressPane.addOperation(fActivateOperation);
        fLicenseActivationProgressPane.addOperation(fSaveLicenseOperation);

        UIUtils.applyComponentOrientation(this);
    }

    /**
     * Sets product info.
     *
     * @param pProductInfo productInfo.
     */
    @Override
    public void setProductInfo(ProductInfo pProductInfo) {
        super.setProductInfo(pProductInfo);

        setTitle(pProductInfo.getShortName() + STRINGS[3] + res.getString(STRINGS[0]));

        fOfflineActivationWizardPane.setProductInfo(pProductInfo);
    }

    /**
     * Returns license host.
     */
    public LicenseHostPro getLicenseHost() {
        return fLicenseHost;
    }

    /**
     * Sets license host.
     *
     * @param pLicenseHost license host.
     */
    public void setLicenseHost(LicenseHostPro pLicenseHost) {
        fLicenseHost = pLicenseHost;
    }

    /**
     * Returns {@link com.jp.protection.gui.dialogs.panes.LicenseLocationWizardPane}.
     *
     * @return {@link com.jp.protection.gui.dialogs.panes.LicenseLocationWizardPane}.
     */
    public LicenseLocationWizardPane getLicenseLocationWizardPane() {
        return fLicenseLocationWizardPane;
    }

    /**
     * Returns {@link LicenseActivationWizardPane}.
     *
     * @return {@link LicenseActivationWizardPane}.
     */
    public LicenseActivationWizardPane getLicenseActivationWizardPane() {
        return fLicenseActivationWizardPane;
    }

    /**
     * Returns {@link OfflineActivationWizardPane}.
     *
     * @return {@link OfflineActivationWizardPane}.
     */
    public OfflineActivationWizardPane getOfflineActivationWizardPane() {
        return fOfflineActivationWizardPane;
    }

    /**
     * Returns {@link OnlineActivationWizardPane}.
     *
     * @return {@link OnlineActivationWizardPane}.
     */
    public OnlineActivationWizardPane getOnlineActivationWizardPane() {
        return fOnlineActivationWizardPane;
    }

    /**
     * Returns {@link InternetConnectionWizardPane}.
     *
     * @return {@link InternetConnectionWizardPane}.
     */
    public InternetConnectionWizardPane getInternetConnectionWizardPane() {
        return fInternetConnectionWizardPane;
    }

    /**
     * Returns license reader.
     *
     * @return license reader.
     */
    @Override
    public LicenseReader getLicenseReader() {
        return fLicenseHost != null ? fLicenseHost.getLicenseReader() : super.getLicenseReader();
    }

    /**
     * Returns result of activation.
     *
     * @return result of activation.
     */
    public LicensingFacadeResult getActivationResult() {
        return fActivateResult;
    }

    /**
     * Returns license bytes read by the license host.
     *
     * @return license bytes.
     */
    protected byte[] getLicenseBytes() {
        return fLicenseHost.getLicenseReader().getLicenseBytes();
    }

    /**
     * Returns login used to activate license.
     *
     * @return login used to activate license.
     */
    public String getLogin() {
        return fLogin;
    }

    /**
     * Sets login used to activate license.
     *
     * @param pLogin login.
     */
    public void setLogin(String pLogin) {
        fLogin = pLogin;
    }

    /**
     * Returns password used to activate license.
     *
     * @return password used to activate license.
     */
    public String getPassword() {
        return fPassword;
    }

    /**
     * Sets password used to activate license.
     *
     * @param pPassword password used to activate license.
     */
    public void setPassword(String pPassword) {
        fPassword = pPassword;
    }

    /**
     * Activates license.
     *
     * @return true if activated.
     */
    public boolean activateLicense() {
        return activateLicense(true);
    }

    /**
     * Activates license.
     *
     * @param pShowErrors if true errors will be shown.
     * @return true if activated.
     */
    public boolean activateLicense(boolean pShowErrors) {
        // flag shared with LicensingWizardPro that enables the additional error reports
        boolean wizardProFlag = LicensingWizardPro.z;
        boolean result = false;
        fActivateResult = null;
        byte[] license = null;
        try {
            Customer user = fOnlineActivationWizardPane.getCustomer();
            LicensingFacade licensingFacade = getLicensingFacade();
            fActivateOperation.setStatus(ProgressWizardPane.STATUS_RUNNING);
            try {
                fActivateResult = licensingFacade.activateLicense(
                        getLicenseBytes(),
                        user,
                        getLicenseHost().getActivationKey(),
                        fLogin,
                        fPassword,
                        null);
                fActivateOperation.setStatus(ProgressWizardPane.STATUS_SUCCEEDED);
            } catch (Throwable e) {
                fActivateOperation.setStatus(ProgressWizardPane.STATUS_FAILED);
                throw e;
            }
            if (fActivateResult != null) {
                if (fActivateResult.getResult() == 1) {
                    license = fActivateResult.getLicenseBytes();
                } else {
                    if (pShowErrors) {
                        error(MSG_UNABLE_TO_ACTIVATE + "\n" + fActivateResult.getMessage());
                        if (wizardProFlag) {
                            error(MSG_UNABLE_TO_ACTIVATE_TRY_AGAIN);
                        }
                    }
                }
            } else {
                error(MSG_UNABLE_TO_ACTIVATE_TRY_AGAIN);
            }
        } catch (NestedException e) {
            error(e);
            if (pShowErrors)
                if (e.getNestedException() instanceof ConnectException
                        || e.getNestedException() instanceof java.rmi.ConnectException) {
                    error(MSG_UNABLE_TO_ACTIVATE + "\n" + e.getMessage() + "\n" + MSG_TRY_AGAIN);
                    if (wizardProFlag) {
                        error(MSG_UNABLE_TO_ACTIVATE_TRY_AGAIN);
                    }
                } else {
                    error(MSG_UNABLE_TO_ACTIVATE_TRY_AGAIN);
                }
        } catch (Throwable e) {
            error(e);
            if (pShowErrors)
                error(MSG_UNABLE_TO_ACTIVATE_TRY_AGAIN);
        }
        if (license != null)
            result = saveLicense(license);
        return result;
    }

    /**
     * Saves license.
     *
     * @param pLicense license bytes.
     * @return true if license saved.
     */
    @Override
    protected boolean saveLicense(byte[] pLicense) {
        boolean result = super.saveLicense(pLicense);
        if (!result) {
            fActivateResult = null;
        }
        return result;
    }

    /**
     * Finishes wizard.
     *
     * @return ok or cancel
     */
    @Override
    protected int doFinish() {
        boolean doFinish;
        if (fActiveWizardPane instanceof LicenseActivationWizardPane
                || fActiveWizardPane instanceof OnlineActivationWizardPane
                || fActiveWizardPane instanceof InternetConnectionWizardPane) {
            doFinish = fActiveWizardPane.finish() == 1;
            if (doFinish) {
                fFinishWizardPane = fActiveWizardPane;
                fLicenseActivationProgressPane.setBackPaneName(fActiveWizardPane.getName());
                setActiveWizardPane(fLicenseActivationProgressPane);
                doFinish = false;
                if (LicensingWizardPro.z)
                    doFinish = super.doFinish() == 1;
            }
        } else {
            doFinish = super.doFinish() == 1;
        }
        return doFinish ? 1 : 0;
    }

    /**
     * Processes result of activation.
     */
    public void processActivationResult() {
        boolean wizardProFlag = LicensingWizardPro.z;
        LicensingFacadeResult activationResult = getActivationResult();
        if (activationResult != null && activationResult.getResult() == 1) {
            if (activationResult.getLicenseBytes() == null) {
                initMessagePane(fMessageWizardPane, activationResult);
                fMessageWizardPane.setBackPaneName(fActiveWizardPane.getBackPaneName());
                setActiveWizardPane(fMessageWizardPane);
                if (!wizardProFlag) {
                    return;
                }
            }
            setModalResult(RESULT_OK);
            setVisible(false);
            if (!wizardProFlag) {
                return;
            }
        }
        if (fFinishWizardPane != null) {
            setActiveWizardPane(fFinishWizardPane);
        }
    }

    /**
     * Shows the first wizard pane and executes wizard modal.
     *
     * @return result of modal execution.
     */
    @Override
    public boolean executeModal() {
        setActiveWizardPane(fLicenseActivationWizardPane);
        return super.executeModal();
    }

    /**
     * Returns options.
     *
     * @return options.
     */
    public int getOptions() {
        return fLicenseActivationWizardPane.getOptions();
    }

    /**
     * Sets options.
     *
     * @param pOptions options. Should be combination of OPTION_* values.
     */
    public void setOptions(int pOptions) {
        fLicenseActivationWizardPane.setOptions(pOptions);
    }

    /**
     * Returns issue description.
     *
     * @return issue description.
     */
    public String getIssueDescription() {
        return fLicenseActivationWizardPane.getIssueDescription();
    }

    /**
     * Sets issue description.
     *
     * @param pIssueDescription issue description.
     */
    public void setIssueDescription(String pIssueDescription) {
        fLicenseActivationWizardPane.setIssueDescription(pIssueDescription);
    }

    /**
     * Returns issue name.
     *
     * @return issue name.
     */
    public String getIssueName() {
        return fLicenseActivationWizardPane.getIssueName();
    }

    /**
     * Sets issue name.
     *
     * @param pIssueName issue name.
     */
    public void setIssueName(String pIssueName) {
        fLicenseActivationWizardPane.setIssueName(pIssueName);
    }

    /**
     * Encoded resource keys, pane names and property values.
     */
    private static final String[] STRINGS = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * First step of decoding an encoded string constant.
     *
     * @param pEncoded encoded string.
     * @return characters to decode.
     */
    private static char[] toChars(String pEncoded) {
        char[] chars = pEncoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x16;
        }
        return chars;
    }

    /**
     * Second step of decoding an encoded string constant.
     *
     * @param pChars characters to decode.
     * @return decoded string.
     */
    private static String decode(char[] pChars) {
        for (int i = 0; i < pChars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x01;
                    break;
                case 1:
                    key = 0x77;
                    break;
                case 2:
                    key = 0x16;
                    break;
                case 3:
                    key = 0x22;
                    break;
                default:
                    key = 0x16;
                    break;
            }
            pChars[i] ^= key;
        }
        return new String(pChars).intern();
    }
}
