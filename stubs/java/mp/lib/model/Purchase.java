// Stand-in for the vendored billing SDK's purchase (the rest of that SDK is missing): one SMS
// payment, its keywords and its status (1 pending, 2 successful, 3 failed), saved in a
// SharedPreferences storage under its message id.
package mp.lib.model;

import android.content.SharedPreferences;

public class Purchase {

    private static long nextMessageId = 1;

    final long messageId;
    final String serviceId;
    final String serviceSecret;
    final String shortcode;
    final String message;
    final String successKeyword;
    final String failureKeyword;
    String secondarySuccessKeyword = "";
    String secondaryFailureKeyword = "";
    int confirmationMode = 0;
    String confirmationKeyword = "";
    boolean persist = true;

    private int status = 1;
    private String errorMessage;
    private String confirmationMessage;

    public Purchase(String serviceId, String serviceSecret, String shortcode, String message,
            String successKeyword, String failureKeyword) {
        synchronized (Purchase.class) {
            this.messageId = nextMessageId++;
        }
        this.serviceId = serviceId;
        this.serviceSecret = serviceSecret;
        this.shortcode = shortcode;
        this.message = message;
        this.successKeyword = successKeyword;
        this.failureKeyword = failureKeyword;
    }

    /** The text sent: the purchase's message, then the client data. */
    public String buildMessageText(String clientData) {
        return message + " " + clientData;
    }

    public boolean save(SharedPreferences storage) {
        return storage.edit()
                .putInt(messageId + ".status", status)
                .putString(messageId + ".error", errorMessage)
                .putString(messageId + ".confirmation", confirmationMessage)
                .commit();
    }

    public long getMessageId() {
        return messageId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceSecret() {
        return serviceSecret;
    }

    public String getShortcode() {
        return shortcode;
    }

    public String getSuccessKeyword() {
        return successKeyword;
    }

    public String getSecondarySuccessKeyword() {
        return secondarySuccessKeyword;
    }

    public String getFailureKeyword() {
        return failureKeyword;
    }

    public String getSecondaryFailureKeyword() {
        return secondaryFailureKeyword;
    }

    public int getConfirmationMode() {
        return confirmationMode;
    }

    public String getConfirmationKeyword() {
        return confirmationKeyword;
    }

    public boolean shouldPersist() {
        return persist;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getConfirmationMessage() {
        return confirmationMessage;
    }

    public void setConfirmationMessage(String confirmationMessage) {
        this.confirmationMessage = confirmationMessage;
    }
}
