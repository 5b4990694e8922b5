/*
 * Sorts app titles after lowercasing and trimming them. Titles are grouped by first character:
 * other characters 1, '1'–'9' 2, a–z 3, CJK range 4. Differing groups order ascending, so "微信"
 * against "alarm" returns 4 − 3 = 1 and "alarm" comes first. Two CJK-led titles use the Chinese
 * Collator; any other same-group pair uses String.compareTo. Titles must be non-empty after
 * trimming.
 */
package com.vivo.simplelauncher.util;

import com.vivo.simplelauncher.data.item.AppItemInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class LocaleNameComparator implements Comparator {
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(Object left, Object right) {
        String nameLeft = ((AppItemInfo)left).getAppInfo().getTitle().toString().toLowerCase(Locale.getDefault()).trim();
        String nameRight = ((AppItemInfo)right).getAppInfo().getTitle().toString().toLowerCase(Locale.getDefault()).trim();
        int[] priority = new int[2];
        char[] nameLeftCh = new char[2];
        String[] charLeft = new String[2];
        nameLeftCh[0] = nameLeft.charAt(0);
        nameLeftCh[1] = nameRight.charAt(0);
        charLeft[0] = nameLeft.substring(0, 1);
        charLeft[1] = nameRight.substring(0, 1);

        // Index 0 holds the left title and index 1 the right.
        for(int i = 0; i < 2; i++) {
            if (charLeft[i].matches("[\\u4e00-\\u9fbb]+")) {
                priority[i] = 4;
            } else if (nameLeftCh[i] >= 97 && nameLeftCh[i] <= 122) { //from 'a' to 'z'
                priority[i] = 3;
            } else if (nameLeftCh[i] >= 49 && nameLeftCh[i] <= 57) {  //from '1' to '9'
                priority[i] = 2;
            } else {
                priority[i] = 1;
            }
        }
        if(priority[0] == 4 && priority[1] == 4) {
            return collator.compare(nameLeft, nameRight);
        } else if(priority[0] == priority[1]) {
            return nameLeft.compareTo(nameRight);
        } else {
            return (priority[0] - priority[1]);
        }
    }
}
