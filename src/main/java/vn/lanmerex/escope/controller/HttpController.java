/*
 * Sends requests to the device's HTTP server and turns the JSON replies into model objects, which
 * it passes to a RequestResult callback. The server address comes from the AppController singleton
 * and is filled into URL templates from UrlModel. getListFile pairs each media entry with the
 * entry that follows it, which serves as its thumbnail. The two delete methods strip the server
 * prefix from paths before putting them into the query. downloadImageAsync saves a file into the
 * same local folder that LoadImageController scans.
 */
package vn.lanmerex.escope.controller;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.lanmerex.android.utils.FileUtils;
import vn.lanmerex.escope.models.AppController;
import vn.lanmerex.escope.models.ImageDetail;
import vn.lanmerex.escope.models.UrlModel;
import vn.lanmerex.escope.models.response.DeleteImageResponse;
import vn.lanmerex.escope.network.HttpRequest;

/**
 * @Class HttpController
 * @function controll request data
 */
public class HttpController {
    private static final String TAG = HttpController.class.getSimpleName();

    public void getListFile(String url, final RequestResult listener) {
        // The template takes the server address as its only format argument.
        url = String.format(url, AppController.shareInstance().getServerAddress());

        HttpRequest httpRequest = new HttpRequest();
        httpRequest.getJsonArray(url, new HttpRequest.HttpRequestResult() {
            @Override
            public void onRequestComplete(Object object) {

                // The list keeps the display order, and the map, keyed by each entry's position in
                // the raw array, lets callers look an entry up by index; LinkedHashMap keeps
                // insertion order.
                ArrayList<ImageDetail> arrayList = new ArrayList<ImageDetail>();
                LinkedHashMap<Integer, ImageDetail> hashMap = new LinkedHashMap<Integer, ImageDetail>();
                JSONArray jsonArray = (JSONArray) object;
                Log.w(TAG, "jsonArray.length() = " + jsonArray.length());
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        /** Object of class image detail(image, video) **/
                        ImageDetail imageDetail = new ImageDetail();
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        imageDetail.setIsEduScope(true);
                        // The index is the position in the raw array, so kept entries have gaps
                        // where thumbnails and unmatched files were skipped.
                        imageDetail.setIndex(i);
                        imageDetail.setSelected(false);
                        imageDetail.setPathFile(jsonObject.getString("url"));
                        imageDetail.setNameFile(FileUtils.getNameOfImage(imageDetail.getPathFile()));
                        imageDetail.setSection(FileUtils.getYearMonthImage(imageDetail.getNameFile()));
                        imageDetail.setDateCreate(jsonObject.getString("create_date"));
                        imageDetail.setSizeFile(FileUtils.getSizeFile(jsonObject.getInt("size")));
                        /** Check all file image and video **/
                        if (i + 1 < jsonArray.length()) {
                            imageDetail.setPathThumbnail(((JSONObject) jsonArray.get(i + 1)).getString("url"));

                            // A video is a name with ".mp4" and without "_v"; it is kept only when
                            // the URL that follows it contains "_v".
                            if (imageDetail.getNameFile().contains(".mp4") && !imageDetail.getNameFile().contains("_v")) {
                                imageDetail.setIsImage(false);
                                /** waiting for the next file, and next file must path thumbnail **/
                                if (imageDetail.getPathThumbnail().contains("_v")) {
                                    arrayList.add(imageDetail);
                                    hashMap.put(imageDetail.getIndex(), imageDetail);
                                    Log.w(TAG, imageDetail.getPathFile() + "-" + imageDetail.getPathThumbnail());
                                }
                            } else {
                                imageDetail.setIsImage(true);
                                // Anything else counts as an image and is kept only when the next
                                // URL contains "_i" and its own name does not, so thumbnails are
                                // not listed as items.
                                if (imageDetail.getPathThumbnail().contains("_i") && !imageDetail.getNameFile().contains("_i")) {
                                    arrayList.add(imageDetail);
                                    hashMap.put(imageDetail.getIndex(), imageDetail);
                                    Log.w(TAG, imageDetail.getPathFile() + "-" + imageDetail.getPathThumbnail());
                                }
                            }
                        }


                    }
                    Log.w(TAG, "count path in list = " + arrayList.size());

                    // The two-argument onComplete receives both the list and the map.
                    listener.onComplete(arrayList, hashMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(e.getMessage());
                }

            }

            @Override
            public void onRequestError(String error) {
                Log.w(TAG, "error = " + error);
                listener.onError(error);
            }
        });
    }


    /**
     * Deletes a media file and its thumbnail with one request, and reports one DeleteImageResponse
     * for each element of the reply.
     */
    public void deleteTwoFile(ImageDetail imageDetail, final RequestResult listener) {
        // urlReplace is the server base; removing it turns full URLs into paths relative to the
        // server for the query.
        String urlReplace = String.format(UrlModel.SERVER_URL, AppController.shareInstance().getServerAddress());
        String url = String.format(UrlModel.GET_DELETE_FILE_URL, AppController.shareInstance().getServerAddress());
        String data = UrlModel.PARAMS_DELETE_TWO_FILE;

        try {
            String path1 = imageDetail.getPathFile();
            // Paths that are null, or that do not contain "http", are left as they are.
            if (path1 != null) {
                if (path1.contains("http")) {
                    path1 = path1.replace(urlReplace, "");
                }
            }
            String path2 = imageDetail.getPathThumbnail();
            if (path2 != null) {
                if (path2.contains("http")) {
                    path2 = path2.replace(urlReplace, "");
                }
            }
            // PARAMS_DELETE_TWO_FILE takes the file path and then the thumbnail path as its two
            // format arguments.
            data = String.format(data, path1, path2);
        } catch (Exception e) {
            e.printStackTrace();
            data = String.format(data, imageDetail.getPathFile(), imageDetail.getPathThumbnail());
        }

        HttpRequest httpRequest = new HttpRequest();
        // The formatted parameters are appended directly to the delete endpoint, giving the URL of
        // a GET request.
        url = url + data;
        Log.e(TAG, "url delete = " + url);
        httpRequest.getJsonArray(url, new HttpRequest.HttpRequestResult() {
            @Override
            public void onRequestComplete(Object object) {

                ArrayList<DeleteImageResponse> list = new ArrayList<DeleteImageResponse>();
                JSONArray jsonArray = (JSONArray) object;
                // An element that fails to parse is still added, holding whatever fields were set
                // before the failure, so the list always has one entry per reply element.
                for (int i = 0; i < jsonArray.length(); i++) {
                    DeleteImageResponse response = new DeleteImageResponse();
                    try {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        response.setFileName(jsonObject.getString("file"));
                        response.setStatus(jsonObject.getInt("status"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    list.add(response);
                }
                listener.onComplete(list);

            }

            @Override
            public void onRequestError(String error) {
                listener.onError(error);
            }
        });
    }

    /**
     * Deletes a single file given its full URL; after the server prefix is removed, the raw reply
     * is passed to the one-argument onComplete unchanged.
     */
    public void deleteOneFile(String url, final RequestResult listener) {
        String urlReplace = String.format(UrlModel.SERVER_URL, AppController.shareInstance().getServerAddress());
        String urlDeleteFile = String.format(UrlModel.GET_DELETE_FILE_URL, AppController.shareInstance().getServerAddress());
        String data = String.format(UrlModel.PARAMS_DELETE_ONE_FILE, url.replace(urlReplace, ""));

        HttpRequest httpRequest = new HttpRequest();
        String urlDelete = urlDeleteFile + data;
        Log.e(TAG, "url delete = " + urlDelete);
        httpRequest.getJsonArray(urlDelete, new HttpRequest.HttpRequestResult() {
            @Override
            public void onRequestComplete(Object object) {
                listener.onComplete(object);
            }

            @Override
            public void onRequestError(String error) {
                listener.onError(error);
            }
        });
    }

    /**
     * Static and independent of any instance. Example: ".../media/x.jpg" is saved as x.jpg in the
     * NHV-CAM folder on external storage, and onComplete receives that full local path.
     */
    public static void downloadImageAsync(String url, final RequestResult listener) {
        // If the URL has no "/", lastIndexOf returns -1 and the whole URL becomes the file name.
        final String nameFile = url.substring(url.lastIndexOf("/") + 1, url.length());
        Log.w(TAG, "name of image: " + nameFile);
        final String path = Environment.getExternalStorageDirectory().getPath() + LoadImageController.PATH_FOLDER_NHV_CAM;
        Uri downloadUri = Uri.parse(url);
        Uri destinationUri = Uri.parse(path + nameFile);
        // Uses the default retry policy and high priority; progress callbacks are ignored, and
        // only completion or failure reaches the listener.
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .addCustomHeader("Auth-Token", "YourTokenApiKey")
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        listener.onComplete(path + nameFile);
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        listener.onError(errorMessage);
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                    }
                });

        // Each call creates its own download manager to run this single request.
        ThinDownloadManager downloadManager = new ThinDownloadManager();
        downloadManager.add(downloadRequest);

    }

    /**
     * Interface request result
     */
    public interface RequestResult {
        void onComplete(Object object);

        void onComplete(Object listObject, Object mapObject);

        void onError(String error);
    }
}
