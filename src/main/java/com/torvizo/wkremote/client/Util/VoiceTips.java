/*
 * Builds a random voice-command hint: num modulo 3 picks one of three phrase lists, and a random
 * entry from that list is appended to a prefix taken from the string resources.
 */
package com.torvizo.wkremote.client.Util;

import android.content.Context;

import com.torvizo.wkremote.client.R;

import java.util.Random;

public final class VoiceTips {

    /**
     * Chosen when num % 3 is 0, with the txt_voice_tips_prefix resource as prefix.
     */
    private static final String[] controlWords = {
        "首页", "主页","home" ,"返回", "回去", "后退", "退回", "确定", "闭嘴", "静音",
        "退下", "退出", "好的", "声音大", "大声", "音量大", "提高音量", "提高声音", "大点声",
        "声音小", "小声", "小音量", "音量小", "降低音量", "降低声音", "小点声", "关机",
        "菜单", "下一个频道", "下个台", "上一个频道", "上个台", "清理", "加速"
    };

    /**
     * Chosen when num % 3 is 1, with the txt_voice_tips_prefix_app resource as prefix, the same
     * prefix that appNames uses.
     */
    private static final String[] channelNames = {
        "中央一", "综合频道", "综合台", "cctv一", "中央二", "财经频道", "财经台", "cctv二",
        "中央三", "综艺频道", "综艺台", "cctv三", "中央四", "中文国际", "国际频道", "国际台",
        "cctv四", "中央五", "体育频道", "体育台", "cctv五", "中央五加", "cctv五加", "五加体育",
        "中央六", "电影频道", "电影台", "cctv六", "中央七", "军事农业频道", "军事农业台", "cctv七",
        "中央八", "电视剧频道", "电视剧台", "cctv八", "中央九", "记录频道", "记录台", "cctv九",
        "中央十", "科教频道", "科教台", "cctv十", "中央十一", "戏曲频道", "戏曲台", "cctv十一",
        "中央十二", "社会与法频道", "社会与法台", "cctv十二", "中央十三", "新闻频道", "新闻台", "cctv十三",
        "中央十四", "少儿频道", "少儿台", "cctv十四", "中央十五", "音乐频道", "音乐台", "cctv十五",
        "风云音乐", "风云足球", "世界地理", "怀旧剧场", "国防军事", "第一剧场", "凤凰台", "湖南台",
        "芒果台", "北京台", "江苏台", "山东台", "浙江台", "东方台", "番茄台", "辽宁台",
        "天津台", "山西台", "黑龙江台", "云南台", "湖北台", "东南台", "宁夏台", "新疆台",
        "广东台", "河南台", "贵州台", "甘肃台", "深圳台", "内蒙古台", "旅游台", "广西台",
        "陕西台", "西藏台", "安徽台", "四川台", "河北台", "青海台", "江西台", "吉林台",
        "重庆台", "北京纪实", "乐视党建", "乐视1080", "乐视成龙", "乐视老兵"
    };

    /**
     * Chosen when num % 3 is 2.
     */
    private static final String[] appNames = {
        "电视家", "电视猫", "vst", "万花筒", "腾讯", "搜狐", "百度", "爱奇艺",
        "泰捷", "pptv", "pps", "兔子视频", "阿狸", "当贝", "奇珀", "减肥操",
        "郑多燕", "瑜伽", "广场舞", "美食杰", "看电视"
    };

    /**
     * Returns null for a null context. A negative num gives a negative remainder in Java, which
     * matches no case, so the result is also null; for example -1 % 3 is -1.
     */
    public static String buildVoiceTip(Context context, int num) {
        String voiceTip = null;
        if(context == null) {
            return voiceTip;
        }
        switch (num % 3) {
            case 0:
                // nextInt(length) returns an index from 0 to length minus one, so any entry in the
                // list can be chosen.
                int index = new Random().nextInt(controlWords.length);
                voiceTip = new StringBuilder().append(context.getString(R.string.txt_voice_tips_prefix))
                        .append(controlWords[index]).toString();
                break;
            case 1:
                int index1 = new Random().nextInt(channelNames.length);
                voiceTip = new StringBuilder().append(context.getString(R.string.txt_voice_tips_prefix_app))
                        .append(channelNames[index1]).toString();
                break;
            case 2:
                int index2 = new Random().nextInt(appNames.length);
                voiceTip = new StringBuilder().append(context.getString(R.string.txt_voice_tips_prefix_app))
                        .append(appNames[index2]).toString();
                break;
            default:
                break;
        }
        return voiceTip;
    }

}
