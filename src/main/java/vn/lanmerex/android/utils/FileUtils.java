/*
 * Turns local media file paths into ImageDetail records and formats their metadata: the name comes
 * from the last path segment, the section from that name's first six characters, the size as a
 * scaled string and the modification time as text. getFormatSaveVideo names new recordings
 * yyyyMMdd-HHmmss.mp4 under ANDROID_FOLDER_SAVE_VIDEO, the naming that the year and month helpers
 * slice.
 */
package vn.lanmerex.android.utils;

import android.net.Uri;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import vn.lanmerex.escope.models.ImageDetail;

public class FileUtils {
	
	public static String ANDROID_FOLDER_SAVE_VIDEO = "/sdcard/NHV-CAM";
	
	public static Uri getUri(File file){
		return Uri.fromFile(file);
	}
	
	
	/**
	 * Get Information of Image and String Path of Image.
	 *
	 * @param pathFile the String Path of File Image.
	 * @param index the index of the image.
	 */
	public static ImageDetail getInformation(String pathFile, int index) {
		File file = new File(pathFile);
		ImageDetail imageDetail = new ImageDetail();
		imageDetail.setIndex(index);
		imageDetail.setNameFile(getNameOfImage(pathFile));
		imageDetail.setPathFile(pathFile);
		imageDetail.setPathThumbnail(pathFile);
		imageDetail.setDateCreate(getCreateDateFile(file));
		imageDetail.setSizeFile(getSizeFile(file));
		imageDetail.setSection(getYearMonthImage(pathFile));
		imageDetail.setIsEduScope(false);
		// Any name containing .mp4 counts as a video and every other file, whatever its extension,
		// as an image; isEduScope false marks it as a file on this device.
		if(imageDetail.getNameFile().contains(".mp4")){
			imageDetail.setIsImage(false);
		}else{
			imageDetail.setIsImage(true);
		}
		return imageDetail;
	}

	/**
	 * Get Year and Month of Image Capture.
	 * @return year +month
	 */
	public static String getYearMonthImage(String path){
		// Takes the name after the last slash and returns its first six characters, the yyyyMM
		// part of names made by getFormatSaveVideo; a shorter name throws
		// StringIndexOutOfBoundsException.
		String name = path.substring(path.lastIndexOf("/") + 1,path.length());
		return name.substring(0, 6);
	}
	public static String getSizeFile(File file){
		long size = file.length();
		DecimalFormat dec = new DecimalFormat("###.##");
	    String suffix = ImageDetail.SIZE_FILE_KILOBYTES;
	    float fileSize = 0;
	    // Sizes of 1024 bytes or less leave fileSize at 0, giving 0 with the kilobyte suffix; 1536
	    // bytes gives 1.5 KB, and 3145728 bytes divides to 3072 then 3, giving 3 with the megabyte
	    // suffix.
	    if(size > 1024){
	    	fileSize = size / 1024f;
	        if (fileSize > 1024) {
	        	fileSize /= 1024;
	            if (fileSize > 1024) {
	            	fileSize /= 1024;
	                suffix = ImageDetail.SIZE_FILE_GIGABYTES;
	            } else {
	                suffix = ImageDetail.SIZE_FILE_MEGABYTES;
	            }
	        }
	    }
	    return dec.format(fileSize) + suffix;
	}

	/**
	 * Same scaling as the File overload, for a byte count already held as an int.
	 */
	public static String getSizeFile(int size){
		DecimalFormat dec = new DecimalFormat("###.##");
	    String suffix = ImageDetail.SIZE_FILE_KILOBYTES;
	    float fileSize = 0;
	    if(size > 1024){
	    	fileSize = size / 1024f;
	        if (fileSize > 1024) {
	        	fileSize /= 1024;
	            if (fileSize > 1024) {
	            	fileSize /= 1024;
	                suffix = ImageDetail.SIZE_FILE_GIGABYTES;
	            } else {
	                suffix = ImageDetail.SIZE_FILE_MEGABYTES;
	            }
	        }
	    }
	    return dec.format(fileSize) + suffix;
	}
	
	public static String getCreateDateFile(File file){
		String dateString;
		if(file.exists()){
			 Date dateCreateFile = new Date(file.lastModified());
			 // Concatenation uses Date.toString, so the text is in the default time zone; a
			 // missing file yields the literal file not exist instead.
			 dateString=dateCreateFile + "";
		}
		else{
			dateString="file not exist";
		}
		return dateString;
	}

	public static String getNameOfImage(String pathFile) {
		return pathFile.substring(pathFile.lastIndexOf("/") + 1,pathFile.length());
	}
	public static String getYearOfImage(String nameIMG){
		// An empty name gives unknown; otherwise the first four characters are returned, so a
		// non-empty name under four characters throws.
		return nameIMG.compareTo("") == 0 ? "unknown" : nameIMG.substring(0,4);
	}
	public static String getMonthOfImage(String nameIMG){
		// Characters 4 and 5 are the month digits of a yyyyMM-prefixed name.
		return nameIMG.compareTo("") == 0 ? "unknown" : nameIMG.substring(4,6);
	}
	public static String getFormatSaveVideo(){
		Date cDate = new Date();
		 return ANDROID_FOLDER_SAVE_VIDEO+"/" 
		 			+new SimpleDateFormat("yyyyMMdd-HHmmss").format(cDate)+".mp4";
	}


}
