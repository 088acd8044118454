/*
 * Named group of images, with count starting at zero.
 */
package com.welretor.bean;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
