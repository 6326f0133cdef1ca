package net.solrovan.onvifer;

import android.app.Activity;

public class OnviferActivity extends Activity {
    public static final String proVersionKey = "net.solrovan.onvifer.key";
    public static final String sAppId = proVersionKey;
    public static final String productSku = proVersionKey;
    public static final int iSnapshotScale = 1;
}
