/*
 * Sends XML request strings to the device over the shared SocketManager and turns each reply into
 * a listener call. Each method hands its request to SocketManager.shareInstance().sendRequest with
 * an anonymous callback. When the reply string arrives, the callback parses it with XMLParser and
 * reads either the root element's text or named child elements. Any exception while parsing goes
 * to the ErrorListener as its toString text. SocketManager keeps only the most recent callback, so
 * a reply reaches whichever method sent last; wait for one answer before sending the next request.
 * eScopeInitConnectServer must succeed first, because sendRequest uses the TCP client that
 * connectServer creates and that field is null until then.
 */
package vn.lanmerex.escope.controller;

import android.util.Log;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import vn.lanmerex.AppConfig;
import vn.lanmerex.android.utils.NumberUtils;
import vn.lanmerex.escope.models.CameraConfigure;
import vn.lanmerex.escope.models.response.CameraModeResponse;
import vn.lanmerex.escope.models.response.ImageResponse;
import vn.lanmerex.escope.models.response.WifiResponse;

public class SocketController {
    private static final String TAG = SocketController.class.getSimpleName();

    /**
     * connect server for streaming
     *
     * @param listener
     */

    public void eScopeInitConnectServer(final Response.Listener listener, final Response.ErrorListener<String> errorListener) {
        // Success, failure and errors from the socket layer are all passed on to the caller.
        SocketManager.shareInstance().connectServer(new Response.Listener() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onFailure() {
                listener.onFailure();
            }
        }, new Response.ErrorListener<String>() {
            @Override
            public void onError(String error) {
                errorListener.onError(error);
            }
        });
    }

    /**
     * eScope request Streaming
     *
     * @param strConnect
     * @param streamingResponseListener
     */
    public void eScopeRequestStreaming(String strConnect, final Response.StreamingResponseListener streamingResponseListener, final Response.ErrorListener<String> errorListener) {
        // The callback runs when SocketManager forwards the reply, which arrives through the TCP
        // client's received listener.
        SocketManager.shareInstance().sendRequest(strConnect, new Response.ResultListener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    XMLParser parser = new XMLParser();
                    Document doc = parser.getDomElement(response); // getting DOM element
                    // item(0) is the document's first child, normally the root element, and
                    // getTextContent joins all text beneath it; a reply whose root holds only 16:9
                    // yields exactly that string.
                    Element e = (Element) doc.getChildNodes().item(0);
                    Log.i(TAG, "Get Data Connect server = " + e.getTextContent());
                    String data = e.getTextContent();
                    // Only three exact values are mapped: 16:9, 4:3 and the connect-failed status.
                    // Anything else, even with a stray space such as " 16:9", reaches the default
                    // case, and the catch below reports it through errorListener.
                    switch (data) {
                        case "16:9":
                            streamingResponseListener.onStreamingWith169();
                            break;
                        case "4:3":
                            streamingResponseListener.onStreamingWith43();
                            break;
                        case AppConfig.TCP_SOCKET_STATUS_CONNECT_FAILED:
                            streamingResponseListener.onRefuse();
                            break;
                        default:
                            throw new IllegalArgumentException("invalid data");
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorListener.onError(ex.toString());
                }

            }
        });
    }

    /**
     * eScope disconnect
     *
     * @param strConnect
     * @param listener
     */
    public void eScopeDisconnect(String strConnect, final Response.Listener listener, final Response.ErrorListener<String> errorListener) {
        SocketManager.shareInstance().sendRequest(strConnect, new Response.ResultListener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.i(TAG, response);
                    XMLParser parser = new XMLParser();
                    Document doc = parser.getDomElement(response); // getting DOM element
                    Element e = (Element) doc.getChildNodes().item(0);
                    Log.i(TAG, e.getTextContent());
                    // The check uses contains, not equals, so the reply counts as success if the
                    // connect-success text appears anywhere in the root's text. Any other
                    // well-formed reply calls onFailure rather than onError.
                    if (e.getTextContent().contains(AppConfig.TCP_SOCKET_STATUS_CONNECT_SUCCESS)) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorListener.onError(e.toString());
                }

            }
        });
    }

    /**
     * Reads the first capture element of the reply into an ImageResponse that holds the image name
     * and a numeric success code.
     */
    public void eScopeCapture(String strConnect, final Response.ResultListener<ImageResponse> listener, final Response.ErrorListener<String> errorListener) {

        SocketManager.shareInstance().sendRequest(strConnect, new Response.ResultListener<String>() {
            @Override
            public void onResponse(String response) {
                Log.w(TAG, response);
                try {
                    ImageResponse imageResponse = new ImageResponse();
                    XMLParser xmlParser = new XMLParser();
                    // Only the first capture element is read; any further capture elements in the
                    // reply are ignored.
                    Element e = (Element) xmlParser.getDomElement(response).getElementsByTagName("capture").item(0);
                    imageResponse.setNameImage(xmlParser.getValue(e, "imgName"));
                    // parseInt throws NumberFormatException for a non-numeric success value such
                    // as "ok". That sends the reply to errorListener and leaves listener uncalled.
                    imageResponse.setResponse(Integer.parseInt(xmlParser.getValue(e, "success")));
                    Log.i(TAG, xmlParser.getValue(e, "imgName") + " - " + xmlParser.getValue(e, "success"));
                    listener.onResponse(imageResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorListener.onError(e.toString());
                }
            }
        });

    }


    /**
     * eScope open remote
     *
     * @param strConnect
     * @param listener
     */
    public void eScopeOpenRemote(String strConnect, final Response.Listener listener, final Response.ErrorListener<String> errorListener) {
        SocketManager.shareInstance().sendRequest(strConnect, new Response.ResultListener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    XMLParser parser = new XMLParser();
                    Document doc = parser.getDomElement(response); // getting DOM element
                    Element e = (Element) doc.getChildNodes().item(0);
                    Log.i(TAG, e.getTextContent());
                    // Success here is judged by the OK status, whereas eScopeDisconnect looks for
                    // the connect-success status.
                    if (e.getTextContent().contains(AppConfig.TCP_SOCKET_STATUS_OK)) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorListener.onError(e.toString());
                }
            }
        });
    }

    /**
     * eScope Send Command Key
     *
     * @param strConnect
     * @param listener
     */
    public void eScopeRemoteKey(String strConnect, final Response.Listener listener, final Response.ErrorListener<String> errorListener) {
        SocketManager.shareInstance().sendRequest(strConnect, new Response.ResultListener<String>() {
            @Override
            public void onResponse(String response) {
                // Every reply counts as success, and its content is never parsed.
                listener.onSuccess();
            }
        });
    }


    /**
     * eScope configure camera
     *
     * @param strConnect
     * @param value
     * @param listener
     */
    public void
    eScopeCameraConfigure(String strConnect, int value, final Response.Listener listener, final Response.ErrorListener<String> errorListener) {
        // strConnect is used as a String.format template, and value fills its placeholder; a %d in
        // the template becomes 40 when value is 40. A template that needs more than one argument
        // throws MissingFormatArgumentException here, before anything is sent.
        String xml = String.format(strConnect, value);
        SocketManager.shareInstance().sendRequest(xml, new Response.ResultListener<String>() {
            @Override
            public void onResponse(String response) {
                Log.w(TAG, response);
                try {
                    XMLParser parser = new XMLParser();
                    Document doc = parser.getDomElement(response); // getting DOM element
                    Element e = (Element) doc.getChildNodes().item(0);
                    // As elsewhere, contains means the OK status may appear anywhere in the root's
                    // text.
                    if (e.getTextContent().contains(AppConfig.TCP_SOCKET_STATUS_OK)) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorListener.onError(e.toString());
                }
            }
        });
    }

    /**
     * eScope get single value camera
     *
     * @param strConnect
     * @param listener
     * @param errorListener
     */
    public void eScopeGetSingleValueCamera(String strConnect, final String key, final Response.ResultListener<CameraModeResponse> listener, final Response.ErrorListener<String> errorListener) {
        // key is both formatted into the request and used as the child tag read from the reply, so
        // one name picks both what is asked for and what is parsed.
        String xmlStr = String.format(strConnect, key);
        SocketManager.shareInstance().sendRequest(xmlStr, new Response.ResultListener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    CameraModeResponse modeResponse = new CameraModeResponse();
                    XMLParser parser = new XMLParser();
                    // Only the first element named by AppConfig.CAMERA_TAB_CONFIG is read.
                    Element e = (Element) parser.getDomElement(response).getElementsByTagName(AppConfig.CAMERA_TAB_CONFIG).item(0);
                    String valueCamera = parser.getValue(e, key);
                    int valueInteger = NumberUtils.getInteger(valueCamera);
                    // compareTo(...) == 0 is exact string equality, and the matching setter stores
                    // the number in the CameraConfigure singleton. A key matching none of the six
                    // names stores nothing but still reports OK below.
                    if (key.compareTo(AppConfig.CAMERA_TAB_ISO) == 0) {
                        CameraConfigure.shareInstance().setIso(valueInteger);
                    } else if (key.compareTo(AppConfig.CAMERA_TAB_CONTRAST) == 0) {
                        CameraConfigure.shareInstance().setContrast(valueInteger);
                    } else if (key.compareTo(AppConfig.CAMERA_TAB_BRIGHTNESS) == 0) {
                        CameraConfigure.shareInstance().setBrightness(valueInteger);
                    } else if (key.compareTo(AppConfig.CAMERA_TAB_SHARP) == 0) {
                        CameraConfigure.shareInstance().setSharpness(valueInteger);
                    } else if (key.compareTo(AppConfig.CAMERA_TAB_AWB) == 0) {
                        CameraConfigure.shareInstance().setAwb(valueInteger);
                    } else if (key.compareTo(AppConfig.CAMERA_TAB_EX) == 0) {
                        CameraConfigure.shareInstance().setEx(valueInteger);
                    }
                    Log.i(TAG, key + " = " + valueCamera);
                    // The response carries only the OK status; the value itself is passed on
                    // through CameraConfigure, not through modeResponse.
                    modeResponse.setResponse(AppConfig.TCP_SOCKET_STATUS_OK);
                    listener.onResponse(modeResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorListener.onError(e.toString());
                }
            }
        });
    }


    /**
     * Send request list wifi
     *
     * @param xmlConnect
     * @param listener
     */
    public void eScopeGetListWifi(String xmlConnect, final Response.ResultListener<ArrayList<WifiResponse>> listener, final Response.ErrorListener<String> errorListener) {

        SocketManager.shareInstance().sendRequest(xmlConnect, new Response.ResultListener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ArrayList<WifiResponse> listWifiResponses = new ArrayList<>();
                    // A hotspot entry is put first, so the list holds one more item than the reply
                    // has ssid elements. For example, two ssid tags give three entries, with the
                    // hotspot at index 0.
                    WifiResponse wifiHotspot = new WifiResponse();
                    wifiHotspot.setPassword(false);
                    wifiHotspot.setSsid(AppConfig.WIFI_NAME_HOTSPOT);
                    listWifiResponses.add(wifiHotspot);
                    // This runs after add, but the list holds the same object, so the hotspot
                    // entry carries this password value.
                    wifiHotspot.setPassword(AppConfig.ESCOPE_WIFI);
                    // A bare & is not well-formed XML and would make the parse fail. Replacing it
                    // with a space lets a name like A&B come through as A B.
                    String xmlResponse = response.replace("&", " ");
                    XMLParser parser = new XMLParser();
                    Document doc = parser.getDomElement(xmlResponse);
                    // Every ssid element in the document is taken, at any depth, in document
                    // order.
                    NodeList nlElement = doc.getElementsByTagName("ssid");
                    Element e;
                    int lengthList = nlElement.getLength();
                    for (int i = 0; i < lengthList; i++) {
                        e = (Element) nlElement.item(i);
                        WifiResponse object = new WifiResponse();
                        object.setSsid(e.getTextContent());
                        // The pass attribute goes to both setPassword overloads: first as its
                        // text, then as the flag hasPassword computes from it. getAttribute
                        // returns an empty string, not null, when the attribute is absent.
                        object.setPassword(e.getAttribute("pass"));
                        object.setPassword(object.hasPassword(e.getAttribute("pass")));
                        Log.w(TAG, "value = " + e.getTextContent() + "-- attribute = " + e.getAttribute("pass"));
                        listWifiResponses.add(object);
                    }

                    listener.onResponse(listWifiResponses);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorListener.onError(e.toString());
                }
            }
        });
    }


    /**
     * Sends strConnect as given. It calls onSuccess when the reply's root text contains the OK
     * status, onFailure otherwise, and errorListener when parsing throws.
     */
    public void eScopeConfigureNewWifi(String strConnect, final Response.Listener listener, final Response.ErrorListener<String> errorListener) {
        SocketManager.shareInstance().sendRequest(strConnect, new Response.ResultListener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    XMLParser parser = new XMLParser();
                    Document doc = parser.getDomElement(response); // getting DOM element
                    Element e = (Element) doc.getChildNodes().item(0);
                    if (e.getTextContent().contains(AppConfig.TCP_SOCKET_STATUS_OK)) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorListener.onError(e.toString());
                }
            }
        });
    }

    /**
     * reset wifi hotspot
     *
     * @param listener
     * @param errorListener
     */

    public void eScopeResetWifiHotspot(final Response.Listener listener, final Response.ErrorListener<String> errorListener) {
        // The request is the fixed AppConfig.REQUEST_RESET_WIFI_HOTSPOT string, so callers pass no
        // XML.
        SocketManager.shareInstance().sendRequest(AppConfig.REQUEST_RESET_WIFI_HOTSPOT, new Response.ResultListener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    XMLParser parser = new XMLParser();
                    Document doc = parser.getDomElement(response); // getting DOM element
                    Element e = (Element) doc.getChildNodes().item(0);
                    if (e.getTextContent().contains(AppConfig.TCP_SOCKET_STATUS_OK)) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorListener.onError(e.toString());
                }
            }
        });
    }
}
