/*
 * Plain data holder for one album: its name, its image list and a count.
 */
package com.vellarex.dnw.utils.photo;

import java.util.List;

/**
 * 描述一个相册的内容
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
