/*
 * Persists a channel entry as a Sugar ORM record and turns it into a VideoLauncher.VideoLaunchInfo
 * for live playback. The two adapter methods read the stored fields and never write them.
 */
package com.torvizo.wkremote.client.DBEntityClass;

import com.orm.SugarRecord;
import com.torvizo.wkremote.client.video.VideoLauncher;

import java.util.Date;

@SuppressWarnings({ "unused", "FieldCanBeLocal" })
public class HDClassifyItem extends SugarRecord {
    // Sugar ORM's Ignore keeps this field out of the table, so it is not stored or loaded.
    @com.orm.dsl.Ignore
    public String use;
    public String icon;
    /** 所属标签 */
    public int groupId;
    public String intent;
    /** 当前正在播出的节目 */
    public String currentShow;
    public String vst;
    public String dsm;
    public String dsj;
    public String wkid;
    public Date playerDate;

    public boolean isExpand;        // 该频道列表是否展开

    public String name;           // 频道名称


    public VideoLauncher.VideoLaunchInfo getVideoMutualAdapter(String type) {
        VideoLauncher.VideoLaunchInfo launchInfo = new VideoLauncher.VideoLaunchInfo();
        launchInfo.apkUrl = vst;
        launchInfo.jumpType = "live";
        launchInfo.pic = dsm;
        // type must be non-null. A value other than "vst" or "dsm" leaves server at its default.
        if (type.equals("vst")) {
            launchInfo.server = "vst";
        } else if (type.equals("dsm")) {
            launchInfo.server = "dsm";
        }
        launchInfo.title = icon;
        launchInfo.intentUrl = intent;
        return launchInfo;
    }

    public VideoLauncher.VideoLaunchInfo getLiveIntentAdapter() {
        VideoLauncher.VideoLaunchInfo launchInfo = new VideoLauncher.VideoLaunchInfo();
        launchInfo.intentUrl = intent;
        launchInfo.jumpType = "live";
        return launchInfo;
    }
}
