/*
 * Masks one sensitive string according to a rule type fixed at construction. mask() returns null
 * or empty input unchanged, then picks a helper by type. The card, phone and ID helpers keep a
 * leading part and replace the rest with asterisks, the email helper keeps only the part from '@'
 * on, and an unknown type becomes all asterisks.
 */
package com.vivo.vcodeimpl.desen.mask;

import android.text.TextUtils;

public class MaskStrategy extends Masker {

    private final String ruleType;

    public MaskStrategy(String ruleType) {
        this.ruleType = ruleType;
    }

    @Override
    public String mask(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // ruleType must not be null, since switching on a null String throws NullPointerException;
        // matching is exact and case-sensitive, so any other spelling falls to the default.
        switch (ruleType) {
            case "idCard":
                // 身份证脱敏
                return mask15_18(text);
            case "email":
                // 邮箱脱敏
                return mask_email(text);
            case "phoneNum":
                // 电话脱敏
                return mask_phone(text);
            case "creditCard":
                // 银行卡脱敏
                return mask_bankCard(text);
            default:
                // 其他方式统一使用*号脱敏
                return stars(text.length());
        }
    }

    /**
     * Returns count asterisks, or an empty string for a count of zero.
     */
    private String stars(int count) {
        String tmp = "";
        for (int j = 0; j < count; j++) {
            tmp = tmp + "*";
        }
        return tmp;
    }

    /**
     * 银行卡脱敏规则:保留前6位数字
     */
    private String mask_bankCard(String bankCard) {
        int length = bankCard.length();
        if (length <= 6) {
            return bankCard;
        }
        // A 16-digit input such as "6222021234567890" becomes "622202" followed by ten asterisks;
        // inputs of six or fewer characters are returned as is.
        return bankCard.substring(0, 6) + stars(length - 6);
    }

    /**
     * 电话号码脱敏规则: 保留前4位数字
     */
    private String mask_phone(String phone) {
        String tmp;
        if (phone.startsWith("+")) {
            tmp = phone.substring(1);
        } else {
            tmp = phone;
        }
        if (tmp.startsWith("86")) {
            tmp = tmp.substring(2);
        }
        // The fixed eight asterisks ignore the remaining length, so "+8613812345678" becomes
        // "1381********". At least four characters must remain after the prefixes are stripped,
        // otherwise substring throws.
        return tmp.substring(0, 4) + stars(8);
    }

    /**
     * 邮箱脱敏规则: 不保留@前面你所有字符串内容
     */
    private String mask_email(String email) {
        int index = email.indexOf("@");
        if (index != -1) {
            email = "***" + email.substring(index);
        }
        return email;
    }

    /**
     * 15或者18位身份证脱敏规则: 15位保留前12位数字，18位保留前14位数字
     */
    private String mask15_18(String cardID) {
        // The last digit is kept and the two before it are starred, so "110101199003071234" gives
        // "11010119900307**3*". Any length other than 15 or 18 is returned untouched.
        if (cardID.length() == 15) {
            return cardID.substring(0, 12) + "**" + cardID.charAt(14);
        } else if (cardID.length() == 18) {
            return cardID.substring(0, 14) + "**" + cardID.charAt(16) + "*";
        } else {
            return cardID;
        }
    }

}
