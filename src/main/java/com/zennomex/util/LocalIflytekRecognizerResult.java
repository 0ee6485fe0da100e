/*
 * Gson model for one speech-recognition JSON result: getRecognizedWords joins the "w" value of
 * every "cw" entry in every "ws" item, in order, into one string.
 */
package com.zennomex.util;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 讯飞识别json解析封装类
 *
 */
public class LocalIflytekRecognizerResult{
	
	//对应json中的sn字段
	@SerializedName("sn")
	int sentence;
	List<Word> ws;
	/**
	 * 获得解析出的串
	 * @return
	 */
	public String getRecognizedWords(){
		String result = "";
		if (ws == null || ws.isEmpty())
			return result;
		for (Word word : ws){
			if (word.chineseWords != null && word.chineseWords.size() > 0){
				for (ChineseWord cw : word.chineseWords){
					result += cw.getWord();
				}
			}
		}
		return result;
	}
	class Word{
		@SerializedName("bg")
		String begin;
		@SerializedName("cw")
		List<ChineseWord> chineseWords;
	}
	
	class ChineseWord{
		
		@SerializedName("w")
		//识别的汉字
		private String word;
		
		/**
		 * A missing "w" is stored as an empty string, so it adds nothing to the joined text.
		 */
		String getWord(){
			if (word == null)
				word = "";
			return word;
		}
	}
}
