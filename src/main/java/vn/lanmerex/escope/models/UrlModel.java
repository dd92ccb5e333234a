/*
 * Templates with %s placeholders: each URL's first %s is the server host and DOWNLOAD_FILE_URL's
 * second is the file path. The delete bodies wrap one or two paths in a files array.
 */
package vn.lanmerex.escope.models;

public class UrlModel {
	public static String GET_LIST_FILE_URL = "http://%s/?r=getlistfile";
	public static String GET_DELETE_FILE_URL = "http://%s/?r=deletefile&data=";
	public static String DOWNLOAD_FILE_URL = "http://%s/%s";
	public static String POST_DELETE_SINGLE_FILE_URL = "http://%s/index.php";
	public static String SERVER_URL = "http://%s/";
	public static String PARAMS_DELETE_TWO_FILE = "{\"files\":[{\"path\":\"%s\"},{\"path\":\"%s\"}]}";
	public static String PARAMS_DELETE_ONE_FILE = "{\"files\":[{\"path\":\"%s\"}]}";
}
