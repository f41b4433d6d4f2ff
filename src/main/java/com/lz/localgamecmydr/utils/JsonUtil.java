/*
 * Parses JSON text into a JSONObject or JSONArray and reads typed values from a JSONObject,
 * turning failures into null or a caller-supplied default instead of an exception. Each getter
 * first checks for a non-null object, a non-empty key and has(key), then discards any exception
 * from the typed read.
 */
package com.lz.localgamecmydr.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

 public class JsonUtil {



    /**
     * 将对象的字符串形式进行对象的形式的格式化
     * @param strjson 字符串的形式
     * @return 如果非空则 其返回一个jsonobiect的对象供遍历
     * @info 内部使用该方法已经进行了trycatch的处理 外部调用只需要写判空即可
     */
    public static JSONObject JsonStringFormat(String strjson){
        JSONTokener tokener=new JSONTokener(strjson);
        JSONObject js = null;
        try {
            // nextValue reads only the first value. Null, malformed text, or a top-level array,
            // string or number all give null, and any text after a complete object is not checked.
            Object value = tokener.nextValue();
            // 不是对象形式时返回null
            if (value instanceof JSONObject){
                js = (JSONObject) value;
            }
        } catch (JSONException | NullPointerException e1) {

        }
        return js;
    }

    /**
     * 将数组的字符串形式进行对象的形式的格式化
     * @param strjson
     * @return 如果不为空其返回一个jsonarray的对象供遍历
     * @info 内部使用该方法已经进行了trycatch的处理 外部调用只需要写判空即可
     */
    public static JSONArray JsonListFormat(String strjson){
        JSONArray jsa = null;
        try {
            // Parse failure yields null; a null input also reaches this catch, as the JSONArray
            // constructor throws a NullPointerException for it.
            jsa = new JSONArray(strjson);
        } catch (JSONException | NullPointerException e) {
            // Errors here are printed, whereas JsonStringFormat ignores them silently.
            e.printStackTrace();
        }
       return jsa;
    }
    public static int getIntInJson(JSONObject json,String key,int default_value){
        int result = default_value;
        if (json != null && !TextUtils.isEmpty(key) && json.has(key)){
            try {
                // getInt also converts numeric strings and truncates decimals, so 3.9 or "3.9"
                // gives 3. A non-numeric value leaves default_value.
                result = json.getInt(key);
            }catch (Exception e){

            }
        }
        return result;
    }

    public static boolean getBooleanInJson(JSONObject json,String key,boolean default_value){
        boolean result = default_value;
        if (json != null && !TextUtils.isEmpty(key) && json.has(key)){
            try {
                // getBoolean accepts true/false or the strings "true"/"false" in any case;
                // anything else leaves default_value.
                result = json.getBoolean(key);
            }catch (Exception e){

            }
        }
        return result;
    }
    public static String getStringInJson(JSONObject json,String key,String default_value){
        String result = default_value;
        if (json != null && !TextUtils.isEmpty(key) && json.has(key)){
            try {
                // getString returns the string form of other values too, so the number 5 becomes
                // "5".
                result = json.getString(key);
            }catch (Exception e){

            }
        }
        return result;
    }
    public static JSONArray getJSONArrayInJson(JSONObject json,String key){
        JSONArray result = null;
        if (json != null && !TextUtils.isEmpty(key) && json.has(key)){
            try {
                // Returns null when the key holds something other than an array. getJsonInJson
                // below does the same for objects.
                result = json.getJSONArray(key);
            }catch (Exception e){

            }
        }
        return result;
    }
    public static JSONObject getJsonInJson(JSONObject json,String key){
        JSONObject result = null;
        if (json != null && !TextUtils.isEmpty(key) && json.has(key)){
            try {
                result = json.getJSONObject(key);
            }catch (Exception e){

            }
        }
        return result;
    }
}
