/*
 * Sends the media-service request behind one spinner pick in the profile editor and applies its
 * outcome. A subclass decides which pick needs a request and calls sendChange with the method
 * name, response class and optional configuration token. The request runs on a new thread, and its
 * result is handed back to the UI thread. There, success calls applyChange and saves the device,
 * and failure restores the spinner from getStoredName. The activity, adapter, device and profile
 * are shared with the editor, so a change applied here is visible to it directly.
 */
package net.solrovan.onvifer.explore;

import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.SoapParam;
import net.solrovan.android.ONVIF.ver10.schema.Profile;
import net.solrovan.android.utility;

/**
 * Common part of the profile editor's four spinner listeners: sends one Add or Remove
 * configuration request to the media service on a worker thread. On success the change is put
 * into the profile and the device is saved; on failure the spinner goes back to the stored name.
 */
abstract class ProfileChangeListener implements AdapterView.OnItemSelectedListener {
    /**
     * The editor whose stored configuration names getStoredName and applyChange read and write.
     */
    EditProfileActivity activity;
    /**
     * Used only to find the spinner position of the stored name when a failed change is rolled
     * back.
     */
    ArrayAdapter<String> adapter;
    ONVIFDevice device;
    Profile profile;

    ProfileChangeListener(EditProfileActivity activity, ArrayAdapter<String> adapter, ONVIFDevice device, Profile profile) {
        this.activity = activity;
        this.adapter = adapter;
        this.device = device;
        this.profile = profile;
    }

    /** The name the spinner showed before the pick. */
    abstract String getStoredName();

    /** Stores the new name and puts the matching configuration (null for "None") into the profile. */
    abstract void applyChange(String name);

    /** configurationToken null sends only the ProfileToken (the Remove requests). */
    void sendChange(final AdapterView<?> parent, final String name, final Class<?> responseClass, final String method, final String configurationToken) {
        // The network call stays off the UI thread, and the outcome is posted back with
        // runOnUiThread because views, the profile and the stored names are changed there.
        new Thread(new Runnable() {
            public void run() {
                SoapParam profileToken = new SoapParam(profile.getToken(), "ProfileToken");
                // Success means sendDated returned any non-null response; the address is the media
                // service's XAddr resolved against the device's own address.
                final boolean bChanged = PresetLoadTask.sendDated(activity, device, responseClass, "http://www.onvif.org/ver10/media/wsdl",
                        method, DeviceLookup.getLocalXAddr(device.sAddress, device.getMediaServiceXAddr()),
                        configurationToken == null ? new SoapParam[]{profileToken}
                                : new SoapParam[]{profileToken, new SoapParam(configurationToken, "ConfigurationToken")}) != null;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (bChanged) {
                            // Applied before saving, so the saved device already holds the new
                            // configuration.
                            applyChange(name);
                            DeviceLookup.saveONVIFDevice(activity, device);
                            utility.showMessage(activity, "The profile has been changed.");
                        } else {
                            utility.showMessage(activity, "Sorry, the device did not accept the change of the profile.");
                            // The echo of this selection is ignored, because it is the stored name.
                            parent.setSelection(adapter.getPosition(getStoredName()));
                        }
                    }
                });
            }
        }).start();
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
