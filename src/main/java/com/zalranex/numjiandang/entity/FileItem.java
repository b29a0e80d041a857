package com.zalranex.numjiandang.entity;

import java.io.Serializable;

/**
 * Plain holder for one file entry. Fields are public and set directly, and it is Serializable so
 * it can be passed as a whole.
 */
public class FileItem implements Serializable
{
	public String fileName;//文件名
	public String filePath;//文件路径
	public boolean fileCheck;//文件选择情况
	public String fileTypeString;//文件类型String
	public int fileTypeInt;//文件类型int
	public long fileSize;//文件大小
}
