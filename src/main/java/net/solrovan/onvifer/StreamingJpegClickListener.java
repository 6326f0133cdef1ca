/*
 * The three-argument constructor serves any VideoEncoding, not only JPEG. onClick lists the ONVIF
 * device's profiles whose encoder uses that encoding in a single-choice dialog, and save writes
 * the picked token to the JPEG or H.264 field of the stored device entry. Saving reloads the whole
 * device list, updates the entry, writes the list back, then drops the device's cached stream
 * information.
 */
package net.solrovan.onvifer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ListDevice;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.ver10.schema.Profile;
import net.solrovan.android.ONVIF.ver10.schema.VideoEncoding;
import net.solrovan.android.utility;

/**
 * Lets the user pick the device's profile for JPEG streaming among its JPEG profiles, and saves
 * the choice with the device.
 */
class StreamingJpegClickListener implements View.OnClickListener {
    final ConfigureMediaActivity activity;
    final String uid;
    final VideoEncoding encoding;

    StreamingJpegClickListener(ConfigureMediaActivity activity, String uid) {
        this(activity, uid, VideoEncoding.JPEG);
    }

    StreamingJpegClickListener(ConfigureMediaActivity activity, String uid, VideoEncoding encoding) {
        this.activity = activity;
        this.uid = uid;
        this.encoding = encoding;
    }

    @Override
    public void onClick(View v) {
        ONVIFDevice device = DeviceLookup.getONVIFDevice(activity, uid);
        final List<Profile> profiles = new ArrayList<Profile>();
        List<String> names = new ArrayList<String>();
        // A missing device or profile list leads to the no-profile message rather than an
        // exception, and profiles without a video encoder configuration are skipped.
        if (device != null && device.listProfiles != null) {
            for (Profile p : device.listProfiles) {
                if (p.getVideoEncoderConfiguration() != null
                        && p.getVideoEncoderConfiguration().getEncoding() == encoding) {
                    profiles.add(p);
                    // The label appends the resolution's string form in parentheses. Profiles and
                    // labels are added together, so a dialog position indexes the matching
                    // profile.
                    names.add(p.getName() + "(" + p.getVideoEncoderConfiguration().getResolution() + ")");
                }
            }
        }
        if (profiles.isEmpty()) {
            utility.showMessage(activity, "This device has no " + encoding + " profile.");
            return;
        }
        new AlertDialog.Builder(activity).setTitle(encoding + " profile")
                .setSingleChoiceItems(names.toArray(new String[0]), -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        save(profiles.get(which).getToken());
                    }
                }).show();
    }

    void save(String token) {
        // The list is loaded at save time, so the write keeps changes stored since the dialog
        // opened.
        ListDevice list = DeviceLookup.loadDeviceList(activity);
        DeviceInfo di = DeviceLookup.findDevice(list, uid);
        // If the device was removed meanwhile, nothing is saved and no message is shown.
        if (di == null) {
            return;
        }
        // Any encoding other than JPEG updates the H.264 token.
        if (encoding == VideoEncoding.JPEG) {
            di.sJPEGStreamingProfileToken = token;
        } else {
            di.sH264StreamingProfileToken = token;
        }
        DeviceLookup.saveDeviceList(activity, list);
        // The cached stream URLs belong to the old profile.
        utility.deleteDeviceFile(activity, "StreamingInfo", uid);
        utility.showMessage(activity, "The " + encoding + " profile has been saved.");
    }
}
