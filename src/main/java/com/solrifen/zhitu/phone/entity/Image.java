/*
 * Describes one image to fetch: a URL string plus a type from the int constants. The one-argument
 * constructor uses 0, which equals Default_Img. ZhituApplication queues these in
 * imageDownloadQueue and pendingImages.
 */
package com.solrifen.zhitu.phone.entity;

public class Image {

	public static final String Img_Type = "Img_Type";
	public static final int Default_Img = 0;
	public static final int Course_Img = 1;
	public static final int Head_Img = 2;
	public static final int Comment_Head_Img = 3;
	public static final int Match_Test_Img = 4;
	public String imgUrls;
	public int imgType;

	public Image(String urls, int type) {

		this.imgUrls = urls;
		this.imgType = type;
	}

	public Image(String urls) {

		this.imgUrls = urls;
		this.imgType = 0;
	}

	public String toPrint() {

		return "imgUrls= " + imgUrls + ", imgType= " + imgType + "; ";
	}
}
