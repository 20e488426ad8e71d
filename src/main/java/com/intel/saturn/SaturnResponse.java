/*
 * Result holder returned by SaturnClient.queryOtpStatus. Its defaults (GenericError, message
 * "Error", no OTP, no update, null URL) describe a failed query, and only a successful reply
 * overwrites them. The package-private constructor means only this package creates instances.
 */
package com.intel.saturn;

public class SaturnResponse {
    private ClientError status = ClientError.GenericError;
    private String url = null;
    private boolean otp = false;
    private String message = "Error";
    private boolean appUpdateRequired = false;


    SaturnResponse() {

    }


    public ClientError getStatus() {
        return status;
    }

    public void setStatus(ClientError status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOtp(boolean otp) {
        this.otp = otp;
    }

    public String getUrl() {
        return url;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAppUpdateRequired(boolean appUpdateRequired) {
        this.appUpdateRequired = appUpdateRequired;
    }

    public String getMessage() {
        return message;
    }

    public boolean isOtp() {
        return otp;
    }

    public boolean isAppUpdateRequired() {
        return appUpdateRequired;
    }
}
