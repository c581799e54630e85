/*
 * Lists the names of the image files directly inside a folder. A first pass counts the matches to
 * size the array, and a second pass fills it in.
 */
package com.zennolor.talveno.client.yinxin;

import java.io.File;

public class ImageFiles {
	
	//获取指定路径下的所有图片文件
	public static String[] listImageFiles(String path){
		String[] names = new File(path).list();
		// list() gives null for a path that is no readable folder
		if (names == null) {
			return new String[0];
		}
		
		//统计文件夹中图片文件的数目
		int num = 0;
		for(int i=0 ; i<names.length ; i++){
			File tempFile = new File(path + '/' + names[i]);
			if(!tempFile.isDirectory() && isImageFile(tempFile.getName())){
				num = num + 1;
			}
		}
		String[] fileName = new String[num];
		
		//防止读取的文件夹中包含目录
		int k = 0;//文件名数组的位置
		String name = "";
		for(int i=0 ; i<names.length ; i++){
			File tempFile = new File(path + '/' + names[i]);
			if(!tempFile.isDirectory()){//去掉目录
				name = tempFile.getName();
				if(isImageFile(name)){//判断是否为图片文件
					fileName[k] = tempFile.getName();
					k = k+1;
				}
			}
		}
		return fileName;
	}
	
	//判断是否为图片文件
	private static boolean isImageFile(String fileName){
		boolean isImage = false;
		// The extension is everything after the last dot; with no dot, lastIndexOf gives -1, so
		// the whole name is compared and a file named just "png" counts. The comparison ignores
		// case, so "A.JPG" qualifies.
		String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
		if(extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("bmp")){
			isImage = true;
		}
		return isImage;
	}
}
