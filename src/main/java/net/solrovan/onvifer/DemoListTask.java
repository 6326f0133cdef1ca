/*
 * Downloads the demo list in the background through request, parses it into a ListDevice with the
 * Simple XML Persister, and on the UI thread replaces the demo layout's contents with one button
 * per ONVIF or RTSP entry. When a step fails, its message is kept in error and shown instead. The
 * static helpers read the list URL and a per-install owner id from the "preferences" file. Each
 * button captures its own DeviceInfo and opens the matching form with mode "demo" and the entry's
 * address, name and credentials.
 */
package net.solrovan.onvifer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.ListDevice;
import net.solrovan.android.utility;
import net.solrovan.onvifer.demo.R;

import org.simpleframework.xml.core.Persister;

/**
 * Fetches the shared demo list and shows one button per ONVIF or RTSP entry; a tap opens the
 * matching form in "demo" mode, filled in. The service is a plain HTTP resource holding a
 * ListDevice: GET reads it, POST ?owner= adds one DeviceInfo, DELETE ?owner= removes the entries
 * of that owner.
 */
class DemoListTask extends AsyncTask<Void, Void, ListDevice> {
    final DemoListActivity activity;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in order, so the
     * UI thread sees the message.
     */
    String error;

    DemoListTask(DemoListActivity activity) {
        this.activity = activity;
    }

    /**
     * The demo-list URL, a setting of the "preferences" file.
     */
    static String listUrl(Context c) {
        // The stored setting is used when present; the built-in default applies only when the key
        // is absent.
        return c.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("DEMO_LIST_URL", "https://vendor.example/demo-list");
    }

    /**
     * This install's owner id for shared entries, made once.
     */
    static String ownerId(Context c) {
        SharedPreferences preferences = c.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String owner = preferences.getString("DEMO_LIST_OWNER_ID", null);
        // The first call makes a random UUID and saves it; later calls return the same value, so
        // every request from one install carries the same owner.
        if (owner == null) {
            owner = UUID.randomUUID().toString();
            preferences.edit().putString("DEMO_LIST_OWNER_ID", owner).apply();
        }
        return owner;
    }

    /**
     * Sends one request to the demo-list service; POST and DELETE carry this install's owner id.
     * Returns the answer's body, or throws with the reason.
     */
    static String request(Context c, String method, String body) throws Exception {
        String url = listUrl(c);
        // The id is URL-encoded; a generated UUID holds only hex digits and hyphens, so encoding
        // leaves it as it is.
        if (!"GET".equals(method))
            url += "?owner=" + URLEncoder.encode(ownerId(c), "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Both timeouts are 10 s, so a server that does not answer fails the task instead of
            // blocking it.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method);
            if (body != null) {
                // Output is turned on only for a non-null body; a GET passes null and sends none.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // Any status outside 200 to 299 becomes an exception; for example, 404 / 100 is 4, and
            // the message "HTTP status 404" ends up in error.
            if (status / 100 != 2)
                throw new Exception("HTTP status " + status);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1, then decodes the whole body at once, so
            // a multibyte UTF-8 character split across two chunks stays intact.
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer))
                bytes.write(buffer, 0, n);
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success and on every exception path, so the connection is always released.
            connection.disconnect();
        }
    }

    @Override
    protected ListDevice doInBackground(Void... params) {
        try {
            // Any failure, whether network or parsing, returns null with its message kept in
            // error.
            return new Persister().read(ListDevice.class, request(activity, "GET", null));
        } catch (Exception ex) {
            error = ex.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ListDevice list) {
        // When bisCancelled is set or the activity is finishing, the result is dropped and the
        // dialog and layout are left as they are.
        if (activity.bisCancelled || activity.isFinishing())
            return;
        if (activity.pd.isShowing())
            activity.pd.dismiss();
        if (list == null) {
            utility.showMessage(activity, "Sorry, the demo list could not be retrieved. Please try again later. Error: " + error);
            return;
        }
        // Set only after a list has parsed.
        activity.bHasDemoList = true;
        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.linearLayoutDemoList);
        // Cleared first, so running the task again replaces the buttons instead of adding
        // duplicates.
        layout.removeAllViews();
        for (final DeviceInfo deviceInfo : list.listDevices) {
            // MJPEG entries are left out: the MJPEG form has no demo mode.
            if (deviceInfo.deviceType != DeviceInfo.DeviceType.ONVIF && deviceInfo.deviceType != DeviceInfo.DeviceType.RTSP)
                continue;
            Button b = new Button(activity);
            b.setText(deviceInfo.sName);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ONVIF opens NewActivity; the only other type kept, RTSP, opens
                    // NewRTSPActivity.
                    Intent intent = new Intent(activity, deviceInfo.deviceType == DeviceInfo.DeviceType.ONVIF
                            ? NewActivity.class : NewRTSPActivity.class);
                    intent.putExtra("mode", "demo");
                    intent.putExtra("address", deviceInfo.sAddress);
                    intent.putExtra("name", deviceInfo.sName);
                    intent.putExtra("username", deviceInfo.sUserName);
                    intent.putExtra("password", deviceInfo.sPassword);
                    activity.startActivity(intent);
                }
            });
            layout.addView(b);
        }
    }
}
