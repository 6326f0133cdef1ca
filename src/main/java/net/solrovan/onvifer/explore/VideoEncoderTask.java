/*
 * Fetches the options of the video encoder configuration being edited, in the background, through
 * the media service. The caller supplies the resolved media-service URL and a progress dialog that
 * is already showing. doInBackground sends the request with the configuration's token.
 * onPostExecute closes the dialog on every outcome and tells the user when no response came back.
 */
package net.solrovan.onvifer.explore;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.SoapParam;
import net.solrovan.android.ONVIF.ver10.media.GetVideoEncoderConfigurationOptionsResponse;
import net.solrovan.android.utility;

/**
 * Asks the media service for the options of EditVideoEncoderActivity's configuration
 * (GetVideoEncoderConfigurationOptions) and closes the screen's progress dialog.
 */
public class VideoEncoderTask extends AsyncTask<Void, Void, GetVideoEncoderConfigurationOptionsResponse> {
    EditVideoEncoderActivity activity;
    ONVIFDevice device;
    String mediaServiceUrl;
    /**
     * Owned by the caller, which shows it; this task only dismisses it.
     */
    ProgressDialog progressDialog;

    public VideoEncoderTask(EditVideoEncoderActivity activity, ONVIFDevice device, String mediaServiceUrl, ProgressDialog progressDialog) {
        this.activity = activity;
        this.device = device;
        this.mediaServiceUrl = mediaServiceUrl;
        this.progressDialog = progressDialog;
    }

    @Override
    protected GetVideoEncoderConfigurationOptionsResponse doInBackground(Void... params) {
        // Runs off the UI thread; activity.videoEncoderConfiguration must be set before execute,
        // because its token is read here.
        return PresetLoadTask.sendDated(activity, device, GetVideoEncoderConfigurationOptionsResponse.class, "http://www.onvif.org/ver10/media/wsdl",
                "GetVideoEncoderConfigurationOptions", mediaServiceUrl, new SoapParam(activity.videoEncoderConfiguration.getToken(), "ConfigurationToken"));
    }

    @Override
    protected void onPostExecute(GetVideoEncoderConfigurationOptionsResponse response) {
        // Dismissed before the outcome is checked, so the dialog closes whether or not the request
        // succeeded.
        progressDialog.dismiss();
        // A null result stands for a failed request.
        if (response == null)
            utility.showMessage(activity, "Unable to retrieve the options of this video encoder configuration from the device.");
    }
}
