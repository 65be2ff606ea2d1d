/*
 * Holds the video channel categories parsed from the server as one shared instance. The inner
 * response listener rebuilds the category list from a JSON array reply. It then refills the
 * parallel name and id lists and a page-number map for categories that jump to pages, and posts a
 * refresh event. expandSections turns one category into a flat list of header sections and row
 * sections. Object replies and failures leave the current data as it was.
 */
package com.torvizo.wkremote.client.video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoCategories {
    private static VideoCategories instance;
    /**
     * Category ids in list order, parallel to names: index i of each list belongs to the same
     * category.
     */
    List<String> ids = new ArrayList<String>();
    List<VideoData> categories;
    CategoriesCallback callback;
    /**
     * Maps a category id to its 1-based position among the categories whose jump type is "page".
     */
    Map<String, Integer> pageNumbers = new HashMap<String, Integer>();
    List<String> names = new ArrayList<String>();
    String title;

    /**
     * A non-static inner class, so it writes directly into the enclosing instance's fields.
     */
    final class CategoriesCallback implements ApiBase.ResponseListener {
        @Override
        public final void onArray(JSONArray response) {
            // names, ids and the page map are cleared at once, but categories is only replaced
            // after the whole reply has been parsed.
            VideoCategories.this.names.clear();
            VideoCategories.this.ids.clear();
            VideoCategories.this.pageNumbers.clear();
            List<VideoData> newCategories = new ArrayList<VideoData>();
            for (int i = 0; i < response.length(); i++) {
                VideoData videoData = new VideoData();
                JSONObject topItem = response.optJSONObject(i);
                if (topItem == null) {
                    // A non-object element stops parsing. Categories before it are kept and later
                    // ones are dropped.
                    break;
                }
                videoData.name = topItem.optString("name");
                videoData.id = topItem.optString("id");
                videoData.jumpType = topItem.optString("jumptype");
                JSONArray bannerJson = topItem.optJSONArray("displays");
                if (bannerJson != null) {
                    List<VideoData.Banner> bannerList = new ArrayList<VideoData.Banner>();
                    for (int j = 0; j < bannerJson.length(); j++) {
                        VideoData.Banner banner = new VideoData.Banner();
                        JSONObject bannerObj = bannerJson.optJSONObject(j);
                        if (bannerObj != null) {
                            banner.itemName = bannerObj.optString("itemname");
                            banner.intent = bannerObj.optString("intent");
                            banner.jump = bannerObj.optString("jump");
                            banner.jumpUrl = bannerObj.optString("jumpUrl");
                            banner.pic = bannerObj.optString("pic");
                            banner.picSmall = bannerObj.optString("pic_small");
                            banner.from = bannerObj.optString("from");
                            banner.vid = bannerObj.optString("vid");
                            bannerList.add(banner);
                        }
                    }
                    // A displays array that is empty, or has no object elements, leaves banners
                    // unassigned rather than set to an empty list.
                    if (!bannerList.isEmpty()) {
                        videoData.banners = bannerList;
                    }
                }
                JSONArray subitems = topItem.optJSONArray("subitems");
                // A category without "subitems" ends the loop before it is added, so it and every
                // later category are lost. For example, from [A, B with no subitems, C] only A is
                // kept.
                if (subitems == null) {
                    break;
                }
                List<VideoData.SubItem> subitem_newlist = new ArrayList<VideoData.SubItem>();
                for (int j = 0; j < subitems.length(); j++) {
                    VideoData.SubItem subitem = new VideoData.SubItem();
                    JSONObject subitemObj = subitems.optJSONObject(j);
                    if (subitemObj != null) {
                        subitem.subName = subitemObj.optString("subname");
                        subitem.target = subitemObj.optString("to");
                        JSONArray subvideo = subitemObj.optJSONArray("items");
                        // A sub item with no "items" array is left out, while one with an empty
                        // array is kept with no videos.
                        if (subvideo != null) {
                            List<VideoData.SubvideoItem> items = new ArrayList<VideoData.SubvideoItem>();
                            for (int k = 0; k < subvideo.length(); k++) {
                                JSONObject subvideoObj = subvideo.optJSONObject(k);
                                if (subvideoObj != null) {
                                    VideoData.SubvideoItem item = new VideoData.SubvideoItem(subvideoObj);
                                    // Each video is tagged with the name of the sub item it came
                                    // from.
                                    item.sectionName = subitem.subName;
                                    items.add(item);
                                }
                            }
                            subitem.items = items;
                            subitem_newlist.add(subitem);
                        }
                    }
                }
                videoData.subItems = subitem_newlist;
                newCategories.add(videoData);
            }
            VideoCategories.this.categories = newCategories;
            // Categories of jump type "page" get consecutive page numbers starting at 1
            Integer index = 1;
            // jumpType comes from optString, which yields "" rather than null, so equals is safe
            // for parsed categories. Example: types [page, web, page] with ids a, b, c map a to 1
            // and c to 2.
            for (VideoData data : VideoCategories.this.categories) {
                VideoCategories.this.names.add(data.name);
                VideoCategories.this.ids.add(data.id);
                if (data.jumpType.equals("page")) {
                    VideoCategories.this.pageNumbers.put(data.id, index);
                    ++index;
                }
            }
            // Posted after every array reply, including an empty one, and always with false.
            EventBus.getInstance().post(new RefreshEvent(false));
        }

        @Override
        public final void onObject(JSONObject response) {
        }

        @Override
        public final void onFailure(Throwable error) {
        }
    }

    public static final class RefreshEvent {
        public boolean flag;

        public RefreshEvent(boolean flag) {
            this.flag = flag;
        }
    }

    /**
     * One entry in an expanded category: kind 1 is a header created by expandSections, and the
     * default kind 2 is a row of videos.
     */
    public static final class Section {
        public List<VideoData.SubvideoItem> items = new ArrayList<VideoData.SubvideoItem>();
        public int kind = 2;
        public String jumpType;
        public String label;
        public String name;
        public String target;
    }

    private VideoCategories() {
    }

    /**
     * Creates the shared instance on first use, rechecking under the class lock before creating
     * it.
     */
    public static VideoCategories getInstance() {
        if (instance == null) {
            synchronized (VideoCategories.class) {
                if (instance == null) {
                    instance = new VideoCategories();
                }
            }
        }
        return instance;
    }

    // Splits each sub item into a header section followed by up to three rows of three videos
    static List<Section> expandSections(VideoData data) {
        // Null data or null subItems give an empty list. Each sub item always adds its header,
        // even when it has no videos.
        List<Section> result = new ArrayList<Section>();
        if (data != null) {
            if (data.subItems != null) {
                for (VideoData.SubItem subsection : data.subItems) {
                    int i = 0;
                    Section section = new Section();
                    section.kind = 1;
                    section.name = subsection.subName;
                    // Only the header gets the category's jump type and a label; row sections
                    // leave both null.
                    section.jumpType = data.jumpType;
                    section.target = subsection.target;
                    section.label = subsection.subName;
                    result.add(section);
                    Section section1 = new Section();
                    Section section2 = new Section();
                    Section section3 = new Section();
                    // Every row carries the sub item's target, so any row leads to the same
                    // destination as its header.
                    section1.target = subsection.target;
                    section2.target = subsection.target;
                    section3.target = subsection.target;
                    // Example: 7 items give rows of 3, 3 and 1, while 12 items give three full
                    // rows and drop the last 3. Rows without items are not added, so 0 items give
                    // only the header.
                    while (i < 9 && subsection.items != null) {
                        if (subsection.items.size() <= i) {
                            break;
                        }
                        if (i < 3) {
                            section1.items.add(subsection.items.get(i));
                        } else if (i < 6) {
                            section2.items.add(subsection.items.get(i));
                        } else if (i < 9) {
                            section3.items.add(subsection.items.get(i));
                        } else {
                            break;
                        }
                        ++i;
                    }
                    if (section1.items.size() > 0) {
                        result.add(section1);
                    }
                    if (section2.items.size() > 0) {
                        result.add(section2);
                    }
                    if (section3.items.size() > 0) {
                        result.add(section3);
                    }
                }
            }
        }
        return result;
    }
}
