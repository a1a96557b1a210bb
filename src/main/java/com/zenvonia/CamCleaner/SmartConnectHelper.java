/*
 * Wraps the nvcP2PComm smart connection calls and keeps the target SSID, password, extra info and
 * an encryption type code between calls. updateSecurityMode sets the SSID and picks the code from
 * a matching scan result, so it should run before startSmartConnect, which sends both. checkRetry
 * is meant to be called repeatedly: while a connection is wanted, it counts calls and alternately
 * stops and restarts the library connection.
 */
package com.zenvonia.CamCleaner;

import android.net.wifi.ScanResult;
import android.util.Log;

import com.zenvonia.p2pComm.nvcP2PComm;

import java.util.List;

public class SmartConnectHelper {
    public String ssid = "";
    public String password = "";
    public String extraInfo = "";
    // Encryption type code handed to the smart connection library
    byte encryptionType = 8;
    /**
     * Number of checkRetry calls since the last automatic stop, restart or reset.
     */
    int retryCount = 0;
    /**
     * Set by startSmartConnect and cleared only by stopSmartConnect; checkRetry acts only while it
     * is true, and its automatic stop leaves it true so that a restart follows.
     */
    boolean connecting = false;
    /**
     * Whether the library connection is running; checkRetry's automatic stop and resetRetryCount
     * clear it without clearing connecting.
     */
    boolean started = false;

    public void stopSmartConnect() {
        nvcP2PComm.ELAINStopSmartConnection();
        this.started = false;
        this.connecting = false;
        Log.d("SCHITM", "ELain StopSmartCnnt");
    }

    /**
     * Keeps password and extraInfo on the object so that checkRetry can restart with the same
     * values.
     */
    public void startSmartConnect(String password, String extraInfo) {
        this.extraInfo = extraInfo;
        // Initialization runs on every start, including restarts from checkRetry.
        nvcP2PComm.ELAINInitSmartConnection(null, 0, 1);
        nvcP2PComm.ELAINStartSmartConnection(this.ssid, password, "", this.encryptionType);
        this.started = true;
        this.connecting = true;
        this.password = password;
        Log.d("SCHITM", "ELain StartSmartCnnt");
    }

    /**
     * Sets encryptionType from the capabilities of a scan result whose SSID equals ssid, and keeps
     * the previous code if nothing matches. The checks run in a fixed order: for example
     * "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" passes the combined PSK test and gives 9, while
     * "[WPA2-PSK-CCMP]" alone gives 7.
     */
    public void updateSecurityMode(String ssid, List<ScanResult> results) {
        this.ssid = ssid;
        int cnt = results.size();
        for (int i = 0; i < cnt; i++) {
            ScanResult wifi = results.get(i);
            if (wifi.SSID.equals(this.ssid)) {
                boolean haveWPA1PSKParotical = wifi.capabilities.contains("WPA-PSK");
                boolean haveWPA2PSKParotical = wifi.capabilities.contains("WPA2-PSK");
                boolean haveWPA1EAPParotical = wifi.capabilities.contains("WPA-EAP");
                boolean haveWPA2EAPParotical = wifi.capabilities.contains("WPA2-EAP");
                // WEP is tested first, so it wins over any WPA markers in the same string.
                if (wifi.capabilities.contains("WEP")) {
                    this.encryptionType = 0;
                    return;
                }
                if (haveWPA1PSKParotical && haveWPA2PSKParotical) {
                    this.encryptionType = 9;
                    return;
                }
                if (haveWPA2PSKParotical) {
                    this.encryptionType = 7;
                    return;
                }
                if (haveWPA1PSKParotical) {
                    this.encryptionType = 4;
                    return;
                }
                if (haveWPA1EAPParotical && haveWPA2EAPParotical) {
                    this.encryptionType = 8;
                    return;
                }
                if (haveWPA2EAPParotical) {
                    this.encryptionType = 6;
                    return;
                } else if (haveWPA1EAPParotical) {
                    this.encryptionType = 3;
                    return;
                } else {
                    // A match with no known marker, such as an open network, gets code 0, and the
                    // loop keeps going, so a later entry with the same SSID can still set another
                    // code.
                    this.encryptionType = 0;
                }
            }
        }
    }

    /**
     * Clears the counter and started but not connecting, so the next checkRetry calls count toward
     * a restart rather than a stop.
     */
    public void resetRetryCount() {
        this.retryCount = 0;
        this.started = false;
    }

    public void checkRetry() {
        if (this.connecting) {
            if (this.started) {
                // Starting from 0, calls 1 to 21 only increment the count, so the 22nd call while
                // started stops the library and resets the count; 22 calls after that, the else
                // branch restarts it.
                if (this.retryCount > 20) {
                    Log.d("SCHITM", "Auto ELAINStopSmartConnection");
                    nvcP2PComm.ELAINStopSmartConnection();
                    this.started = false;
                    this.retryCount = 0;
                    return;
                }
            } else if (this.retryCount > 20) {
                startSmartConnect(this.password, this.extraInfo);
                this.retryCount = 0;
                return;
            }
            this.retryCount++;
        }
    }
}
