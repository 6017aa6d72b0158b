/*
 * Adds an account, a content stream URL with its encryption type, and a date to the server URL,
 * all fixed at construction.
 */
package tv.freewheel.ad.request.config;

import java.util.Date;

import tv.freewheel.ad.interfaces.IConstants;

/**
 * A request for a server-stitched stream of the given content. The date may be null.
 */
public class CTSAdRequestConfiguration extends AdRequestConfiguration {
    private final String accountPid;
    private final String accountId;
    private final String contentStreamURL;
    private final IConstants.CTSUrlEncryptionType encryptionType;
    private final Date date;

    /**
     * No argument is checked, so any of them may be null.
     */
    public CTSAdRequestConfiguration(String serverURL, String accountPid, String accountId, String contentStreamURL,
                                     IConstants.CTSUrlEncryptionType encryptionType, Date date) {
        super(serverURL);
        this.accountPid = accountPid;
        this.accountId = accountId;
        this.contentStreamURL = contentStreamURL;
        this.encryptionType = encryptionType;
        this.date = date;
    }

    public String getAccountPid() {
        return accountPid;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getContentStreamURL() {
        return contentStreamURL;
    }

    public IConstants.CTSUrlEncryptionType getEncryptionTypeForContentStreamURL() {
        // Returns the encryptionType given to the constructor.
        return encryptionType;
    }

    public Date getDate() {
        // The same Date object that was passed in, not a copy, so changes to it show here.
        return date;
    }
}
