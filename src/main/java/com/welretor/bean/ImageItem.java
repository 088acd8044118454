/*
 * Serializable image entry with an id, two paths and a selection flag that starts false.
 */
package com.welretor.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String imageId;
	public String imagePath;
	public String thumbnailPath;
	public boolean isSelected = false;
}
