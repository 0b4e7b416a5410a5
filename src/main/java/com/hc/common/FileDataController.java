/*
 * Stores and reads binary data files, resolving most names against the app's external cache
 * directory; getBrokenNetworkData uses the external storage root instead. Writes append to a file,
 * and reads create an empty file first if none exists. A file's first nine bytes act as a header
 * whose last eight bytes hold a millisecond timestamp. whichOneFile feeds that timestamp through
 * dataIsOutdated and isDaysAgo to choose one of several candidate files named by packageFileName,
 * deleting a file that has aged out. The other readers return the data as fixed-size chunks,
 * 4-byte integers or records of given lengths.
 */
package com.hc.common;

import android.content.Context;
import android.os.Environment;

import com.hc.util.ByteUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;


public class FileDataController {

	/**
	 * Directory prefix that both packageFileName overloads put before each generated file name.
	 */
	public String DATA_DIRECTORY_NAME = "yfSleepingData";
	public String FILE_NAME_SUFFIX = ".txt";
	private Context _context;
	public FileDataController(Context context){
        this._context=context;
	 }
	/**
	 * Reads up to nine bytes from the start of the file; the stream helper creates a missing file
	 * empty before opening it.
	 */
	public byte[] readHeader(String fileFullName){
		byte[] data = null;
		InputStream is = getFileInputStream(fileFullName);
		try {
			data = new byte[9];
			is.read(data);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * Appends to the end of the file, because the output helper opens in append mode, and creates
	 * the file if needed; returns 0 on every path, so the result does not signal failure.
	 */
	public int SavaData2File(byte[] data,String fileName) {
		OutputStream os = getFileOutputStream(fileName);
		if (os == null) {
			return 0;
		}
		try {
				os.write(data);
			os.flush();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	/**
	 * Returns 0 when the file existed and deletion was attempted, and 1 when there was no such
	 * file.
	 */
	public int deleteDataFile(String fileFullName){
		File file = new File(_context.getExternalCacheDir().getAbsolutePath()+File.separator+fileFullName);
		if(file.exists())
		{
			file.delete();
			return 0;
		}
		return 1;
	}
	/**
	 * Skips header byte 0, decodes bytes 1-8 as a millisecond time and classifies its age with
	 * isDaysAgo; gives 0 if no header came back.
	 */
	public int dataIsOutdated(String fileFullName,int days){
		int isDaysAgo = 0;
		byte[] data = readHeader(fileFullName);
		if(data!=null)
		{
			byte[] time = new byte[8];
	    	System.arraycopy(data, 1, time, 0, 8);
	    	isDaysAgo = isDaysAgo(ByteUtils.byte2long(time),days);
		}
		return isDaysAgo;
	}
	// 1: less than a day old, 0: older than the given number of days, 2: in between
	public int isDaysAgo(long realTimes,int days)
	{
		// Example with days = 3: an age of 10 hours gives 1, an age of 2 days gives 2, and an age
		// of 4 days (over 259,200,000 ms) gives 0.
		long curTimes = System.currentTimeMillis();
		if(curTimes-realTimes<24*60*60*1000)
		{
			return 1;
		}else if(curTimes-realTimes>(24*60*60*1000)*days)
		{
			return 0;
		}
		return 2;
		
	}
	public long getFileLength(String fileFullName)
	{
		long fileLenght = 0;
		File file = new File(_context.getExternalCacheDir().getAbsolutePath()+File.separator+fileFullName);
		if(!file.exists())
		{
			return fileLenght;
		}else
		{
			return file.length();
		}
	}
	/**
	 * Returns 0 only when mkdirs throws; an existing directory or a mkdirs call that returns
	 * normally gives 1.
	 */
	public int createDirectory(String DirectoryName) {
		int isCreate = 1;
		File file = new File(_context.getExternalCacheDir().getAbsolutePath()+File.separator+DirectoryName);
		if(!file.exists()){
			try {
				file.mkdirs();
			} catch (Exception e) {
				isCreate = 0;
			}
		}
		return isCreate;
	}
	/**
	 * Checks the candidates in order and returns the index of the first file that has no header,
	 * that is older than lists.size() days (deleted first so it can be rewritten), or that the
	 * zero-day check classifies as 2; returns 0 when none match. With three names, "older" means
	 * more than three days.
	 */
	public int whichOneFile(List<String> lists)
	{
		byte[] tempData;
		for(int i = 0 ; i < lists.size();i++){
			tempData = readHeader(lists.get(i));
			
			if(tempData==null)
			{
				return i;
			}else
			{
            	  if(dataIsOutdated(lists.get(i),lists.size())==0)
					{
            	      deleteDataFile(lists.get(i));
					  return i;
					}else if(dataIsOutdated(lists.get(i),0)==2){
						return i;
					}
              }
				
			
		}
		return 0;
    }
	
	
	/**
	 * Reads from byte offset location to the end of the file in chunks of leng bytes, the last
	 * chunk holding only the remainder; leng must be positive. Example: length 25, location 1,
	 * leng 10 gives chunks of 10, 10 and 4 bytes, matching the initial capacity (25-1-1)/10+1 = 3.
	 * Returns null for a missing file, and whatever was collected before an IOException.
	 */
	public List<byte[]> getDataSpecLocationFromFile(String fileName,long location,int leng){
		List<byte[]> datas = null;
			File file = new File(_context.getExternalCacheDir().getAbsolutePath()+File.separator+fileName);
			if(!file.exists()){
				return null;
			}
			RandomAccessFile randomFile = null;
			try {
				randomFile = new RandomAccessFile(file, "r");
				datas = new ArrayList<byte[]>((int) ((randomFile.length()-location-1)/leng+1));
				
		        randomFile.seek(location);
		        byte[] tempbuffer = new byte[leng];
		        int hasRead = 0;
		        while ((hasRead = randomFile.read(tempbuffer)) != -1) {
		        	byte[] bufferTmp = new byte[hasRead];
		        	System.arraycopy(tempbuffer, 0, bufferTmp, 0, hasRead);
		        	datas.add(bufferTmp);
		        }   
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					if (randomFile != null) {
						randomFile.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
		return datas;
	}
	/**
	 * Builds three paths per id numbered 1 to 3; the digit is appended as text, so "A" gives
	 * yfSleepingData/A1.txt, A2.txt and A3.txt, and the outer list keeps the argument order.
	 */
	public List<List<String>> packageFileName(String... mac) {
		List<List<String>> list = new ArrayList<List<String>>(mac.length);
		for(int i = 0;i < mac.length;i++) {
			String m1 = DATA_DIRECTORY_NAME+File.separator+mac[i]+1+FILE_NAME_SUFFIX;
			String m2 = DATA_DIRECTORY_NAME+File.separator+mac[i]+2+FILE_NAME_SUFFIX;
			String m3 = DATA_DIRECTORY_NAME+File.separator+mac[i]+3+FILE_NAME_SUFFIX;
			List<String> fullFilenameList = new ArrayList<>(3);
			fullFilenameList.add(m1);
			fullFilenameList.add(m2);
			fullFilenameList.add(m3);
			list.add(fullFilenameList);
		}
		return list;
	}
	/**
	 * The byte is appended as its decimal value, so (2, "A") gives yfSleepingData/A2.txt, the same
	 * as the second entry of the varargs overload.
	 */
	public String packageFileName(byte mac,String MacAdrr)
	{
		return DATA_DIRECTORY_NAME+File.separator+MacAdrr+mac+FILE_NAME_SUFFIX;
	}
	/**
	 * Decodes the file as a run of 4-byte values through ByteUtils.byte2int; an empty or newly
	 * created file gives an empty list.
	 */
	public List<Integer> getFileData(String fileName){
		InputStream is = getFileInputStream(fileName);
		List<Integer> lenLists = new ArrayList<Integer>();
		if(is != null) {
			byte[] buffer = new byte[4];
			try {
				while(is.read(buffer) != -1) {
					lenLists.add(ByteUtils.byte2int(buffer));
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return lenLists;
	}
	/**
	 * Creates the file when it does not exist, so readers get an empty stream instead of a missing
	 * file; returns null if creating or opening throws.
	 */
	private InputStream getFileInputStream(String fileFullName) {
		InputStream isInputStream = null;
		try {
			File file = new File(_context.getExternalCacheDir().getAbsolutePath()+File.separator+fileFullName);
			if (!file.exists()) {
				file.createNewFile();
			}
			isInputStream = new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInputStream;
	}
	
	/**
	 * Append mode makes each write land after the existing content.
	 */
	private OutputStream getFileOutputStream(String fileFullName) {
		OutputStream isOutputStream = null;
		File file;
		try {
			file = new File(_context.getExternalCacheDir().getAbsolutePath()+File.separator+fileFullName);
			if (!file.exists()) {
				file.createNewFile();
			}
			isOutputStream = new FileOutputStream(file,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOutputStream;
	}
	/**
	 * Works only while external storage is mounted and returns null otherwise or when the file is
	 * missing. Records are read back to back from offset 0, so lengths [4, 10] return bytes 0-3
	 * and then bytes 4-13.
	 */
	public List<byte[]> getBrokenNetworkData(String fileName,List<Integer> datalength){
		List<byte[]> datas = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
			
			File file = new File(Environment.getExternalStorageDirectory() + File.separator +fileName);
			if(!file.exists()){
				return null;
				}
			RandomAccessFile randomFile = null;
			try {
				randomFile = new RandomAccessFile(file, "r");
				datas = new ArrayList<byte[]>(datalength.size());
				
				long location = 0;
				for (int i = 0; i <datalength.size(); i++) {
					randomFile.seek(location);  
					
			        byte[] tempbuffer = new byte[datalength.get(i)];
			        randomFile.read(tempbuffer);
			        datas.add(tempbuffer);
			        location += datalength.get(i);
				}
			} catch (IOException e){
				e.printStackTrace();
			}finally{
				try {
					if (randomFile != null) {
						randomFile.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		return datas;
			
	}
}
