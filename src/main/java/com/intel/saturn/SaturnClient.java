/*
 * Client for a remote REST service reached over HTTPS, where every request goes through fetchJson
 * and a null result means a failure. requestActivation sends an activation code with device
 * details and saves the returned device id in the private "Saturn" preferences. getAccountStatus
 * and queryOtpStatus need that stored id, so they report failure until activation has succeeded.
 * queryOtpStatus also keeps an MD5 snapshot of the device details in the same preferences so that
 * full details are sent only when they change. A trust level of -2 erases the stored id, so the
 * device must be activated again.
 */
package com.intel.saturn;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class SaturnClient {
    private String baseUrl = null;
    /**
     * Package-private so CertVerifier can read them. Each must appear as a substring of the server
     * certificate's issuer or subject name.
     */
    String issuerName = null;
    String subjectName = null;
    /**
     * Built without a Context, so only its Build-based values are used here. The MAC and device id
     * come from the constructor arguments instead.
     */
    private DeviceInfo deviceInfo = null;
    private Context context = null;
    private String macAddress = "";
    private String telephonyDeviceId = "";

    public SaturnClient(Context context, String telephonyDeviceId, String macAddress, String baseUrl, String issuerName, String subjectName) {
        this.context = context;
        this.deviceInfo = new DeviceInfo();
        this.macAddress = macAddress;
        this.telephonyDeviceId = telephonyDeviceId;
        this.baseUrl = baseUrl;
        this.subjectName = subjectName;
        this.issuerName = issuerName;
    }

    /**
     * Sends a GET to url and parses the whole body as one JSON object. It returns null on any
     * failure: a connection error, a timeout, an HTTP error status (getInputStream throws) or a
     * body that is not a JSON object.
     */
    private JSONObject fetchJson(final String url) {
        JSONObject json = null;
        HttpsURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            URL javaUrl = new URL(url);
            // Log without the query string, which carries the service key and device id
            Log.d("Saturn", javaUrl.getHost() + javaUrl.getPath());
            urlConnection = (HttpsURLConnection) javaUrl.openConnection();
            // Each connection gets its own CertVerifier bound to this client's issuerName and
            // subjectName.
            urlConnection.setHostnameVerifier(new CertVerifier(this));
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            // Only the read timeout is set, so a response that sends no data for 60000 ms (one
            // minute) fails and yields null.
            urlConnection.setReadTimeout(60000);
            urlConnection.connect();
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String content = "";
            String line;
            // Lines are joined without separators. This does not matter for JSON, where line
            // breaks between tokens are only whitespace.
            while ((line = reader.readLine()) != null) {
                content += line;
            }
            json = new JSONObject(content);
        } catch (Exception ex) {
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }

        return json;
    }

    /**
     * Saves the server-issued id under "DeviceID" in the "Saturn" preferences (mode 0 is
     * MODE_PRIVATE), where getStoredDeviceId reads it. Returns 1 if no exception was thrown,
     * otherwise -1.
     */
    private int storeDeviceId(final String device) {
        int returnValue = -1;
        SharedPreferences prefs;
        try {
            prefs = context.getSharedPreferences("Saturn", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("DeviceID", device);
            editor.commit();
            returnValue = 1;
        } catch (Exception ex) {
        }
        return returnValue;
    }

    /**
     * Removes "DeviceID", so getAccountStatus and queryOtpStatus find no id until
     * requestActivation succeeds again. Gives the same 1/-1 result as storeDeviceId.
     */
    private int clearDeviceId() {
        int returnValue = -1;
        SharedPreferences prefs;
        try {
            prefs = context.getSharedPreferences("Saturn", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("DeviceID");
            editor.commit();
            returnValue = 1;
        } catch (Exception ex) {
        }
        return returnValue;
    }

    /**
     * Returns the MD5 of data's default-charset bytes as 32 lowercase hex digits, or null if
     * hashing throws. queryOtpStatus compares these strings to detect changed device details.
     */
    private String md5(String data) {
        String result = null;
        StringBuffer sb;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data.getBytes());
            byte[] digest = md.digest();
            sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF keeps the byte unsigned, so -1 becomes "ff" rather than a
                // sign-extended value. A byte of 10 gives "a", which the loop pads to "0a" so each
                // byte takes exactly two digits.
                String hex = Integer.toHexString(0xFF & digest[i]);
                while (hex.length() < 2)
                    hex = "0" + hex;
                sb.append(hex);
            }
            result = sb.toString();
        } catch (Exception ex) {

        }
        return result;

    }

    /**
     * Registers this device with the activation code. On success it stores the returned DeviceId,
     * which the other queries need.
     */
    public ActivationResult requestActivation(String customer, String activationCode) {
        ActivationResult returnValue = ActivationResult.GenericError;
        try {
            // Only customer and activationCode are URL-encoded. The device fields go in as
            // returned, with spaces already stripped from model and manufacturer by DeviceInfo.
            JSONObject json = fetchJson(baseUrl +
                    "/Broker/SaturnService.svc/Rest/aszx?val0=YOUR_SERVICE_KEY" +
                    "&val1=" + URLEncoder.encode(customer, "UTF-8") +
                    "&val2=" + URLEncoder.encode(activationCode, "UTF-8") +
                    "&val3=" + deviceInfo.getPlatform() +
                    "&val4=" + deviceInfo.getOsVersion() +
                    "&val5=" + deviceInfo.checkIntegrity() +
                    "&val6=" + deviceInfo.getModel() +
                    "&val7=" + deviceInfo.getManufacturer() +
                    "&val8=" + macAddress +
                    "&val9=" + telephonyDeviceId);
            // A null here stands for every transport or parse failure inside fetchJson.
            if (json == null) {
                returnValue = ActivationResult.ServerError;
            } else {
                // A reply missing IsSuccessful, DeviceId or ErrorMessage throws JSONException,
                // which the catch below absorbs, leaving GenericError.
                if (json.getBoolean("IsSuccessful") == true) {
                    if (storeDeviceId(json.getString("DeviceId")) != -1) {
                        returnValue = ActivationResult.ActivationSucceeded;
                    } else {
                        returnValue = ActivationResult.DeviceIDCouldNotBeStored;
                    }
                } else {
                    String errorCode = json.getString("ErrorMessage");
                    // Messages are matched by substring in this order, and the first match wins. A
                    // message matching none of them leaves GenericError.
                    if (errorCode.contains("OTA not exists")) {
                        returnValue = ActivationResult.OTANotExist;
                    } else if (errorCode.contains("OTA Expired")) {
                        returnValue = ActivationResult.OTAExpired;
                    } else if (errorCode.contains("Input Error.")) {
                        returnValue = ActivationResult.InputValidationError;
                    } else if (errorCode.contains("Device already exists.")) {
                        returnValue = ActivationResult.DeviceAlreadyExists;
                    } else if (errorCode.contains("OTA Locked")) {
                        returnValue = ActivationResult.OTAWasRemoved;
                    } else if (errorCode.contains("Please Register to the service portal.example")) {
                        returnValue = ActivationResult.NeedToRegister;
                    }
                }
            }
        } catch (Exception ex) {
        }

        return returnValue;
    }

    /**
     * Returns the id saved by requestActivation, or null when none is stored or the preferences
     * cannot be read.
     */
    public String getStoredDeviceId() {
        String deviceId = null;
        SharedPreferences prefs = null;
        try {
            prefs = context.getSharedPreferences("Saturn", 0);
            deviceId = prefs.getString("DeviceID", null);
        } catch (Exception ex) {
        }


        return deviceId;
    }

    /**
     * Returns the server's integer Result for the stored id. It returns -1 when no id is stored,
     * the request fails, Status is not "Successful" or a field is missing, so a server Result of
     * -1 looks the same as these failures.
     */
    public int getAccountStatus() {
        int returnValue = -1;
        try {
            String deviceId = getStoredDeviceId();
            if (deviceId != null) {
                JSONObject json = fetchJson(baseUrl +
                        "/Broker/SaturnService.svc/Rest/NEAccount?val0=YOUR_SERVICE_KEY" +
                        "&val1=" + deviceId);
                if ((json != null) && (json.getString("Status").equals("Successful") == true)) {
                    returnValue = json.getInt("Result");
                }
            }
        } catch (Exception ex) {
        }

        return returnValue;
    }

    /**
     * Asks the server for the device's trust level, OTP flag, app-update flag and URL, and packs
     * them into a SaturnResponse whose status also reports local failures. The result is never
     * null.
     */
    public SaturnResponse queryOtpStatus(String appName, String appVersion) {
        SaturnResponse reply = new SaturnResponse();
        try {
            String deviceId = getStoredDeviceId();
            if (deviceId == null) {
                reply.setStatus(ClientError.DeviceIDNotFound);
            } else {
                // LastSnapshot holds the md5 of the device-detail string as of the last successful
                // query.
                SharedPreferences prefs = context.getSharedPreferences("Saturn", 0);
                String snapshot = prefs.getString("LastSnapshot", null);
                JSONObject json;
                // Full device details are only sent when they changed since the last successful query
                if ((snapshot != null) && (snapshot.equals(md5(deviceInfo.getPlatform() + deviceInfo.getOsVersion() + deviceInfo.checkIntegrity() + deviceInfo.getModel() + deviceInfo.getManufacturer() + macAddress + telephonyDeviceId)) == true)) {
                    // Details are unchanged since the last success, so val2–val6 carry fixed
                    // placeholders and val9=false. Only the ids, MAC and app info are real.
                    json = fetchJson(baseUrl +
                            "/Broker/SaturnService.svc/Rest/qdre?val0=YOUR_SERVICE_KEY" +
                            "&val1=" + deviceId +
                            "&val2=Android" +
                            "&val3=1.1.1" +
                            "&val4=0" +
                            "&val5=na" +
                            "&val6=na" +
                            "&val7=" + macAddress +
                            "&val8=" + telephonyDeviceId +
                            "&val9=false" +
                            "&val10=" + appName +
                            "&val11=" + appVersion);
                } else {
                    // Reached on the first query, after any change, or when md5 returned null. The
                    // full details go with val9=true.
                    json = fetchJson(baseUrl +
                            "/Broker/SaturnService.svc/Rest/qdre?val0=YOUR_SERVICE_KEY" +
                            "&val1=" + deviceId +
                            "&val2=" + deviceInfo.getPlatform() +
                            "&val3=" + deviceInfo.getOsVersion() +
                            "&val4=" + deviceInfo.checkIntegrity() +
                            "&val5=" + deviceInfo.getModel() +
                            "&val6=" + deviceInfo.getManufacturer() +
                            "&val7=" + macAddress +
                            "&val8=" + telephonyDeviceId +
                            "&val9=true" +
                            "&val10=" + appName +
                            "&val11=" + appVersion);
                }
                // The request or parse failed, giving ServerError with message "Error".
                if (json == null) {
                    reply.setMessage("Error");
                    reply.setStatus(ClientError.ServerError);
                } else {
                    reply.setMessage("Error");
                    // When IsSuccessful is false, the reply keeps its defaults: GenericError and
                    // "Error".
                    if (json.getBoolean("IsSuccessful") == true) {
                        final SharedPreferences.Editor editor = prefs.edit();
                        // The snapshot is committed before the other fields are read. If OTP,
                        // AppVersion, URL or TrustLevel is missing, the catch returns "Error", but
                        // later queries still use the short form.
                        editor.putString("LastSnapshot", md5(deviceInfo.getPlatform() + deviceInfo.getOsVersion() + deviceInfo.checkIntegrity() + deviceInfo.getModel() + deviceInfo.getManufacturer() + macAddress + telephonyDeviceId));
                        editor.commit();

                        reply.setOtp(json.getBoolean("OTP"));
                        reply.setAppUpdateRequired(json.getBoolean("AppVersion"));
                        reply.setUrl(json.getString("URL"));
                        reply.setMessage("Successfull");
                        // Levels 0–4 map to TL0–TL4, and -1 is a server error. Any other value,
                        // e.g. 5, gives GenericError.
                        switch (json.getInt("TrustLevel")) {
                            case 0:
                                reply.setStatus(ClientError.TL0);
                                break;
                            case 1:
                                reply.setStatus(ClientError.TL1);
                                break;
                            case 2:
                                reply.setStatus(ClientError.TL2);
                                break;
                            case 3:
                                reply.setStatus(ClientError.TL3);
                                break;
                            case 4:
                                reply.setStatus(ClientError.TL4);
                                break;
                            case -1:
                                reply.setStatus(ClientError.ServerError);
                                break;
                            case -2:
                                // -2 marks a blocked device. Removing the stored id makes the next
                                // query return DeviceIDNotFound until requestActivation runs
                                // again.
                                clearDeviceId();
                                reply.setStatus(ClientError.DeviceIsBlocked);
                                break;
                            default:
                                reply.setStatus(ClientError.GenericError);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // The status keeps whatever was already set, normally the GenericError default.
            reply.setMessage("Error");
        }
        return reply;
    }
}
