package com.hc.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Support Chinese, English and digital EditText maximum byte input filter (one Chinese character is 2 bytes)
 */
public class TextViewInputFilter implements InputFilter {

    // The maximum number of bytes in the String type
    private int maxLen;

    /**
     * maxLen counts bytes: a char below 128 counts as 1 and any other char counts as 2.
     */
    public TextViewInputFilter(int len){
        this.maxLen = len;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        /**
         * dest：Existing characters
         * source：Input string
         * dstart：The position to be inserted in the original character
         * dend：The position to stop the insertion in the original character
         * 0，0，3，6 indicates the input of 3 characters, replacing the current 0-6 character after the deletion
         * 3，6，0，3 represents no input, deleting the 3rd to 6th characters
         */
        int saveLen = 0;//The length to save the data
        int dIndex = 0;//Change the position after the deletion

        // 1. Calculate the number of original bytes outside the replaced range
        while (saveLen <= this.maxLen && dIndex < dest.length()) {
            if (dIndex >= dstart && dIndex < dend) {
                dIndex++;
                continue;
            }
            char c = dest.charAt(dIndex++);
            if (c < 128) {
                saveLen = saveLen + 1;
            } else {
                saveLen = saveLen + 2;
            }
        }

        //1.If the original length has been greater than the maximum length, do not allow the setting
        if (saveLen > this.maxLen) {
            return "";
        }

        //2. Calculate the length of the number of bytes to save if the input string is saved
        int sIndex = 0;
        // Counting continues from the existing total and stops at the first char that passes
        // maxLen.
        while (saveLen <= this.maxLen && sIndex < source.length()) {
            char c = source.charAt(sIndex++);
            if (c < 128) {
                saveLen = saveLen + 1;
            } else {
                saveLen = saveLen + 2;
            }
        }

        //3. if the length exceeds only part of the input
        if (saveLen > this.maxLen) {

            // This drops the char that crossed the limit. Example: with maxLen 10 and existing
            // text of 8 bytes, input "a中b" gives 9 after 'a' and 11 after '中'. sIndex 2 then
            // becomes 1, so only "a" is inserted.
            sIndex--;
        }
        //4. If less than the maximum length, can be saved directly in all
        return source.subSequence(0,sIndex);
    }
}
