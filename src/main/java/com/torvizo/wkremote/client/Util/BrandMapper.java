/*
 * Maps a device model string to a display brand label by substring lookup in a fixed table filled
 * once in the static initializer. Several keys share a label, so different models can resolve to
 * the same box or TV name.
 */
package com.torvizo.wkremote.client.Util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class BrandMapper {
    /**
     * This map is public and mutable, so entries added elsewhere also take part in getBrandName.
     * Keys are compared as substrings of the lowercased model.
     */
    public static Map<String, String> brandNames;
    static {
        brandNames = new HashMap<String, String>();

        brandNames.put("mele", "迈乐盒子");
        brandNames.put("letvx", "乐视电视");
        brandNames.put("letv", "乐视盒子");
        brandNames.put("amlogic8726mx", "乐视盒子");
        brandNames.put("exampleuser", "乐视盒子");
        brandNames.put("mygica", "美如画盒子");
        brandNames.put("i5d", "我播盒子");
        brandNames.put("mitv", "小米电视");
        brandNames.put("mibox", "小米盒子");
        brandNames.put("aliyun", "阿里云盒子");
        brandNames.put("skyworth", "创维电视");
        brandNames.put("konka", "康佳电视");
        brandNames.put("tcl", "TCL电视");
        brandNames.put("hisense", "海信电视");
        brandNames.put("wasu", "华数盒子");
        brandNames.put("i71", "爱奇艺盒子");
        brandNames.put("diyomate", "迪优美特");
        brandNames.put("magicbox", "天猫魔盒");
        brandNames.put("tianyun", "天敏盒子");
        brandNames.put("10moons", "天敏盒子");
        brandNames.put("lcd1server", "创维电视");
        // Keys may contain spaces and match only if the model holds the same spaced text; for
        // example, "Full AOSP on godbox" lowercases to a match.
        brandNames.put("full aosp on godbox", "海美迪盒子");
        brandNames.put("hiandroid", "海美迪盒子");
        brandNames.put("himedia", "海美迪盒子");
        brandNames.put("histbandroid", "海美迪盒子");
        brandNames.put("s1001", "飞看盒子");
        brandNames.put("ubuntu", "飞看盒子");
        brandNames.put("geeya_ott_v", "金亚智能盒");
        brandNames.put("b-200", "百度影棒");
        brandNames.put("led50k600x3d", "海信电视");
        brandNames.put("softwinerevb", "糖豆盒子");
        brandNames.put("tp mini", "TPmini");
        brandNames.put("aftb", "FireTV");
        brandNames.put("mbx reference board", "完美星空");
        brandNames.put("dm100", "大麦盒子");
        brandNames.put("ninss", "英菲克盒子");
        brandNames.put("px2700", "海信盒子");
        brandNames.put("mstart", "乐视电视");
        brandNames.put("c2", "乐视盒子");

        brandNames.put("pbfa3211a", "PPBOX");
        brandNames.put("m321", "荣耀盒子");
        brandNames.put("m330", "华为盒子");
    }

    /**
     * A device matches a key if its lowercased model contains that key. The keys are iterated in
     * HashMap order, so when several keys match, which one wins is not fixed. Keys must stay
     * lowercase, or they can never match. Empty input returns "".
     */
    public static String getBrandName(String model) {
        String name = "";
        if (TextUtils.isEmpty(model)) {
            return name;
        }
        model = model.toLowerCase();
        for (String key : brandNames.keySet()) {
            // The length check keeps an empty key, which every string contains, from matching.
            // Example: "MiBOX3" lowercases to "mibox3", which contains "mibox", so name becomes
            // that key's label.
            if (model.contains(key) && key.length() > 0) {
                name = brandNames.get(key);
            }
        }
        return name;
    }
}
