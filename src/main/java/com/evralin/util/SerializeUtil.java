/*
 * Saves and loads single objects with Java serialization in app-private files named by key. write
 * reports success as a boolean, while read returns null for any failure, so a missing file and a
 * corrupt one look the same to the caller.
 */
package com.evralin.util;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Description:对象序列化操作
 */
public class SerializeUtil {
	/**
	 * Description:对象序列化操作
	 * @param key
	 * @param obj
	 * @param c
	 */
	public static boolean write(String key, Object obj, Context c) {
		// A null object is rejected before any file is opened, so an existing file under this key
		// is left as it was.
		if (obj == null) {
			return false;
		}
		boolean flag = true;
		
		FileOutputStream fos;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any existing file with this key; an object that is not
			// Serializable raises an IOException and makes the result false.
			fos = c.openFileOutput(key, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			flag = false; 
		} catch (IOException e) {
			flag = false;
			e.printStackTrace();
		}finally{
			if(oos!=null){
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return flag;
	}

	/**
	 * Description:对象反序列化操作
	 * @param key
	 * @param c
	 * @return
	 */
	public static Object read(String key, Context c) {
		
		ObjectInputStream ois = null;
		Object obj = null;
		try {
			ois = new ObjectInputStream(c.openFileInput(key));
			obj = ois.readObject();
		} catch (Exception e) {
			obj = null;
		}finally{
			if(ois!=null){
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		
		return obj;
	}
}
