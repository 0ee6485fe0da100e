/*
 * Gson model of one speech recognition result; getRecognizedWords joins the text of its words in
 * order into one string.
 */
package com.lanletia.util;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocalIflytekRecognizerResult {
    @SerializedName("sn")
    int sentence;
    List<Word> ws;

    public String getRecognizedWords() {
        String result = "";
        if (ws != null && !ws.isEmpty()) {
            // Every entry of each cw list is appended, so a word with entries "a" and "b" adds
            // "ab". A missing ws gives "".
            for (Word word : ws) {
                if (word.chineseWords != null && word.chineseWords.size() > 0) {
                    for (ChineseWord chineseWord : word.chineseWords) {
                        result += chineseWord.getWord();
                    }
                }
            }
        }
        return result;
    }

    class Word {
        @SerializedName("bg")
        String begin;
        @SerializedName("cw")
        List<ChineseWord> chineseWords;
    }

    class ChineseWord {
        @SerializedName("w")
        private String word;

        String getWord() {
            // Null text becomes "", so concatenation never adds "null".
            if (word == null) {
                word = "";
            }
            return word;
        }
    }

}
