/*
 * Collects static helpers the app shares. The byte helpers turn ints and shorts into big-endian
 * bytes and append them to the List<Byte> payloads that the box classes build, then write such a
 * list to a stream. Logging goes to logcat, and logInfo also keeps its messages in an in-memory
 * debugging log that emailLog sends and clearLog or init empties. The UI helpers post their work
 * with runOnUiThread, so any thread may call them, and many methods are only other names that
 * forward to one implementation. The rest read preferences, files, resources and network state,
 * and build an HTTP Digest Authorization header.
 */
package net.solrovan.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers: byte writers, logging and the debugging log, messages and dialogs, the status
 * panel, screen building, preferences, files, network and the Pro check.
 */
public final class utility {
    /**
     * Four names for the same newline; changing lineBreak changes them all, and it also separates
     * the entries of the debugging log.
     */
    public static final String lineBreak = "\n";
    public static final String newLine = lineBreak;
    public static final String sNewLine = lineBreak;
    public static final String nl = lineBreak;
    /**
     * Compile-time constants, so other classes compile the value into their own code; debugMode
     * always equals bLoadDemo, and both are false here.
     */
    public static final boolean bLoadDemo = false;
    public static final boolean debugMode = bLoadDemo;

    private static final String TAG = "utility";
    /**
     * Tag set on the status panel so that showProgressStatus finds the panel it made before,
     * instead of adding another one to the container.
     */
    private static final String STATUS_TAG = "utilityStatusPanel";
    /**
     * Text of every message passed to logInfo, one per line, kept for the life of the process
     * until clearLog runs. Every read and write synchronizes on this object, because callers may
     * be on any thread.
     */
    private static final StringBuilder debugLog = new StringBuilder();

    /**
     * Never instantiated; all members are static.
     */
    private utility() {
    }

    // ---- Byte members: all big-endian, most significant byte first ----

    public static byte[] intToBytes(int v) {
        // The unsigned shifts and the narrowing casts keep one byte each, highest first:
        // 0x01020304 gives 01 02 03 04, and -1 gives FF FF FF FF.
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    public static byte[] bigEndianBytes(int v) {
        return intToBytes(v);
    }

    public static byte[] shortToBytes(short v) {
        // The short widens with sign extension, but each cast keeps only the low 8 bits of its
        // shift, so (short) 0xFFFE still gives FF FE and 0x1234 gives 12 34.
        return new byte[]{(byte) (v >>> 8), (byte) v};
    }

    public static byte[] bigEndianBytes(short v) {
        return shortToBytes(v);
    }

    public static void appendBytes(List<Byte> list, byte[] bytes) {
        // Appends in array order to the end of the list, so successive calls lay out fields in the
        // order they are made.
        for (byte b : bytes)
            list.add(b);
    }

    /**
     * writeBytes and addBytes for lists are other names for appendBytes.
     */
    public static void writeBytes(List<Byte> list, byte[] bytes) {
        appendBytes(list, bytes);
    }

    public static void addBytes(List<Byte> list, byte[] bytes) {
        appendBytes(list, bytes);
    }

    /**
     * Copies the list into one array so the stream gets a single write; unboxing a null element
     * would throw NullPointerException. The stream is neither flushed nor closed here.
     */
    public static void writeBytes(OutputStream out, List<Byte> bytes) throws IOException {
        byte[] b = new byte[bytes.size()];
        for (int i = 0; i < b.length; i++)
            b[i] = bytes.get(i);
        out.write(b);
    }

    public static int bytesToInt(byte[] b) {
        // The inverse of intToBytes over the first four bytes, which must exist or
        // ArrayIndexOutOfBoundsException is thrown. Masking with 0xFF stops negative bytes from
        // sign-extending, so 00 00 01 FF gives 511, not -1.
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }

    public static int byteCount(int v) {
        // Always 4, the length that intToBytes returns, whatever v is.
        return 4;
    }

    // ---- Logging and the debugging log ----

    public static void logDebug(String tag, String msg) {
        // String.valueOf turns a null tag or message into the text null. logDebug, log(tag, msg)
        // and logWithTag write to logcat only, never to the debugging log.
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void logInfo(String msg) {
        // The only way into the debugging log, shared by log(String); a null message is stored as
        // the text null. The append is locked but the logcat write is not, so under concurrent
        // calls the two can record messages in different orders.
        synchronized (debugLog) {
            debugLog.append(msg).append(lineBreak);
        }
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        logInfo(msg);
    }

    public static void logError(Context c, String msg) {
        // The Context is unused. Error messages reach logcat only and never the debugging log, so
        // emailLog does not include them; logMessage and reportError forward here.
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logMessage(Context c, String msg) {
        logError(c, msg);
    }

    public static void reportError(Context c, String msg) {
        logError(c, msg);
    }

    public static void logException(Context c, String msg, Exception ex) {
        // Passing the exception lets logcat print its stack trace. handleException and
        // reportException forward here, and the debugging log gets nothing.
        Log.e(TAG, String.valueOf(msg), ex);
    }

    public static void handleException(Context c, String msg, Exception ex) {
        logException(c, msg, ex);
    }

    public static void reportException(Context c, String msg, Exception ex) {
        logException(c, msg, ex);
    }

    public static void clearLog() {
        // setLength(0) empties the text but keeps the builder's capacity.
        synchronized (debugLog) {
            debugLog.setLength(0);
        }
    }

    public static void init() {
        // Starts a fresh debugging log; nothing else is set up here.
        clearLog();
    }

    public static String getLog() {
        synchronized (debugLog) {
            // Returns a snapshot, so later logInfo calls don't change text that has already been
            // handed out.
            return debugLog.toString();
        }
    }

    public static void emailLog(Activity a, String productKey) {
        // ACTION_SEND with text/plain lets the user pick any app that accepts shared text. The
        // body is the log as it stands at this call, and the subject is productKey followed by the
        // words debugging log.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, productKey + " debugging log");
        intent.putExtra(Intent.EXTRA_TEXT, getLog());
        a.startActivity(Intent.createChooser(intent, "Send the debugging log"));
    }

    // ---- Messages and dialogs ----

    public static void showToast(final Activity a, final String msg) {
        // Posting to the UI thread lets background threads call this; on the UI thread itself, the
        // runnable runs at once.
        a.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(a, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showMessage(Activity a, String msg) {
        // The two-argument showMessage shows a toast, while the four-argument overload further
        // down shows the status panel instead.
        showToast(a, msg);
    }

    /**
     * onOk may be null, and it is called with true only when OK is tapped. No cancel listener is
     * set, so dismissing the dialog with back calls nothing.
     */
    public static void showMessageDialog(final Activity a, final String msg, final ConfirmCallback onOk) {
        a.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(a).setMessage(msg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (onOk != null)
                                    onOk.execute(true);
                            }
                        }).show();
            }
        });
    }

    public static void showAlert(Activity a, String msg, ConfirmCallback onOk) {
        showMessageDialog(a, msg, onOk);
    }

    /**
     * cb must not be null. It hears true for Yes and false both for No and for a cancel such as
     * the back key, so a caller can treat every answer other than Yes alike.
     */
    public static void showConfirmDialog(final Activity a, final String question, final ConfirmCallback cb) {
        a.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(a).setMessage(question)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                cb.execute(true);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                cb.execute(false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                cb.execute(false);
                            }
                        }).show();
            }
        });
    }

    public static void confirm(Activity a, String question, ConfirmCallback cb) {
        showConfirmDialog(a, question, cb);
    }

    // ---- Status panel: a spinner and a text, created inside the container on first use ----

    public static void showProgressStatus(final Activity a, final ViewGroup container, final String text, final boolean busy) {
        // A null container returns at once, before anything is posted.
        if (container == null)
            return;
        a.runOnUiThread(new Runnable() {
            public void run() {
                // findViewWithTag also searches the container's descendants. Once a panel exists
                // it is reused, so later calls only change its text and visibility.
                LinearLayout panel = (LinearLayout) container.findViewWithTag(STATUS_TAG);
                if (panel == null) {
                    panel = new LinearLayout(a);
                    panel.setTag(STATUS_TAG);
                    panel.setOrientation(LinearLayout.HORIZONTAL);
                    // The spinner is child 0 and the label is child 1; the update below finds them
                    // by those indexes, so this order must stay.
                    panel.addView(new ProgressBar(a), new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Light text on a dark backing, readable over the video, the cells and the forms.
                    TextView label = new TextView(a);
                    label.setTextColor(0xFFFFFFFF);
                    panel.setBackgroundColor(0x99000000);
                    panel.addView(label);
                    container.addView(panel);
                }
                // Null or empty text hides the whole panel, and the spinner shows only when busy
                // is true and there is text. Example: (Connecting, true) shows both, (Connected,
                // false) shows the text alone, and (null, true) hides everything.
                boolean empty = text == null || text.length() == 0;
                ((TextView) panel.getChildAt(1)).setText(empty ? "" : text);
                panel.getChildAt(0).setVisibility(busy && !empty ? View.VISIBLE : View.GONE);
                panel.setVisibility(empty ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * This method and the four after it are other names for showProgressStatus with the same
     * arguments.
     */
    public static void showProgress(Activity a, ViewGroup container, String text, boolean busy) {
        showProgressStatus(a, container, text, busy);
    }

    public static void setProgressStatus(Activity a, ViewGroup container, String text, boolean busy) {
        showProgressStatus(a, container, text, busy);
    }

    public static void showOverlayMessage(Activity a, ViewGroup container, String text, boolean busy) {
        showProgressStatus(a, container, text, busy);
    }

    public static void showViewMessage(Activity a, ViewGroup container, String text, boolean busy) {
        showProgressStatus(a, container, text, busy);
    }

    public static void showMessage(Activity a, ViewGroup container, String text, boolean busy) {
        showProgressStatus(a, container, text, busy);
    }

    // ---- Building screens ----

    public static void showNavigationPath(final Activity a, final String path) {
        a.runOnUiThread(new Runnable() {
            public void run() {
                // The title is the app label with path appended directly and no separator, so path
                // must carry its own; a null path appends the text null.
                a.setTitle(a.getApplicationInfo().loadLabel(a.getPackageManager()) + path);
            }
        });
    }

    /**
     * setHeading, setScreenPath, setNavigationPath, setBreadcrumb and logNavigation all only set
     * this title; logNavigation writes no log.
     */
    public static void setHeading(Activity a, String path) {
        showNavigationPath(a, path);
    }

    public static void setScreenPath(Activity a, String path) {
        showNavigationPath(a, path);
    }

    public static void setNavigationPath(Activity a, String path) {
        showNavigationPath(a, path);
    }

    public static void setBreadcrumb(Activity a, String path) {
        showNavigationPath(a, path);
    }

    public static void logNavigation(Activity a, String path) {
        showNavigationPath(a, path);
    }

    public static void addTableRow(final Activity a, final TableLayout table, final String label, final Object value) {
        a.runOnUiThread(new Runnable() {
            public void run() {
                TableRow row = new TableRow(a);
                TextView tvLabel = new TextView(a);
                // Puts a zero-width space wherever a lowercase letter or a dot meets an uppercase
                // letter, so long camel-case labels can wrap there: frameRateLimit gets invisible
                // break points before Rate and before Limit. label must not be null.
                tvLabel.setText(label.replaceAll("(?<=[.a-z])(?=[A-Z])", "\u200B"));
                tvLabel.setPadding(0, 0, 16, 0);
                // Caps the label at two fifths of the screen width in pixels and leaves the rest
                // to the value; on a screen 1080 pixels wide, integer arithmetic gives 432.
                tvLabel.setMaxWidth(a.getResources().getDisplayMetrics().widthPixels * 2 / 5);
                row.addView(tvLabel);
                TextView tvValue = new TextView(a);
                // A null value is shown as the text null.
                tvValue.setText(String.valueOf(value));
                row.addView(tvValue);
                table.addView(row);
            }
        });
    }

    public static void addRow(Activity a, TableLayout table, String label, Object value) {
        addTableRow(a, table, label, value);
    }

    public static void addTableSeparator(final Activity a, final TableLayout table) {
        a.runOnUiThread(new Runnable() {
            public void run() {
                View line = new View(a);
                line.setBackgroundColor(0xFF808080);
                // Draws a grey line two pixels high across the full width of the table.
                table.addView(line, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
            }
        });
    }

    public static void addSeparator(Activity a, TableLayout table) {
        addTableSeparator(a, table);
    }

    /**
     * Adds the label above the text, as two separate views at the end of layout.
     */
    public static void addLabeledText(final Activity a, final String label, final String text, final LinearLayout layout) {
        a.runOnUiThread(new Runnable() {
            public void run() {
                TextView tvLabel = new TextView(a);
                tvLabel.setText(label);
                layout.addView(tvLabel);
                TextView tvText = new TextView(a);
                tvText.setText(text);
                layout.addView(tvText);
            }
        });
    }

    public static String appendLabeledValue(String base, String label, Object value) {
        // Adds a line only when value is not null. Label and value are joined with nothing between
        // them, so the label carries its own punctuation: base Camera, label Port: and value 80
        // give Camera, a newline, then Port: 80.
        return base + (value != null ? lineBreak + label + value : "");
    }

    /**
     * The button starts target with param under the extra key param, fixed when the button is
     * made; addNavigationButton and addLinkRow forward here.
     */
    public static void addActivityButton(final Activity a, final String param, final String label, final LinearLayout layout, final Class<?> target) {
        a.runOnUiThread(new Runnable() {
            public void run() {
                Button button = new Button(a);
                button.setText(label);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        a.startActivity(new Intent(a, target).putExtra("param", param));
                    }
                });
                layout.addView(button);
            }
        });
    }

    public static void addNavigationButton(Activity a, String param, String label, LinearLayout layout, Class<?> target) {
        addActivityButton(a, param, label, layout, target);
    }

    public static void addLinkRow(Activity a, String param, String label, LinearLayout layout, Class<?> target) {
        addActivityButton(a, param, label, layout, target);
    }

    /**
     * Depth-first: each child is tested and then its own subtree, so a parent comes before its
     * descendants in the result. root itself is never tested. tag must not be null, and views
     * without a tag simply don't match.
     */
    public static List<View> findChildViews(ViewGroup root, String tag) {
        List<View> found = new ArrayList<View>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (tag.equals(child.getTag()))
                found.add(child);
            if (child instanceof ViewGroup)
                found.addAll(findChildViews((ViewGroup) child, tag));
        }
        return found;
    }

    public static View findChildById(ViewGroup parent, int id) {
        // The platform's findViewById also checks parent itself, not only its children, and
        // returns null when nothing matches.
        return parent.findViewById(id);
    }

    // ---- Preferences, files, environment, network ----

    public static int getIntPreference(Context c, String file, String key, int def) {
        // Reads from the app-private preference file named file, and returns def when key is
        // absent.
        return c.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, def);
    }

    public static int getPreferenceInt(Context c, String file, String key, int def) {
        return getIntPreference(c, file, key, def);
    }

    public static void putPreferenceInt(Context c, String file, String key, int v) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call sees the new value.
        c.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, v).apply();
    }

    public static boolean getPreferenceBoolean(Context c, String file, String key, boolean def) {
        return c.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, def);
    }

    public static void putPreferenceBoolean(Context c, String file, String key, boolean v) {
        c.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, v).apply();
    }

    public static void deleteDeviceFile(Context c, String dirName, String uid) {
        // getDir creates the private directory if it is missing; listFiles gives null on an I/O
        // error, which makes this call do nothing.
        File[] files = c.getDir(dirName, Context.MODE_PRIVATE).listFiles();
        if (files == null)
            return;
        // Matches by the prefix uid plus an underscore, so uid cam1 deletes cam1_snapshot.jpg but
        // not cam10_snapshot.jpg. Failed deletions are ignored.
        for (File f : files)
            if (f.getName().startsWith(uid + "_"))
                f.delete();
    }

    public static void deleteStoredFile(Context c, String dirName, String uid) {
        deleteDeviceFile(c, dirName, uid);
    }

    public static boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts, so read-only media gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isWifiConnected(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        // False when there is no connectivity service, no active network, a network not yet
        // connected, or a network that is not Wi-Fi, such as mobile data.
        return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void checkLocalNetwork(Activity a) {
        // Shows the notice only when the device is not on Wi-Fi; it returns at once and does not
        // wait for the toast.
        if (!isWifiConnected(a))
            showToast(a, "This is a local network address: the device can be reached only on its local Wi-Fi network.");
    }

    public static boolean isPortAvailable(int port) {
        try {
            // Binds a UDP socket on the port and closes it at once; any failure, such as a port in
            // use or out of range, gives false. The port is free again afterwards, so another
            // process may take it before the caller binds it.
            new DatagramSocket(port).close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static String readResourceText(String path) throws IOException {
        // Looks the path up through this class's class loader, so it is a classpath resource name,
        // not a file path; a missing resource becomes an IOException that names it.
        InputStream in = utility.class.getClassLoader().getResourceAsStream(path);
        if (in == null)
            throw new IOException("Resource not found: " + path);
        return readText(in);
    }

    /**
     * Reads to the end of the stream, decodes all the bytes as UTF-8, and closes the stream in
     * every case, including when reading throws.
     */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0)
                out.write(b, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The Authorization header line (without CRLF) answering a Digest challenge, per RFC 2617.
     */
    public static String getDigestAuthorization(String user, String password, String challenge, int nonceCount, String uri, String method) {
        Map<String, String> p = new HashMap<String, String>();
        // Drops a leading Digest scheme word, then reads each name=value pair, quoted or bare,
        // with names lowercased. From realm="cam", nonce="ab1", qop="auth,auth-int" it stores
        // realm cam, nonce ab1 and qop auth,auth-int; a repeated name keeps its last value.
        Matcher m = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^,\\s]*))").matcher(challenge.replaceFirst("^\\s*Digest\\s+", ""));
        while (m.find())
            p.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
        String realm = p.get("realm"), nonce = p.get("nonce"), algorithm = p.get("algorithm");
        boolean qopAuth = false;
        // qop=auth is used only when auth is among the offered options. A challenge that offers
        // only auth-int, or no qop at all, takes the older form without nc and cnonce.
        if (p.get("qop") != null)
            for (String q : p.get("qop").split(","))
                qopAuth |= q.trim().equals("auth");
        // A fresh 16-digit hex client nonce comes from SecureRandom on every call. nc is
        // nonceCount as 8 hex digits, so 1 becomes 00000001, and the caller supplies that count
        // for each request.
        String cnonce = String.format("%016x", new SecureRandom().nextLong());
        String nc = String.format("%08x", nonceCount);
        // HA1 hashes user, realm and password; for MD5-sess it is hashed again with the nonce and
        // this call's cnonce. HA2 hashes the method and the uri.
        String ha1 = md5Hex(user + ":" + realm + ":" + password);
        if ("MD5-sess".equalsIgnoreCase(algorithm))
            ha1 = md5Hex(ha1 + ":" + nonce + ":" + cnonce);
        String ha2 = md5Hex(method + ":" + uri);
        // With qop=auth the response hash also covers nc, cnonce and the literal auth; otherwise
        // it covers only HA1, the nonce and HA2.
        String response = qopAuth ? md5Hex(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2)
                : md5Hex(ha1 + ":" + nonce + ":" + ha2);
        String header = "Authorization: Digest username=\"" + user + "\", realm=\"" + realm + "\", nonce=\"" + nonce
                + "\", uri=\"" + uri + "\", response=\"" + response + "\"";
        // The qop, nc and cnonce fields are sent only when they went into the response hash, so
        // the server checks the same values.
        if (qopAuth)
            header += ", qop=auth, nc=" + nc + ", cnonce=\"" + cnonce + "\"";
        // opaque is echoed back unchanged, and algorithm is echoed as the server spelled it, each
        // only when the challenge contained it.
        if (p.get("opaque") != null)
            header += ", opaque=\"" + p.get("opaque") + "\"";
        if (algorithm != null)
            header += ", algorithm=" + algorithm;
        return header;
    }

    /**
     * Lowercase hex of the MD5 digest, two digits per byte, always 32 characters; formatting a
     * Byte prints a negative byte as its unsigned value, such as ff.
     */
    private static String md5Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception ex) {
            // Wraps the checked exceptions so that callers need no catch; Java requires both MD5
            // and UTF-8 to be available.
            throw new IllegalStateException(ex);
        }
    }

    // ---- Licence and lifecycle hooks ----

    /**
     * True only when the platform reports the Pro key package named by key as installed.
     */
    public static boolean isProVersion(Context c, String key) {
        try {
            // The flags are 0 because only presence matters; a missing package throws, and the
            // catch turns that into false.
            c.getPackageManager().getPackageInfo(key, 0);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    // Stand-in: the hooks below, recordLaunch to handleCancellation with their other names, are
    // those of an outside usage and rating service that the app can't have here; they do nothing.
    public static void recordLaunch(Activity a, String appName, String key) {
    }

    public static void initActivity(Activity a, String appName, String key) {
        recordLaunch(a, appName, key);
    }

    public static void setupActivity(Activity a) {
    }

    public static void prepareActivity(Activity a) {
        setupActivity(a);
    }

    public static void pauseBackgroundTasks() {
    }

    public static void handlePause() {
        pauseBackgroundTasks();
    }

    public static void onActivityPaused(Activity a) {
    }

    public static void handleActivityPause(Activity a) {
        onActivityPaused(a);
    }

    public static void onActivityResumed(Activity a) {
    }

    public static void onStreamStopped(Activity a) {
    }

    public static void handleCancellation() {
    }

    public static void noOp() {
    }
}
