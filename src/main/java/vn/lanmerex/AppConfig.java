package vn.lanmerex;

/**
 * Request strings sent to the EScope server over the socket, plus shared constants. Entries with
 * %s or %d are String.format templates; the others are sent as they are.
 */
public class AppConfig {

    /*
    *   Below is info about all the request sent to
    *   Server FIOT EScope.
    */

    /*
     * The code using for all the request when remote control of eduScope.
     */
    public static final String CLIENT_SOCKET_REQUEST_REMOTE_CENTER = "<control>center</control>";
    /**
     * Each remote-control request is a fixed XML element with no placeholder.
     */
    public static final String CLIENT_SOCKET_REQUEST_REMOTE_OPEN = "<control>open</control>";
    public static final String CLIENT_SOCKET_REQUEST_REMOTE_EXIT = "<control>exit</control>";
    public static final String CLIENT_SOCKET_REQUEST_REMOTE_UP = "<control>up</control>";
    public static final String CLIENT_SOCKET_REQUEST_REMOTE_DOWN = "<control>down</control>";
    public static final String CLIENT_SOCKET_REQUEST_REMOTE_LEFT = "<control>left</control>";
    public static final String CLIENT_SOCKET_REQUEST_REMOTE_RIGHT = "<control>right</control>";


    /*
     * The code below to listen when client request capture EScope.
     */
    public static final String CLIENT_SOCKET_REQUEST_CAPTURE = "<capture state=\"request\"><imgName></imgName></capture>";



    /*
     * The code below to listen when client request delete image.
     */
    public static final String CLIENT_SOCKET_REQUEST_DELETE_IMG = "<capture state=\"del_ftp\"><imgName>%s</imgName></capture>";
    /*
     * The code below to listen when client request all wifi connected EScope.
     */
    public static final String REQUEST_GET_LIST_WIFI = "<wifi_list state=\"request\"/>";
    /*
     * Requests to connect to and disconnect from the server.
     */
    public static final String REQUEST_CONNECT = "<connect state=\"request\"/>";
    /**
     * Connect and disconnect requests take no arguments.
     */
    public static final String REQUEST_DISCONNECT = "<disconnect state=\"request\"/>";
    /*
     * The code below to listen when client request get value camera
     * for setting configuration.
     * %s : name of the setting to read.
     */
    public static final String REQUEST_GET_VALUE_SINGLE_CAMERA = "<config type=\"get\"><%s/></config>";
    /*
     * The code below to listen when client request set value camera
     * for setting configuration.
     */
    public static final String REQUEST_CONFIG_CONTRAST = "<config type=\"set\"><contrast>%d</contrast></config>";

    /**
     * The %d templates need an integer argument. For example,
     * String.format(REQUEST_CONFIG_CONTRAST, 5) gives "<config
     * type="set"><contrast>5</contrast></config>".
     */
    public static final String REQUEST_CONFIG_SHARP = "<config type=\"set\"><sharp>%d</sharp></config>";

    public static final String REQUEST_CONFIG_BRIGHTNESS = "<config type=\"set\"><brightness>%d</brightness></config>";

    public static final String REQUEST_CONFIG_EX = "<config type=\"set\"><ex>%d</ex></config>";

    public static final String REQUEST_CONFIG_ISO = "<config type=\"set\"><iso>%d</iso></config>";

    public static final String REQUEST_CONFIG_AWB = "<config type=\"set\"><awb>%d</awb></config>";

    /**
     * The three %s fill in the username, the password state attribute and the password, in that
     * order. Values go in without XML escaping.
     */
    public static final String REQUEST_CONFIG_NEW_WIFI = "<wifi><username>%s</username><password state=\"%s\">%s</password></wifi>";
    // Reset Wifi Hotspot
    public static final String REQUEST_RESET_WIFI_HOTSPOT = "<wifi_hotspot request=\"enable\"></wifi_hotspot>";

    /**
     * Setting names that match the element names in the REQUEST_CONFIG_* templates.
     * String.format(REQUEST_GET_VALUE_SINGLE_CAMERA, CAMERA_TAB_ISO) gives "<config
     * type="get"><iso/></config>".
     */
    public static final String CAMERA_TAB_CONFIG = "config";

    public static final String CAMERA_TAB_CONTRAST = "contrast";

    public static final String CAMERA_TAB_SHARP = "sharp";

    public static final String CAMERA_TAB_BRIGHTNESS = "brightness";

    public static final String CAMERA_TAB_EX = "ex";

    public static final String CAMERA_TAB_ISO = "iso";

    public static final String CAMERA_TAB_AWB = "awb";

    /**
     * Not final, so it can be reassigned at runtime.
     */
    public static String ESCOPE_WIFI = "NHV-CAM-E";


    /*
     *  CONSTANT:  Constants of the application.
     */


    public static final String RATIO_VIDEO = "video-ratio";


    /**
     * 1080x810 is 4:3 (1080 / 4 * 3 = 810).
     */
    public static final int WIDTH_43 = 1080;
    public static final int HEIGHT_43 = 810;

    /**
     * 1280x720 is 16:9 (1280 / 16 * 9 = 720).
     */
    public static final int WIDTH_169 = 1280;
    public static final int HEIGHT_169 = 720;

    /**
     * Connection modes: 0 is WiFi, 1 is USB tethering.
     */
    public static final int MODE_WIFI = 0;
    public static final int MODE_USB_TETHERING = 1;
    public static final String WIFI_HOTSPOT_PASS = "NO_PASS";
    public static final String WIFI_NAME_HOTSPOT = "WiFi tích hợp";

    /**
     * Replies compare as strings for ok/fail and refuse/accept, but capture results are ints (1
     * success, 0 failure).
     */
    public static final String TCP_SOCKET_STATUS_OK = "ok";
    public static final String TCP_SOCKET_STATUS_FAILED = "fail";
    public static final int TCP_SOCKET_STATUS_CAPTURE_SUCCESS = 1;
    public static final int TCP_SOCKET_STATUS_CAPTURE_FAILED = 0;
    public static final String TCP_SOCKET_STATUS_CONNECT_FAILED = "refuse";
    public static final String TCP_SOCKET_STATUS_CONNECT_SUCCESS = "accept";
    /**
     * Result codes 20 to 22 must stay distinct from each other.
     */
    public static final int CONNECT_SERVER_SUCCESS = 22;
    public static final int STREAMING_TASK_SUCCESS = 20;
    public static final int STREAMING_TASK_FAIL = 21;
}
