/*
 * Builds the media list the app shows, either from the NHV-CAM folder on external storage or from
 * the device's listing through HttpController. A static map from index to ImageDetail is shared by
 * all instances; each load clears it and fills it again, so getObjectImageDetail answers for
 * whichever load ran last. Lists are sorted by file name, highest first, and the remote list is
 * also grouped into sections of adjacent entries with the same section value.
 */
package vn.lanmerex.escope.controller;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import vn.lanmerex.android.utils.FileUtils;
import vn.lanmerex.escope.models.AppController;
import vn.lanmerex.escope.models.ImageDetail;
import vn.lanmerex.escope.models.UrlModel;

public class LoadImageController {
    private static final String TAG = LoadImageController.class.getSimpleName();
    public static final String PATH_FOLDER_NHV_CAM = "/NHV-CAM/";
    public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png", "mp4");
    /**
     * Static, so every instance shares it; the first constructor call creates it.
     */
    public static LinkedHashMap<Integer, ImageDetail> listMapObjectImage = null;
    private Context context;

    public LoadImageController(Context context) {
        if (listMapObjectImage == null)
            listMapObjectImage = new LinkedHashMap<Integer, ImageDetail>();
        this.context = context;
    }

    /**
     * get all file lacal in folder NHV-CAM
     */
    public ArrayList<ImageDetail> getListFileLocal() {
        // Clearing first means the map holds only the files found by this scan.
        listMapObjectImage.clear();
        ArrayList<ImageDetail> listObjectFile = new ArrayList<ImageDetail>();
        String path = Environment.getExternalStorageDirectory().getPath() + PATH_FOLDER_NHV_CAM;
        Log.w(TAG, path);
        File f = new File(path);

        if (f.isDirectory()) {
            File file[] = f.listFiles();
            if (file.length > 0) {
                // The index passed on is the position in the directory listing, so map keys skip
                // over positions of unsupported files.
                for (int i = 0; i < file.length; i++) {
                    String nameFile = file[i].getAbsolutePath();
                    if (isSupportedFile(nameFile)) {
                        ImageDetail imageDetail = FileUtils.getInformation(nameFile, i);
                        listMapObjectImage.put(imageDetail.getIndex(), imageDetail);
                        listObjectFile.add(imageDetail);
                    }
                }
            }
        }
        // The sorted list is also stored in AppController, which getImageDetailWithName searches
        // later.
        sortListByDate(listObjectFile);
        AppController.shareInstance().setArrayUrlLink(listObjectFile);
        return listObjectFile;
    }

    /**
     * Scans the folder the same way as getListFileLocal, but returns the list unsorted and does
     * not store it in AppController.
     */
    public ArrayList<ImageDetail> getListFileLocalNotDialog() {
        listMapObjectImage.clear();
        ArrayList<ImageDetail> listObjectFile = new ArrayList<ImageDetail>();
        String path = Environment.getExternalStorageDirectory().getPath() + PATH_FOLDER_NHV_CAM;
        Log.w(TAG, path);
        File f = new File(path);

        if (f.isDirectory()) {
            File file[] = f.listFiles();
            if (file.length > 0) {
                for (int i = 0; i < file.length; i++) {
                    String nameFile = file[i].getAbsolutePath();
                    Log.w(PATH_FOLDER_NHV_CAM, nameFile);
                    if (isSupportedFile(nameFile)) {
                        ImageDetail imageDetail = FileUtils.getInformation(nameFile, i);
                        listMapObjectImage.put(imageDetail.getIndex(), imageDetail);
                        listObjectFile.add(imageDetail);
                    }
                }
            }

        }

        return listObjectFile;
    }

    /**
     * whether folder NHV-CAM contains any file
     */
    public static boolean hasFilesInFolderImage() {
        String path = Environment.getExternalStorageDirectory().getPath() + PATH_FOLDER_NHV_CAM;
        Log.w(TAG, path);
        File f = new File(path);

        if (f.isDirectory()) {
            File file[] = f.listFiles();
            // Any entry counts, including unsupported files and subfolders.
            if (file.length > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * get List File Escope
     */
    public void getListFileEscope(final HttpController.RequestResult listener) {

        // The map is emptied at once, so lookups return null until the reply arrives; on success
        // it is replaced by the map HttpController built, and on error it stays empty.
        listMapObjectImage.clear();
        HttpController httpController = new HttpController();
        httpController.getListFile(UrlModel.GET_LIST_FILE_URL, new HttpController.RequestResult() {

            @Override
            public void onComplete(Object object) {
            }

            @Override
            public void onComplete(Object listObject, Object mapObject) {
                // Sorting has to come before grouping, because getSectionImage only groups
                // adjacent entries.
                sortListByDate((ArrayList<ImageDetail>) listObject);
                listMapObjectImage = (LinkedHashMap<Integer, ImageDetail>) mapObject;
                LinkedHashMap<String, ArrayList<ImageDetail>> linkedHashMap = getSectionImage((ArrayList<ImageDetail>) listObject);
                // The listener receives the sorted list and the section map, not the index map.
                listener.onComplete(listObject, linkedHashMap);
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }

    /**
     * get Object Image Detail
     */
    public ImageDetail getObjectImageDetail(int index) {
        return listMapObjectImage.get(index);
    }


    /**
     * sort list image by name of image:
     */
    public void sortListByDate(ArrayList<ImageDetail> listImageFile) {
        /** sort list **/
        Comparator<ImageDetail> compare = new Comparator<ImageDetail>() {
            @Override
            public int compare(ImageDetail lhs, ImageDetail rhs) {
                String pathLhs = lhs.getNameFile();
                String pathRhs = rhs.getNameFile();
                // The extension is dropped before comparing, and the reversed comparison sorts in
                // descending string order. Example: "a-2" sorts before "a-10", because the
                // character '2' is greater than '1'. A name without "." makes substring throw.
                pathLhs = pathLhs.substring(0, pathLhs.lastIndexOf("."));
                pathRhs = pathRhs.substring(0, pathRhs.lastIndexOf("."));
                return pathRhs.compareTo(pathLhs);
            }
        };

        Collections.sort(listImageFile, compare);
    }

    /**
     * Groups each run of consecutive entries that share a section, keeping the order in which
     * sections first appear. Example: sections [A, A, B] give A:[0, 1] and B:[2]. If a section
     * appears again later, apart from its first run, put replaces the earlier group.
     */
    public LinkedHashMap<String, ArrayList<ImageDetail>> getSectionImage(ArrayList<ImageDetail> imageDetails) {
        LinkedHashMap<String, ArrayList<ImageDetail>> linkedHashMap = new LinkedHashMap<String, ArrayList<ImageDetail>>();

        for (int i = 0; i < imageDetails.size(); i++) {
            String sub_key = imageDetails.get(i).getSection();
            ArrayList<ImageDetail> temp = new ArrayList<ImageDetail>();
            long count = imageDetails.size();
            for (int j = i; j < count; j++) {
                Log.w(TAG, imageDetails.get(j).getPathFile());
                if (sub_key.compareTo(imageDetails.get(j).getSection()) == 0) {
                    temp.add(imageDetails.get(j));
                    if (j == count - 1) {
                        // Setting i to count ends the outer loop once this last group is stored.
                        i = (int) count;
                        break;
                    }
                } else {
                    // Setting i to j - 1 makes the outer i++ resume at j, the first entry of the
                    // next section.
                    i = j - 1;
                    break;
                }
            }
            linkedHashMap.put(sub_key, temp);
        }
        return linkedHashMap;
    }

    /**
     * get Image Detail With Name
     */
    public ImageDetail getImageDetailWithName(String name) {
        // Searches the list stored by the last getListFileLocal call and returns the first exact
        // name match, or null.
        ArrayList<ImageDetail> listImage = AppController.shareInstance().getArrayUrlLink();
        for (int i = 0; i < listImage.size(); i++) {
            if (name.compareTo(listImage.get(i).getNameFile()) == 0) {
                return listImage.get(i);
            }
        }
        return null;
    }

    /**
     * Check File supported
     */
    public static boolean isSupportedFile(String path) {
        // The extension is the text after the last dot, compared in lowercase; the path must also
        // contain "-". Example: "/x/IMG-1.JPG" is supported, "/x/img1.jpg" is not.
        String ext = path.substring((path.lastIndexOf(".") + 1), (path.length()));

        if (FILE_EXTN.contains(ext.toLowerCase(Locale.getDefault())) && path.contains("-")) {
            return true;
        } else {
            return false;
        }
    }

}
