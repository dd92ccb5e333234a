/*
 * Describes one file in a media listing: date and size as display text, file and thumbnail paths,
 * a name, a numeric index, flags for image, selection and source, and a section label. Instances
 * sort by file path.
 */
package vn.lanmerex.escope.models;

public class ImageDetail implements Comparable<ImageDetail> {
	public static final String TAG = ImageDetail.class.getSimpleName();
	/**
	 * Unit suffixes for size text, each with a leading space; the size is kept only as a string,
	 * so it cannot be compared as a number.
	 */
	public static final String SIZE_FILE_KILOBYTES = " KB";
	public static final String SIZE_FILE_MEGABYTES = " MB";
	public static final String SIZE_FILE_GIGABYTES = " GB";
	public static final String FILE_OF_DEVICE = "Thiết bị";
	public static final String FILE_OF_EDUSCOPE = "eScope";
	private String dateCreate;
	private String sizeFile;
	private String pathThumbnail;
	private String pathFile;
	private String nameFile;
	/**
	 * The identifier that AppController.getPosition matches on; it is separate from the item's
	 * position in any list.
	 */
	private int index;
	private boolean isImage;
	private boolean selected;
	private String section;
	private boolean isEduScope;

	public boolean getIsEduScope() {
		return isEduScope;
	}

	public void setIsEduScope(boolean isEduScope) {
		this.isEduScope = isEduScope;
	}

	public String getSizeFile() {
		return sizeFile;
	}

	public void setSizeFile(String sizeFile) {
		this.sizeFile = sizeFile;
	}

	public String getDateCreate() {
		return dateCreate;
	}

	public void setDateCreate(String dateCreate) {
		this.dateCreate = dateCreate;
	}

	public String getPathFile() {
		return pathFile;
	}

	public void setPathFile(String pathFile) {
		this.pathFile = pathFile;
	}

	public String getPathThumbnail() {
		return pathThumbnail;
	}

	public void setPathThumbnail(String pathThumbnail) {
		this.pathThumbnail = pathThumbnail;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getNameFile() {
		return nameFile;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public void setNameFile(String nameFile) {
		this.nameFile = nameFile;
	}

	public boolean isImage() {
		return isImage;
	}

	public void setIsImage(boolean isImage) {
		this.isImage = isImage;
	}

	/**
	 * Compares pathFile with String.compareTo, so order is lexicographic and case-sensitive:
	 * "/a/b.jpg" sorts before "/a/c.jpg". A null pathFile on either side throws
	 * NullPointerException. Other fields are ignored, so two entries with the same path compare as
	 * 0.
	 */
	@Override
	public int compareTo(ImageDetail another) {
		return this.pathFile.compareTo(another.pathFile);
	}

	public boolean getSelected() {
		return this.selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
