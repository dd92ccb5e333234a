/*
 * Plain holder pairing an image name with an integer response value; until they are set, they are
 * null and 0.
 */
package vn.lanmerex.escope.models.response;

public class ImageResponse {
	private String nameImage;
	private int response;

	public String getNameImage() {
		return nameImage;
	}

	public void setNameImage(String nameImage) {
		this.nameImage = nameImage;
	}

	public int getResponse() {
		return response;
	}

	public void setResponse(int response) {
		this.response = response;
	}

}
