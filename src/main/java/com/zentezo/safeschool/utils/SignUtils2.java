/*
 * Builds an uppercase MD5 signature over request parameters and returns "error" if anything
 * throws.
 */
package com.zentezo.safeschool.utils;

import java.util.TreeMap;

public class SignUtils2
{
    public static String signParams(TreeMap<String, String> params)
    {
        String preKey = "key=YOUR_API_KEY";
        String sign = "error";
        try
        {
            String v;
            String subSign = "";
            // TreeMap gives keys in ascending order, so the string is a=1&b=2&...&key=..., and
            // substring(1) strips the leading ampersand before hashing.
            for (String key : params.keySet ())
            {
                v = params.get (key);
                Logger.log ("ssy", key + " : " + v);
                subSign += "&" + key + "=" + v;
            }
            subSign += "&" + preKey;
            //MD5
            sign = Md5Utils.md5 (subSign.substring (1));
            sign = sign.toUpperCase ();
        } catch (Exception e)
        {
            e.printStackTrace ();
            sign = "error";
        }
        return sign;
    }
}
