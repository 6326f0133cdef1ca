/*
 * Runs GetAudioEncoderConfigurationOptions off the UI thread for the token of
 * activity.audioEncoderConfiguration, through PresetLoadTask.sendDated, so the request carries the
 * device's time. Back on the UI thread it dismisses the dialog it was given and shows a message
 * when no response came. activity.audioEncoderConfiguration must be set before execute.
 */
package net.solrovan.onvifer.explore;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.SoapParam;
import net.solrovan.android.ONVIF.ver10.media.GetAudioEncoderConfigurationOptionsResponse;
import net.solrovan.android.utility;

/**
 * Asks the media service for the options of EditAudioEncoderActivity's configuration
 * (GetAudioEncoderConfigurationOptions) and closes the screen's progress dialog.
 */
public class AudioEncoderTask extends AsyncTask<Void, Void, GetAudioEncoderConfigurationOptionsResponse> {
    EditAudioEncoderActivity activity;
    ONVIFDevice device;
    String mediaServiceUrl;
    ProgressDialog progressDialog;

    public AudioEncoderTask(EditAudioEncoderActivity activity, ONVIFDevice device, String mediaServiceUrl, ProgressDialog progressDialog) {
        this.activity = activity;
        this.device = device;
        this.mediaServiceUrl = mediaServiceUrl;
        this.progressDialog = progressDialog;
    }

    @Override
    protected GetAudioEncoderConfigurationOptionsResponse doInBackground(Void... params) {
        // Null when the device gives no time or no answer; onPostExecute turns that into a
        // message.
        return PresetLoadTask.sendDated(activity, device, GetAudioEncoderConfigurationOptionsResponse.class, "http://www.onvif.org/ver10/media/wsdl",
                "GetAudioEncoderConfigurationOptions", mediaServiceUrl, new SoapParam(activity.audioEncoderConfiguration.getToken(), "ConfigurationToken"));
    }

    @Override
    protected void onPostExecute(GetAudioEncoderConfigurationOptionsResponse response) {
        // Dismissed before the null check, so the dialog closes on both paths.
        progressDialog.dismiss();
        if (response == null)
            utility.showMessage(activity, "Unable to retrieve the options of this audio encoder configuration from the device.");
    }
}
