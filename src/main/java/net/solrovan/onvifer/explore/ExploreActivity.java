/*
 * Builds an expandable list of a device's ONVIF properties, grouped as Device, Media and PTZ, for
 * the device whose uid arrives in the launching intent. onCreate resolves the saved device, shows
 * a spinner dialog and starts a DeviceLoaderTask on a new thread. loadDeviceDetails makes one
 * blocking SOAP request per entry, stamps each request with the device's clock, and pairs each
 * response with the screen class that shows it. Its UI changes are posted through runOnUiThread
 * helpers: progress text, the finished adapter and, whatever the outcome, dismissal of the dialog.
 * Several media responses are also kept in static fields for other screens to read.
 */
package net.solrovan.onvifer.explore;

import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.solrovan.android.ONVIF.DeviceInfo;
import net.solrovan.android.ONVIF.DeviceLookup;
import net.solrovan.android.ONVIF.ONVIFDevice;
import net.solrovan.android.ONVIF.SoapParam;
import net.solrovan.android.ONVIF.ver10.device.GetCapabilitiesResponse;
import net.solrovan.android.ONVIF.ver10.device.GetCertificatesStatusResponse;
import net.solrovan.android.ONVIF.ver10.device.GetDNSResponse;
import net.solrovan.android.ONVIF.ver10.device.GetDPAddressesResponse;
import net.solrovan.android.ONVIF.ver10.device.GetDeviceInformationResponse;
import net.solrovan.android.ONVIF.ver10.device.GetDot1XConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.device.GetNetworkInterfacesResponse;
import net.solrovan.android.ONVIF.ver10.device.GetScopesResponse;
import net.solrovan.android.ONVIF.ver10.device.GetServiceCapabilitiesResponse;
import net.solrovan.android.ONVIF.ver10.device.GetServicesResponse;
import net.solrovan.android.ONVIF.ver10.device.GetZeroConfigurationResponse;
import net.solrovan.android.ONVIF.ver10.media.GetAudioDecoderConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.media.GetAudioEncoderConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.media.GetAudioSourceConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.media.GetAudioSourcesResponse;
import net.solrovan.android.ONVIF.ver10.media.GetMetadataConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.media.GetVideoAnalyticsConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.media.GetVideoEncoderConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.media.GetVideoSourceConfigurationsResponse;
import net.solrovan.android.ONVIF.ver10.media.GetVideoSourcesResponse;
import net.solrovan.android.ONVIF.ver20.ptz.GetNodesResponse;
import net.solrovan.android.utility;
import net.solrovan.onvifer.GenericActivity;
import net.solrovan.onvifer.demo.R;

//Note that it uses GenericActivity also.
public class ExploreActivity extends ExpandableListActivity {
    /**
     * Spinner dialog created in onCreate and shown while loading; showProgressMessage changes its
     * text, and the finally block of loadDeviceDetails has it dismissed.
     */
    ProgressDialog progressDialog;
    /**
     * Taken from the intent's "uid" extra; used to look up the device and stored in every menu
     * entry so the detail screens can find the same device again.
     */
    String deviceUid;
    /**
     * Saved entry for the device: its name fills the header, and its address and credentials are
     * used for every device-service request.
     */
    DeviceInfo deviceInfo;
    /**
     * Static, so shared by all instances and kept after this screen closes; loadDeviceDetails sets
     * this field and the next three only when the device reports a media service, otherwise they
     * keep whatever an earlier load stored.
     */
    public static GetVideoSourceConfigurationsResponse videoSourceConfigurations;
    public static GetVideoEncoderConfigurationsResponse videoEncoderConfigurations;
    public static GetAudioSourceConfigurationsResponse audioSourceConfigurations;
    public static GetAudioEncoderConfigurationsResponse audioEncoderConfigurations;
    /**
     * Never assigned in this class; ExploreListAdapter sets it to the tapped item's data, and each
     * detail screen casts it to the response type that it shows.
     */
    public static Object selectedItemData; // Data of the chosen list item, read by the detail activities

    /**
     * Resolves the device, shows the spinner, then starts a DeviceLoaderTask on a new thread with
     * this activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore);
        // Throws if the intent carries no extras at all.
        deviceUid = getIntent().getExtras().getString("uid");
        // Loads the saved device list and picks the entry with this uid; the next line reads its
        // name at once, so the uid must match a saved device.
        deviceInfo = DeviceLookup.findDeviceInfo(DeviceLookup.loadDeviceList(this), deviceUid);
        ((TextView) findViewById(R.id.textViewNameModel)).setText(deviceInfo.sName);
        // Created before the first message and before the thread starts, so the null check in
        // showProgressMessage passes for every later update.
        progressDialog = new ProgressDialog(this);
        // The text is set before show() so the dialog opens with a message already in place.
        showProgressMessage("Retrieving device information...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // Started last, once deviceUid, deviceInfo and progressDialog are all assigned, since the
        // task receives this activity and can read them.
        new Thread(new DeviceLoaderTask(this)).start();
    }
    /**
     * Can be called from a background thread because the text change is posted to the UI thread
     * through ProgressMessageRunnable; does nothing while the dialog is null.
     */
    void showProgressMessage(String message){
        if (progressDialog != null)
            runOnUiThread(new ProgressMessageRunnable(this, message));

    }
    /**
     * Sends the blocking SOAP requests one after another and builds the menu groups in a fixed
     * order: device service, then media, then PTZ. An exception from any step stops the whole
     * sequence, so no list is shown and the error is reported instead; the progress dialog is
     * dismissed in every case.
     */
    public void loadDeviceDetails() {
        try {
            StringBuilder sbLog = new StringBuilder();
            // Looked up by uid; its media and PTZ service addresses, its cached profile and PTZ
            // configuration lists and its credentials feed the Media and PTZ groups.
            ONVIFDevice device = DeviceLookup.getONVIFDevice(this, deviceUid);
            showProgressMessage("Retrieving device system date and time. Waiting for response and processing...");
            // The device clock is fetched before anything else because every request below needs a
            // timestamp based on it.
            Date dt = DeviceLookup.getDeviceDateTime(this, deviceInfo.sAddress); // Get device's system date and time and calculate the offset
            // Device clock minus phone clock, in milliseconds. Example: the device reads 10:00:05
            // while the phone reads 10:00:00, so the offset is +5000 and each request is stamped
            // with phone time plus 5000, matching the device. A device running behind gives a
            // negative offset and works the same way.
            long lOffset = dt.getTime() - (new Date()).getTime();

            List<MenuGroup> listMenuGroup = new ArrayList<MenuGroup>();
            MenuGroup menuGroup = new MenuGroup("Device");
            showProgressMessage("Retrieving device information...");
            Object oResponse = DeviceLookup.sendSoapRequest(
                    GetDeviceInformationResponse.class,
                    "http://www.onvif.org/ver10/device/wsdl",
                    "GetDeviceInformation",
                    "http://" + deviceInfo.sAddress + "/onvif/device_service",
                    deviceInfo.sUserName,
                    deviceInfo.sPassword,
                    null, new Date((new Date()).getTime() + lOffset), this, sbLog
            );
            // Each entry carries its label, the device uid, the raw response and the activity
            // class that displays it; within a group, entries appear in the order they are added.
            menuGroup.getItems().add(new MenuItem2("Device Information", deviceUid, oResponse, DeviceInfoActivity.class));
            showProgressMessage("Request GetCapabilities has been sent. Waiting for response and processing...");
            // Unlike most requests here, this one carries a single parameter that asks for all
            // capability categories.
            oResponse = DeviceLookup.sendSoapRequest(
                    GetCapabilitiesResponse.class,
                    "http://www.onvif.org/ver10/device/wsdl",
                    "GetCapabilities",
                    "http://" + deviceInfo.sAddress + "/onvif/device_service",
                    deviceInfo.sUserName,
                    deviceInfo.sPassword,
                    new SoapParam[]{
                            new SoapParam("All", "Category")
                    },
                    new Date((new Date()).getTime() + lOffset),
                    this,
                    new StringBuilder());
            menuGroup.getItems().add(new MenuItem2("Capabilities", deviceUid, oResponse, CapabilitiesActivity.class));
            showProgressMessage("Request GetServices has been sent. Waiting for response and processing...");
            // Sends IncludeCapability as true, so the reply also holds each service's
            // capabilities.
            GetServicesResponse getServicesResponse = DeviceLookup.sendSoapRequest(
                    GetServicesResponse.class,
                    "http://www.onvif.org/ver10/device/wsdl",
                    "GetServices",
                    "http://" + deviceInfo.sAddress + "/onvif/device_service",
                    deviceInfo.sUserName,
                    deviceInfo.sPassword,
                    new SoapParam[]{
                            new SoapParam(true, "IncludeCapability")
                    },
                    new Date((new Date()).getTime() + lOffset),
                    this,
                    new StringBuilder());
            menuGroup.getItems().add(new MenuItem2("Services", deviceUid, getServicesResponse, ServicesActivity.class));
            showProgressMessage("Request GetCertificatesStatus has been sent. Waiting for response and processing...");
            oResponse = DeviceLookup.sendSoapRequest(
                    GetCertificatesStatusResponse.class,
                    "http://www.onvif.org/ver10/device/wsdl",
                    "GetCertificatesStatus",
                    "http://" + deviceInfo.sAddress + "/onvif/device_service",
                    deviceInfo.sUserName,
                    deviceInfo.sPassword,
                    null,
                    new Date((new Date()).getTime() + lOffset),
                    this,
                    new StringBuilder());
            menuGroup.getItems().add(new MenuItem2("Certificate Status", deviceUid, oResponse, CertificatesStatusActivity.class));
            showProgressMessage("Request GetDNS has been sent. Waiting for response and processing...");
            oResponse = DeviceLookup.sendSoapRequest(
                    GetDNSResponse.class,
                    "http://www.onvif.org/ver10/device/wsdl",
                    "GetDNS",
                    "http://" + deviceInfo.sAddress + "/onvif/device_service",
                    deviceInfo.sUserName,
                    deviceInfo.sPassword,
                    null,
                    new Date((new Date()).getTime() + lOffset),
                    this,
                    new StringBuilder());
            menuGroup.getItems().add(new MenuItem2("DNS Information", deviceUid, oResponse, DNSInformationActivity.class ));
            showProgressMessage("Request GetDot1XConfigurations has been sent. Waiting for response and processing...");
            oResponse = DeviceLookup.sendSoapRequest(
                    GetDot1XConfigurationsResponse.class,
                    "http://www.onvif.org/ver10/device/wsdl",
                    "GetDot1XConfigurations",
                    "http://" + deviceInfo.sAddress + "/onvif/device_service",
                    deviceInfo.sUserName,
                    deviceInfo.sPassword,
                    null,
                    new Date((new Date()).getTime() + lOffset),
                    this,
                    new StringBuilder());
            menuGroup.getItems().add(new MenuItem2("IEEE 802.1X Configurations", deviceUid, oResponse, Dot1XConfigurationsActivity.class ));
            showProgressMessage("Request GetDPAddresses has been sent. Waiting for response and processing...");
            oResponse = DeviceLookup.sendSoapRequest(
                    GetDPAddressesResponse.class,
                    "http://www.onvif.org/ver10/device/wsdl",
                    "GetDPAddresses",
                    "http://" + deviceInfo.sAddress + "/onvif/device_service",
                    deviceInfo.sUserName,
                    deviceInfo.sPassword,
                    null,
                    new Date((new Date()).getTime() + lOffset),
                    this,
                    new StringBuilder());
            menuGroup.getItems().add(new MenuItem2("Device Proxy (DP) Addresses", deviceUid, oResponse, DPAddressesActivity.class ));
            showProgressMessage("Request GetScopes has been sent. Waiting for response and processing...");
            oResponse = DeviceLookup.sendSoapRequest(
                    GetScopesResponse.class,
                    "http://www.onvif.org/ver10/device/wsdl",
                    "GetScopes",
                    "http://" + deviceInfo.sAddress + "/onvif/device_service",
                    deviceInfo.sUserName,
                    deviceInfo.sPassword,
                    null,
                    new Date((new Date()).getTime() + lOffset),
                    this,
                    new StringBuilder());
            menuGroup.getItems().add(new MenuItem2("Scopes", deviceUid, oResponse, DeviceScopesActivity.class ));
            showProgressMessage("Request GetServiceCapabilities has been sent. Waiting for response and processing...");
            oResponse = DeviceLookup.sendSoapRequest(
                    GetServiceCapabilitiesResponse.class,
                    "http://www.onvif.org/ver10/device/wsdl",
                    "GetServiceCapabilities",
                    "http://" + deviceInfo.sAddress + "/onvif/device_service",
                    deviceInfo.sUserName,
                    deviceInfo.sPassword,
                    null,
                    new Date((new Date()).getTime() + lOffset),
                    this,
                    new StringBuilder());
            menuGroup.getItems().add(new MenuItem2("Service Capabilities", deviceUid, oResponse, DeviceServiceCapabilitiesActivity.class ));
            showProgressMessage("Request GetZeroConfiguration has been sent. Waiting for response and processing...");
            oResponse = DeviceLookup.sendSoapRequest(
                    GetZeroConfigurationResponse.class,
                    "http://www.onvif.org/ver10/device/wsdl",
                    "GetZeroConfiguration",
                    "http://" + deviceInfo.sAddress + "/onvif/device_service",
                    deviceInfo.sUserName,
                    deviceInfo.sPassword,
                    null,
                    new Date((new Date()).getTime() + lOffset),
                    this,
                    new StringBuilder());
            menuGroup.getItems().add(new MenuItem2("Zero Configuration", deviceUid, oResponse, ZeroConfigurationActivity.class ));
            showProgressMessage("Request GetNetworkInterfaces has been sent. Waiting for response and processing...");
            oResponse = DeviceLookup.sendSoapRequest(
                    GetNetworkInterfacesResponse.class,
                    "http://www.onvif.org/ver10/device/wsdl",
                    "GetNetworkInterfaces",
                    "http://" + deviceInfo.sAddress + "/onvif/device_service",
                    deviceInfo.sUserName,
                    deviceInfo.sPassword,
                    null,
                    new Date((new Date()).getTime() + lOffset),
                    this,
                    new StringBuilder());
            // This entry opens the shared GenericActivity instead of a dedicated screen.
            menuGroup.getItems().add(new MenuItem2("Network Interfaces", deviceUid, oResponse, GenericActivity.class ));

            // The Device group is finished and added before the variable is reused for Media; the
            // groups show in the order they are added.
            listMenuGroup.add(menuGroup);
            menuGroup = new MenuGroup("Media");
            // Null when the device reports no media service; the group then gets one placeholder
            // entry with no data and no screen, and none of the media requests are sent.
            String sMediaServiceAddr = device.getMediaServiceXAddr();
            if (sMediaServiceAddr == null) {
                menuGroup.getItems().add(new MenuItem2("Media Properties", deviceUid, null, null));
            } else {
                // Media requests go to the service address the device advertised, combined with
                // the device address by getServiceUrl, and use the credentials held on the
                // ONVIFDevice.
                String sURLService = DeviceLookup.getServiceUrl(device.sAddress, sMediaServiceAddr);
                showProgressMessage("Retrieving media service capabilities...");
                net.solrovan.android.ONVIF.ver10.media.GetServiceCapabilitiesResponse mediaServiceCapabilities = DeviceLookup.sendSoapRequest(
                        net.solrovan.android.ONVIF.ver10.media.GetServiceCapabilitiesResponse.class,
                        "http://www.onvif.org/ver10/media/wsdl",
                        "GetServiceCapabilities",
                        sURLService,
                        device.sUserName,
                        device.sPassword,
                        null,
                        new Date((new Date()).getTime() + lOffset),
                        this,
                        new StringBuilder());
                // Same operation name as the device-service call above, but sent in the media
                // namespace to the media service URL, so it returns the media type.
                menuGroup.getItems().add(new MenuItem2("Media Service Capabilities", deviceUid, mediaServiceCapabilities, MediaServiceCapabilitiesActivity.class));
                // For Media Profiles, we will use this cached data, rather retrieving the list from the device again.
                menuGroup.getItems().add(new MenuItem2("Media Profiles", deviceUid, device.listProfiles, ProfilesActivity.class));
                showProgressMessage("Request GetVideoSources has been sent. Waiting for response and processing...");
                GetVideoSourcesResponse getVideoSourcesResponse = DeviceLookup.sendSoapRequest(
                        GetVideoSourcesResponse.class,
                        "http://www.onvif.org/ver10/media/wsdl",
                        "GetVideoSources",
                        sURLService,
                        device.sUserName,
                        device.sPassword,
                        null,
                        new Date((new Date()).getTime() + lOffset),
                        this,
                        new StringBuilder());
                menuGroup.getItems().add(new MenuItem2("Video Sources", deviceUid, getVideoSourcesResponse, VideoSourcesActivity.class));
                showProgressMessage("Request GetVideoSourceConfigurations has been sent. Waiting for response and processing...");
                GetVideoSourceConfigurationsResponse getVideoSourceConfigurationsResponse = DeviceLookup.sendSoapRequest(
                        GetVideoSourceConfigurationsResponse.class,
                        "http://www.onvif.org/ver10/media/wsdl",
                        "GetVideoSourceConfigurations",
                        sURLService,
                        device.sUserName,
                        device.sPassword,
                        null,
                        new Date((new Date()).getTime() + lOffset),
                        this,
                        new StringBuilder());
                menuGroup.getItems().add(new MenuItem2("Video Source Configurations", deviceUid, getVideoSourceConfigurationsResponse, VideoSourceConfigurationsActivity.class));
                // Stored in the static field as well as in the menu entry, as are the video
                // encoder, audio source and audio encoder responses below, so other screens can
                // reach them without the tapped item's data.
                videoSourceConfigurations = getVideoSourceConfigurationsResponse;
                showProgressMessage("Request GetVideoEncoderConfigurationsResponse has been sent. Waiting for response and processing...");
                GetVideoEncoderConfigurationsResponse getVideoEncoderConfigurationsResponse = DeviceLookup.sendSoapRequest(
                        GetVideoEncoderConfigurationsResponse.class,
                        "http://www.onvif.org/ver10/media/wsdl",
                        "GetVideoEncoderConfigurations",
                        sURLService,
                        device.sUserName,
                        device.sPassword,
                        null,
                        new Date((new Date()).getTime() + lOffset),
                        this,
                        new StringBuilder());
                menuGroup.getItems().add(new MenuItem2("Video Encoder Configurations", deviceUid, getVideoEncoderConfigurationsResponse, VideoEncoderConfigurationsActivity.class));
                videoEncoderConfigurations = getVideoEncoderConfigurationsResponse;
                showProgressMessage("Request GetAudioSources has been sent. Waiting for response and processing...");
                GetAudioSourcesResponse getAudioSourcesResponse = DeviceLookup.sendSoapRequest(
                        GetAudioSourcesResponse.class,
                        "http://www.onvif.org/ver10/media/wsdl",
                        "GetAudioSources",
                        sURLService,
                        device.sUserName,
                        device.sPassword,
                        null,
                        new Date((new Date()).getTime() + lOffset),
                        this,
                        new StringBuilder());
                menuGroup.getItems().add(new MenuItem2("Audio Sources", deviceUid, getAudioSourcesResponse, AudioSourcesActivity.class));
                showProgressMessage("Request GetAudioSourceConfigurations has been sent. Waiting for response and processing...");
                GetAudioSourceConfigurationsResponse getAudioSourceConfigurationsResponse = DeviceLookup.sendSoapRequest(
                        GetAudioSourceConfigurationsResponse.class,
                        "http://www.onvif.org/ver10/media/wsdl",
                        "GetAudioSourceConfigurations",
                        sURLService,
                        device.sUserName,
                        device.sPassword,
                        null,
                        new Date((new Date()).getTime() + lOffset),
                        this,
                        new StringBuilder());
                menuGroup.getItems().add(new MenuItem2("Audio Source Configurations", deviceUid, getAudioSourceConfigurationsResponse, AudioSourceConfigurationsActivity.class));
                audioSourceConfigurations = getAudioSourceConfigurationsResponse;
                showProgressMessage("Request GetAudioEncoderConfigurations has been sent. Waiting for response and processing...");
                GetAudioEncoderConfigurationsResponse getAudioEncoderConfigurationsResponse = DeviceLookup.sendSoapRequest(
                        GetAudioEncoderConfigurationsResponse.class,
                        "http://www.onvif.org/ver10/media/wsdl",
                        "GetAudioEncoderConfigurations",
                        sURLService,
                        device.sUserName,
                        device.sPassword,
                        null,
                        new Date((new Date()).getTime() + lOffset),
                        this,
                        new StringBuilder());
                menuGroup.getItems().add(new MenuItem2("Audio Encoder Configurations", deviceUid, getAudioEncoderConfigurationsResponse, AudioEncoderConfigurationsActivity.class));
                audioEncoderConfigurations = getAudioEncoderConfigurationsResponse;
                showProgressMessage("Request GetMetadataConfigurations has been sent. Waiting for response and processing...");
                GetMetadataConfigurationsResponse getMetadataConfigurationsResponse = DeviceLookup.sendSoapRequest(
                        GetMetadataConfigurationsResponse.class,
                        "http://www.onvif.org/ver10/media/wsdl",
                        "GetMetadataConfigurations",
                        sURLService,
                        device.sUserName,
                        device.sPassword,
                        null,
                        new Date((new Date()).getTime() + lOffset),
                        this,
                        new StringBuilder());
                menuGroup.getItems().add(new MenuItem2("Metadata Configurations", deviceUid, getMetadataConfigurationsResponse, MetadataConfigurationsActivity.class));
                showProgressMessage("Retrieving video analytics configurations...");
                GetVideoAnalyticsConfigurationsResponse getVideoAnalyticsConfigurationsResponse = DeviceLookup.sendSoapRequest(
                        GetVideoAnalyticsConfigurationsResponse.class,
                        "http://www.onvif.org/ver10/media/wsdl",
                        "GetVideoAnalyticsConfigurations",
                        sURLService,
                        device.sUserName,
                        device.sPassword,
                        null,
                        new Date((new Date()).getTime() + lOffset),
                        this,
                        new StringBuilder());
                menuGroup.getItems().add(new MenuItem2("Vieo Analytics Configurations", deviceUid, getVideoAnalyticsConfigurationsResponse, VideoAnalyticsConfigurationsActivity.class));
                showProgressMessage("Request GetAudioDecoderConfigurations has been sent. Waiting for response and processing...");
                GetAudioDecoderConfigurationsResponse getAudioDecoderConfigurationsResponse = DeviceLookup.sendSoapRequest(
                        GetAudioDecoderConfigurationsResponse.class,
                        "http://www.onvif.org/ver10/media/wsdl",
                        "GetAudioDecoderConfigurations",
                        sURLService,
                        device.sUserName,
                        device.sPassword,
                        null,
                        new Date((new Date()).getTime() + lOffset),
                        this,
                        new StringBuilder());
                menuGroup.getItems().add(new MenuItem2("Audio Decoder Configurations", deviceUid, getAudioDecoderConfigurationsResponse, AudioDecoderConfigurationsActivity.class));

            }
            listMenuGroup.add(menuGroup);
            menuGroup = new MenuGroup("PTZ");
            // PTZ follows the same pattern as Media: a null address gives one placeholder entry
            // and no PTZ requests.
            String sPTZServiceAddr = DeviceLookup.getPTZServiceXAddr(device);
            if (sPTZServiceAddr == null)
                menuGroup.getItems().add(new MenuItem2("PTZ Properties", deviceUid, null, null) );
            else {
                String sURLService = DeviceLookup.getServiceUrl(device.sAddress, sPTZServiceAddr);
                // Taken from the list cached on the ONVIFDevice, so no request is needed, and it
                // is listed before the nodes.
                menuGroup.getItems().add(new MenuItem2("PTZ Configurations", deviceUid, device.listPTZConfigurations, PTZConfigurationsActivity.class));
                showProgressMessage("Request GetNodes for PTZ has been sent. Waiting for response and processing...");
                // PTZ calls use the ver20 namespace, unlike the ver10 device and media calls
                // above.
                GetNodesResponse getNodesResponse = DeviceLookup.sendSoapRequest(
                        GetNodesResponse.class,
                        "http://www.onvif.org/ver20/ptz/wsdl",
                        "GetNodes",
                        sURLService,
                        device.sUserName,
                        device.sPassword,
                        null,
                        new Date((new Date()).getTime() + lOffset),
                        this,
                        new StringBuilder());
                menuGroup.getItems().add(new MenuItem2("PTZ Nodes", deviceUid, getNodesResponse, PTZNodesActivity.class));
                showProgressMessage("Request GetServiceCapabilities for PTZ has been sent. Waiting for response and processing...");
                // Fully qualified because the device-service and media response classes with the
                // same simple name are also used in this method.
                net.solrovan.android.ONVIF.ver20.ptz.GetServiceCapabilitiesResponse getServiceCapabilitiesResponsePTZ = DeviceLookup.sendSoapRequest(
                        net.solrovan.android.ONVIF.ver20.ptz.GetServiceCapabilitiesResponse.class,
                        "http://www.onvif.org/ver20/ptz/wsdl",
                        "GetServiceCapabilities",
                        sURLService,
                        device.sUserName,
                        device.sPassword,
                        null,
                        new Date(new Date().getTime() + lOffset),
                        this,
                        new StringBuilder());
                menuGroup.getItems().add(new MenuItem2("Service Capabilities", deviceUid, getServiceCapabilitiesResponsePTZ, PTZServiceCapabilitiesActivity.class));

            }

            // The PTZ group is added last, holding either its placeholder or its real entries.
            listMenuGroup.add(menuGroup);
            // The adapter is built on the calling thread and handed to ShowListRunnable, which
            // runOnUiThread runs on the UI thread.
            ExploreListAdapter adapter = new ExploreListAdapter(this, listMenuGroup);
            runOnUiThread(new ShowListRunnable(this, adapter));
        } catch (Exception ex) {
            // Reached on any failure from the lookup, the clock fetch, a request or list building,
            // and the groups gathered so far are dropped. The log text is the same whichever
            // request failed.
            utility.handleException(this, "Exception in onCreate() of ExploreActivity. iLastWorkingPoint: " + 0 + " Exception:", ex);
            // The user sees the exception's own message, which may be null.
            utility.showMessage(this, "Sorry, unable to display the ONVIF properties of this device due to error: "+ex.getMessage()+"  Please report this.");
        } finally {
            // remove the progress bar
            runOnUiThread(new DismissProgressRunnable(this));
        }
    }

    /**
     * The shared utility handles the pause before the framework's own onPause runs.
     */
    @Override
    protected void onPause() {
        utility.handleActivityPause(this);
        super.onPause();
    }
}
