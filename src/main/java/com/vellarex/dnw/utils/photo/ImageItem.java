/*
 * Serializable data holder for one image: its id, thumbnail and full paths, and a selection flag.
 */
package com.vellarex.dnw.utils.photo;

import java.io.Serializable;

/**
 * 描述一张图片
 */
public class ImageItem implements Serializable{
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
