/*
 * Shows the details page for one video. It reads the video's basic fields from the launching
 * intent, asks DianboApi for the full details, and renders them only while the activity is
 * resumed. refreshDetails builds the header, the director and star table, an episode picker chosen
 * by content type, and an HTML summary. TabPagerAdapter pushes that summary into its details tab,
 * which sits beside a comment tab. Playback can start from the player view, from an episode button
 * or from an episode picked on a separate screen. It goes to MoreTvPlayer for the "dsm" source and
 * to VideoLauncher otherwise. The resumed7 flag gates all UI work, and heartbeats from the event
 * bus between onResume and onPause move the episode highlight.
 */
package com.torvizo.wkremote.client.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkremote.client.Control.RemoteControlHelper;
import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.StringUtils;
import com.torvizo.wkremote.client.activity.FragmentHostActivity;
import com.torvizo.wkremote.client.api.DianboApi;
import com.torvizo.wkremote.client.api.ApiBase.ResponseListener;
import com.torvizo.wkremote.client.api.HeadCheckingImageLoader.LoaderOptions;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.stat.AppStatTask;
import com.torvizo.wkremote.client.tucao.LikeStore;
import com.torvizo.wkremote.client.tucao.ShareDialog;
import com.torvizo.wkremote.client.tucao.model.TucaoThread;
import com.torvizo.wkremote.client.tucao.ShareHelper.ShareCallback;
import com.torvizo.wkremote.client.video.player.PlayerControl;
import com.torvizo.wkremote.client.video.player.MoreTvPlayer;
import com.torvizo.wkremote.client.video.player.VideoControlInfo;
import com.torvizo.wkremote.client.video.player.VideoHistory;
import com.torvizo.wkremote.client.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the back, share, player and all-episodes views itself. The two episode
 * pickers are inflated lazily from the ViewStubs, and only one is used, depending on the content
 * type.
 */
public class VideoDetailsTabAct extends FragmentHostActivity implements View.OnClickListener {
    /**
     * Inflated on first need into the horizontal episode list for "tv" and "comic" content.
     */
    private ViewStub numStub;
    /**
     * Inflated on first need into the two-button episode strip for "zongyi" and "jilu" content.
     */
    private ViewStub verStub;
    private View playerView;

    private ViewPager contentPager;
    PagerSlidingTabStrip tabStrip;
    ImageView playAniView;
    ImageView blurBackground;
    
    private ImageView tabIcon;
    private TextView tabName;
    private TableLayout table;
    private TextView directText;
    private TextView starText;
    
    Animation playAnimation;
    
    private TableRow directRow;
    private TableRow starRow;
    
    private LinearLayout tvStub;
    HorizontalListView episodeList;
    private TextView tvAllButton;
    
    private LinearLayout showStub;
    private TextView showAllButton;
    private TextView showIndex0;
    private TextView showIndex1;
    
    private EpisodeAdapter episodeAdapter;
    
    private LayoutInflater inflater;
    
    private VideoHistoryModel history;
    
    /**
     * tabTitles and tabIcons are parallel by tab position, and the length of tabTitles fixes the
     * pager's page count. Position 1 is the comment tab, which getPageTitle and the share button
     * rely on.
     */
    public int[] tabTitles = new int[]{R.string.video_tucao_tab_about,
            R.string.video_tucao_tab_tucao};
    public int[] tabIcons = new int[]{R.drawable.tab_indicator_icontext_about,
            R.drawable.tab_indicator_icontext_tucao};
  
    /**
     * 记录当前已经在播放中的集号
     */
    int selectedIndex = -1;
    
    /**
     * Comes from the intent extra "direct". playMovie clears it and refuses to play when no remote
     * device is connected.
     */
    boolean directPlay = false;
    
    TabPagerAdapter pagerAdapter;
    
    /**
     * True only between onResume and onPause. refreshDetails, selectEpisode, showToast and the
     * heartbeat handler all return early while it is false.
     */
    boolean resumed7;
    
    /**
     * onCreate fills only the fields that come from the intent. Fields such as episodes,
     * contentType, director and description are not set here, and refreshDetails and the adapters
     * read whatever they hold at that moment.
     */
    VideoData.VideoDetail videoData;
    /**
     * When not empty, it is appended in parentheses to the second tab's title.
     */
    String tabSuffix = "";
    
    /**
     * Kept so that playMovie starts a new stat report only when no earlier one is still running.
     */
    private AppStatTask loadTask;
    
    /**
     * Rebuilt on each refreshDetails call and null before the first one; the pager adapter treats
     * null as an empty summary.
     */
    private StringBuilder detailHtml;
    
    DisplayImageOptions imageOptions;
    
    /**
     * Listener for the poster preload started in onCreate.
     */
    com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageListener = new ImageLoadListener(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_details_tab_act);
        // Shared by the preload and the header icon. It caches on disk and in memory, shows
        // default_video while loading, on failure and for an empty URI, and scales exactly.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.showImageOnFail(R.drawable.default_video);
        builder.showImageOnLoading(R.drawable.default_video);
        builder.showImageForEmptyUri(R.drawable.default_video);
        builder = builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        // Fades in over 200 ms, but only for images fetched from the network; images from the disk
        // or memory cache appear at once.
        builder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200, true, false, false));
        builder.extraForDownloader(new LoaderOptions("!125x174"));
        // Clears the target view before loading, so a view never keeps showing a previous poster
        // while the new one loads.
        builder.resetViewBeforeLoading(true);
        this.imageOptions = builder.build();
        this.inflater = LayoutInflater.from(this);
        
        TextView back = (TextView) findViewById(R.id.video_details_bar_back);
        TextView right = (TextView) findViewById(R.id.video_details_bar_right);
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        
        numStub = (ViewStub) findViewById(R.id.video_details_num_stub);
        verStub = (ViewStub) findViewById(R.id.video_details_ver_stub);
        blurBackground = (ImageView) findViewById(R.id.video_details_blur_bk);
        tabIcon  = (ImageView) findViewById(R.id.video_details_tab_icon);
        tabName = (TextView) findViewById(R.id.video_details_tab_name);
        playerView = findViewById(R.id.video_details_tab_player);
        playAniView = (ImageView) findViewById(R.id.video_play_ani);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.video_details_tab_pager_tab);
        contentPager = (ViewPager) findViewById(R.id.video_details_tab_pager);
        
        table = (TableLayout) findViewById(R.id.video_details_table);
        directText = (TextView) findViewById(R.id.video_details_table_direct);
        starText = (TextView) findViewById(R.id.video_details_table_star);
        directRow = (TableRow) findViewById(R.id.video_details_table_direct_row);
        starRow = (TableRow) findViewById(R.id.video_details_table_star_row);
        
        // Only the fields known up front come from the intent; the rest of the detail arrives
        // through detailsListener.
        Intent intent = getIntent();
        videoData = new VideoData.VideoDetail();
        if (intent.hasExtra("video_content_type")) {
            videoData.wkVideoType = intent.getStringExtra("video_content_type");
        }
        directPlay = intent.getBooleanExtra("direct", false);
        videoData.name = intent.getStringExtra("itemname");
        videoData.vid = intent.getStringExtra("vid");
        videoData.pic = intent.getStringExtra("pic");
        videoData.type = intent.getStringExtra("type");
        videoData.starring = intent.getStringExtra("starring");
        videoData.from = intent.getStringExtra("from");
        videoData.intent = intent.getStringExtra("intent");
        String srcTab = intent.getStringExtra("srcpage");
        DianboApi.getInstance(this);
        // Requests the full detail for this vid, and the response goes to detailsListener. The
        // "srcpage" value is passed to the request but is not kept in this activity.
        DianboApi.loadDetail(videoData.vid, videoData.starring, videoData.type, videoData.from, srcTab, videoData.wkVideoType, detailsListener);
        
        // Preloads the poster into the caches ahead of the displayImage call in refreshDetails; it
        // is skipped when no picture URL was passed.
        if (!TextUtils.isEmpty(videoData.pic)) {
            ImageLoader.getInstance().loadImage(videoData.pic, imageOptions, imageListener);
        }
        // Created here, before refreshDetails has ever run, so the details tab starts with an
        // empty summary. refreshDetails later refills it through notifyDataSetChanged.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        contentPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(contentPager);
        if (contentPager != null) contentPager.setCurrentItem(0);
    }
    
    /**
     * 播放回调.
     */
    private PlayerControl.ActionListener playListener = new PlayerActionListener(this);

    /**
     * 分享回调.
     */
    private ShareCallback shareListener = new ShareResultListener(this);
        
    /**
     * Receives the response to the loadDetail request made in onCreate.
     */
    private ResponseListener detailsListener = new VideoDetailCallback(this);
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used when onClick opens an all-episodes screen, and 1001 is the
        // result code that carries a chosen position.
        if (requestCode == 1000 && resultCode == 1001) {
            // -1 marks a missing extra; the position otherwise indexes videoData.episodes in the
            // same order the lists were built in onClick.
            int i = data.getIntExtra("MORETV_EPISODES_POSITION", -1);
            if (i != -1 && videoData != null && videoData.episodes != null &&
                    videoData.episodes.size() >= i) {
                VideoData.EpisodeInfo episodeInfo = videoData.episodes.get(i);
                playEpisode(episodeInfo);
                com.umeng.analytics.MobclickAgent.onEvent(this, "video_episodes_selected_detals", "video_details_selected");
            }
        }
    }

    /**
     * 刷新影片详情UI，在onResume时被执行.
     */
    final void refreshDetails() {
        // While paused this returns at once, and onResume calls it again, so the UI is brought up
        // to date on the next resume.
        if (!resumed7) return;
        if (videoData != null) {
            // The "tuzi" source loads the icon through a custom view target; other sources hand
            // the ImageView to the loader directly.
            if (videoData.from.equals("tuzi")) {
                ImageLoader.getInstance().displayImage(videoData.pic, new ImageTargets.ViewImageTarget(tabIcon), imageOptions);
            } else {
                ImageLoader.getInstance().displayImage(videoData.pic, tabIcon, imageOptions);
            }
            //根据content type添加不同的UI
            if ( !TextUtils.isEmpty(videoData.contentType) && (videoData.contentType.equals("tv")
                    || videoData.contentType.equals("comic"))) {
                // 剧集数
                if (videoData.episodes != null && videoData.episodes.size() > 0) {
                    // Inflates only once, because a ViewStub can be inflated a single time; tvStub
                    // stays set afterwards, so later refreshes skip this block.
                    if (tvStub == null) {
                        try {
                            tvStub = (LinearLayout) numStub.inflate();
                            tvAllButton = (TextView) tvStub.findViewById(R.id.video_stub_tv_all);
                            episodeList = (HorizontalListView) tvStub.findViewById(R.id.video_stub_tv_list);
                            episodeAdapter = new EpisodeAdapter();
                            episodeList.setAdapter(episodeAdapter);
                        } catch (Exception e) {
                            numStub.setVisibility(View.VISIBLE);
                        }
                        if(tvStub != null && tvAllButton != null && episodeList != null) {
                            tvAllButton.setOnClickListener(this);
                            episodeAdapter.notifyDataSetChanged();
                            episodeList.setOnItemClickListener(new EpisodeItemClickListener(this));
                        }
                    }
                    // Highlights the episode last watched, matched by its sid against the history
                    // record loaded in onResume.
                    if (history != null && !TextUtils.isEmpty(history.episodesSid)) {
                        selectEpisode(history.episodesSid);
                    }
                }
            } else if (!TextUtils.isEmpty(videoData.contentType) && (videoData.contentType.equals("zongyi")
                    || videoData.contentType.equals("jilu"))) {
                // 集号(综艺和纪录片)
                if (videoData.episodes != null && videoData.episodes.size() > 0) {
                    // Same one-time inflation as the tv branch, this time for the two-button
                    // strip.
                    if (showStub == null) {
                        try {
                            showStub = (LinearLayout) verStub.inflate();
                            showAllButton = (TextView) showStub.findViewById(R.id.video_stub_show_all);
                            showIndex0 = (TextView) showStub.findViewById(R.id.video_stub_show_index0);
                            showIndex1 = (TextView) showStub.findViewById(R.id.video_stub_show_index1);
                        } catch (Exception e) {
                            if(showStub != null) {
                                showStub.setVisibility(View.VISIBLE);
                            }
                        }
                        if (showStub != null && showAllButton  != null && showIndex0  != null && showIndex1 != null) {
                            showAllButton.setOnClickListener(this);
                            // With history, the two buttons show a window around the watched
                            // episode; without it, they show the first two episodes.
                            if (history != null && !TextUtils.isEmpty(history.episodesSid)) {
                                selectEpisode(history.episodesSid);
                            } else {
                                // The loop runs at most three times, but only indexes 0 and 1 fill
                                // a button. A one-episode list therefore leaves the second button
                                // as inflated.
                                for (int i = 0; i < videoData.episodes.size(); i++) {
                                    if (i == 3) break;
                                    switch (i) {
                                        case 0:
                                            VideoData.EpisodeInfo episodeInfo0 = videoData.episodes.get(0);
                                            // The label is the episode number followed by the
                                            // title with that number removed. For example, episode
                                            // "3" and title "3 Pilot" give "3  Pilot".
                                            showIndex0.setText(episodeInfo0.episode + " "
                                                    + episodeInfo0.title.replace(episodeInfo0.episode, ""));
                                            showIndex0.setTag(episodeInfo0);
                                            showIndex0.setOnClickListener(episodeClickListener);
                                            break;
                                        case 1:
                                            VideoData.EpisodeInfo episodeInfo1 = videoData.episodes.get(1);
                                            showIndex1.setText(episodeInfo1.episode + " "
                                                    + episodeInfo1.title.replace(episodeInfo1.episode, ""));
                                            showIndex1.setTag(episodeInfo1);
                                            showIndex1.setOnClickListener(episodeClickListener);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            tabName.setText(videoData.name);
            detailHtml = new StringBuilder();
            // Set only when director or starring is present, and it alone decides whether the
            // table is shown.
            boolean isDateAvailable = false;
            if (!StringUtils.isBlankOrNull(videoData.director)) {
                isDateAvailable = true;
                directRow.setVisibility(View.VISIBLE);
                directText.setText(videoData.director);
                // Each present field adds a grey label, its value and a line break. Area, year and
                // genre appear only in this HTML summary, not in the table.
                detailHtml.append("<font color='#BABABA'>").append(getString(R.string.video_details_director)).append("</font>");
                detailHtml.append(videoData.director);
                detailHtml.append("<br/>");
            } else {
                directRow.setVisibility(View.GONE);
            }
            if (!StringUtils.isBlankOrNull(videoData.starring)) {
                isDateAvailable = true;
                starRow.setVisibility(View.VISIBLE);
                starText.setText(videoData.starring);
                detailHtml.append("<font color='#BABABA'>").append(getString(R.string.video_details_star)).append("</font>");
                detailHtml.append(videoData.starring);
                detailHtml.append("<br/>");
            } else {
                starRow.setVisibility(View.GONE);
            }
            if (!StringUtils.isBlankOrNull(videoData.area)) {
                detailHtml.append("<font color='#BABABA'>").append(getString(R.string.video_details_area)).append("</font>");
                detailHtml.append(videoData.area);
                detailHtml.append("<br/>");
            }
            if (!StringUtils.isBlankOrNull(videoData.year)) {
                detailHtml.append("<font color='#BABABA'>").append(getString(R.string.video_details_year)).append("</font>");
                detailHtml.append(videoData.year);
                detailHtml.append("<br/>");
            }
            if (!StringUtils.isBlankOrNull(videoData.genre)) {
                detailHtml.append("<font color='#BABABA'>").append(getString(R.string.video_details_type)).append("</font>");
                // Genre comes last, so it gets no trailing line break.
                detailHtml.append(videoData.genre);
            }
            if (isDateAvailable) {
                table.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the table's space in the layout.
                table.setVisibility(View.INVISIBLE);
            }
            // The player view only becomes clickable once a refresh has run with data.
            playerView.setOnClickListener(this);
        }
        // Pushes the rebuilt detailHtml into the details tab and makes the comment tab reload.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 播放一堆集中的某一集.
     */
    void playEpisode(VideoData.EpisodeInfo item) {
        // A "dsm" episode with a sid goes to MoreTvPlayer with playListener. Any other episode is
        // launched from its JSON, and an episode with neither is ignored.
        if (videoData.from.equals("dsm") 
                && !TextUtils.isEmpty(item.sid)) {
            MoreTvPlayer.getInstance().play(VideoDetailsTabAct.this, 
                    getSupportFragmentManager(), videoData, item, playListener);
        } else if (!TextUtils.isEmpty(item.json)) {
            VideoLauncher.getInstance().launchFromJson(VideoDetailsTabAct.this, 
                    getSupportFragmentManager(), item.json,  new LoadingRefreshListener(this));
        }
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_details_tab_player:
                playMovie();
                break;
            case R.id.video_details_bar_back:
                finish();
                break;
            case R.id.video_details_bar_right:
                // Share content comes from the comment tab's thread. If the adapter does not hold
                // exactly two fragments, the second is not a TucaoFragment, or its thread is null,
                // a failure toast is shown instead.
                if (pagerAdapter != null) {
                    TabPagerAdapter adapter = pagerAdapter;
                    Fragment fragment;
                    TucaoThread thread;
                    if (adapter.fragments.size() == tabTitles.length
                            && (fragment = adapter.fragments.get(1)) instanceof TucaoFragment) {
                        thread = ((TucaoFragment) fragment).thread;
                    } else {
                        thread = null;
                    }
                    if (thread == null) {
                        showToast(getString(R.string.video_details_share_failure));
                        return;
                    }
                    ShareDialog.newInstance(thread.shareInfo.title, thread.shareInfo.content, thread.shareInfo.link, 1)
                            .show2(getSupportFragmentManager(), shareListener);
                    com.umeng.analytics.MobclickAgent.onEvent(this, "tsukkomi_video_share");
                }
                break;
            case R.id.video_stub_tv_all:
            case R.id.video_stub_show_all:
                // An empty or missing episode list opens nothing.
                if (videoData == null || videoData.episodes == null 
                        || videoData.episodes.size() == 0) return;
                // Builds three parallel lists with one entry per episode, in list order, so a
                // position returned to onActivityResult maps back into videoData.episodes.
                ArrayList<String> titleList = new ArrayList<String>();
                ArrayList<String> episodeList = new ArrayList<String>();
                ArrayList<String> ssIds = new ArrayList<String>();
                for (int i = 0; i < videoData.episodes.size(); i++) {
                    VideoData.EpisodeInfo e = videoData.episodes.get(i);
                    titleList.add(e.title);
                    episodeList.add(e.episode);
                    ssIds.add(e.sid);
                }
                Intent intent2;
                // The tv strip's all button opens the grid screen; the zongyi/jilu strip's all
                // button opens the list screen.
                if (view.getId() == R.id.video_stub_tv_all) {
                    intent2 = new Intent(VideoDetailsTabAct.this, VideoEpisodeGridActivity.class);
                } else {
                    intent2 = new Intent(VideoDetailsTabAct.this, VideoEpisodeListActivity.class);
                }
                intent2.putStringArrayListExtra("INTENT_KEY_TITLE",
                        titleList);
                intent2.putStringArrayListExtra("INTENT_KEY_EPISODE",
                        episodeList);
                intent2.putStringArrayListExtra("INTENT_KEY_SSIDS", ssIds);
                intent2.putExtra("INTENT_KEY_VID", videoData.vid);
                intent2.putExtra("INTENT_KEY_IN_PAGE",
                        123);
                // The result comes back to onActivityResult under request code 1000.
                startActivityForResult(intent2,1000);
                //全部选集动画
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
                break;
            default:
                break;
        }
    }

    final void playMovie() {
        // For a direct-play launch with no connected device, the flag is cleared and nothing
        // plays. The next click then goes through the normal path.
        if (directPlay) {
            UdpClient.getInstance();
            if (UdpClient.getCurrentDevice() == null) {
                directPlay = false;
                return;
            }
        }
        if (videoData.from.equals("dsm")) {
            // A "dsm" video without episodes plays with a null episode.
            if (videoData.episodes == null || videoData.episodes.size() == 0) {
                MoreTvPlayer.getInstance().play(VideoDetailsTabAct.this, 
                        getSupportFragmentManager(), videoData, null, playListener);
            } else {
                // Without history the first episode plays; with history, the episode recorded in
                // it is wrapped as an EpisodeInfo and played.
                if (history == null) {
                    MoreTvPlayer.getInstance().play(VideoDetailsTabAct.this, 
                            getSupportFragmentManager(), videoData, videoData.episodes.get(0), playListener);
                } else {
                    MoreTvPlayer.getInstance().play(VideoDetailsTabAct.this, 
                            getSupportFragmentManager(), videoData, new VideoData.EpisodeInfo(history), playListener);
                }
            }
        } else {
            // Non-"dsm" videos launch from the whole video's JSON, and only this branch saves play
            // history and reports a stat.
            VideoLauncher.getInstance().launchFromJson(VideoDetailsTabAct.this, 
                    getSupportFragmentManager(), videoData.toJson(), new RefreshFinishedListener(this));
            VideoHistoryManager.saveHistory(this, VideoHistoryModel.getVideoHistoryAdapter(videoData));
            // A new stat task starts only if none exists or the previous one is not running, so
            // rapid clicks do not stack reports.
            if (loadTask == null || loadTask.status != AsyncTask.Status.RUNNING) {
                loadTask = new AppStatTask(this, "5", "20",
                        new String[]{videoData.vid, videoData.name});
                loadTask.start();
            }
        }
        // Logged for both branches, keyed by vid.
        com.umeng.analytics.MobclickAgent.onEvent(this, "video_open_movie", videoData.vid);
    }
    
    final void dismissLoading() {
        // Does nothing before playAniView has been found.
        if (playAniView != null) {
            playAniView.clearAnimation();
            playAniView.setVisibility(View.GONE);
        }
    }

    void showToast(String text){
        // Dropped while paused, so no toast appears over another screen.
        if (resumed7) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 播放点击动画.
     */
    final void startPlayAnimation() {
        if (playAniView != null) {
            // Loaded once and reused; the interpolator and listener are attached only on that
            // first load.
            if (playAnimation == null) {
                playAnimation = AnimationUtils.loadAnimation(this, R.anim.video_click_ani);
                playAnimation.setInterpolator(new DecelerateInterpolator());
                playAnimation.setAnimationListener(animationListener);
            }
            playAniView.setVisibility(View.VISIBLE);
            playAniView.startAnimation(playAnimation);
        }
    }
    
    /**
     * 播放点击动画的监听.
     */
    Animation.AnimationListener animationListener = new ControlAnimationListener(this);
        
    /**
     * 选择一个剧集.
     */
    private void selectEpisode(String episodeNumber) {
        // Despite the parameter name, the argument is compared with each episode's sid. The first
        // match wins, and an unknown sid changes nothing.
        if (!resumed7) return;
        if (TextUtils.isEmpty(episodeNumber)) return;
        int find = -1;
        for (int i = 0; i < videoData.episodes.size(); i++) {
            VideoData.EpisodeInfo episodesInfo = videoData.episodes.get(i);
            if (episodeNumber.equals(episodesInfo.sid)) {
                find = i;
                break;
            }
        }
        if (find != -1) {
            selectedIndex = find;
            if (!TextUtils.isEmpty(videoData.contentType) && (videoData.contentType.equals("tv")
                    || videoData.contentType.equals("comic"))) {
                if (episodeAdapter != null) {
                    episodeAdapter.notifyDataSetChanged();
                }
                if (episodeList != null) {
                    // After the adapter refresh, SelectEpisodeTask is posted to run on the list
                    // 100 ms later.
                    episodeList.postDelayed(new SelectEpisodeTask(this), 100);
                }
            }  else if (!TextUtils.isEmpty(videoData.contentType) && (videoData.contentType.equals("zongyi")
                    || videoData.contentType.equals("jilu"))) {
                // The two buttons form a window of two. For the first episode they show episodes 0
                // and 1, or hide the second button if only one exists, and highlight the first.
                // Otherwise they show the previous and the selected episode and highlight the
                // second. For selectedIndex 4, the buttons show episodes 3 and 4, and showIndex1
                // is highlighted.
                final int index1, index2, index0;
                if (selectedIndex == 0) {
                    index0 = 0;
                    index1 = 0;
                    index2 = videoData.episodes.size() > 1? 1: -1;
                } else {
                    index0 = 1;
                    index1 = selectedIndex  - 1;
                    index2 = selectedIndex;
                }
                // Padding is saved first because setBackgroundResource replaces a view's padding
                // with the new drawable's padding; it is restored at the end.
                int paddingBottom = showIndex0.getPaddingBottom();
                int paddingTop = showIndex0.getPaddingTop();
                int paddingRight = showIndex0.getPaddingRight();
                int paddingLeft = showIndex0.getPaddingLeft();

                VideoData.EpisodeInfo episodeInfo0 = videoData.episodes.get(index1);
                showIndex0.setText(episodeInfo0.episode + " "
                        + episodeInfo0.title.replace(episodeInfo0.episode, ""));
                showIndex0.setTag(episodeInfo0);
                showIndex0.setOnClickListener(episodeClickListener);
                
                if (index2 != -1) {
                    VideoData.EpisodeInfo episodeInfo1 = videoData.episodes.get(index2);
                    showIndex1.setText(episodeInfo1.episode + " "
                            + episodeInfo1.title.replace(episodeInfo1.episode, ""));
                    showIndex1.setTag(episodeInfo1);
                    showIndex1.setOnClickListener(episodeClickListener);
                    showIndex1.setVisibility(View.VISIBLE);
                } else {
                    showIndex1.setVisibility(View.GONE);
                }

                // Both buttons are reset to the normal look before the selected one is
                // highlighted.
                showIndex0.setBackgroundResource(R.drawable.video_episodes_grid_item);
                showIndex0.setTextColor(getResources()
                        .getColor(R.color.episodes_grid_item_normal));
                
                showIndex1.setBackgroundResource(R.drawable.video_episodes_grid_item);
                showIndex1.setTextColor(getResources()
                        .getColor(R.color.episodes_grid_item_normal));
                
                // index0 is 1 exactly when the selected episode sits in the second button.
                switch(index0) {
                    case 1:
                        if (showIndex1 != null) {
                            showIndex1.setBackgroundResource(R.drawable.video_episodes_grid_item_selected);
                            showIndex1.setTextColor(getResources()
                                    .getColor(R.color.episodes_play_seekbar_progress));
                            break;
                        }
                        return;
                    default:
                        if (showIndex0 != null) {
                            showIndex0.setBackgroundResource(R.drawable.video_episodes_grid_item_selected);
                            showIndex0.setTextColor(getResources()
                                    .getColor(R.color.episodes_play_seekbar_progress));
                            break;
                        }
                        return;
                }
                
                // Restores the padding that the background changes above replaced.
                showIndex0.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                showIndex1.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }
    }
    
    /**
     * Holds two fragments created once in the constructor: the details fragment at position 0 and
     * the comment fragment at position 1.
     */
    public final class TabPagerAdapter extends FragmentTabPagerAdapter {
        List<Fragment> fragments = new ArrayList<Fragment>();

        public TabPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
            {// add details
                // This runs from onCreate while detailHtml is still null, so the details fragment
                // starts with an empty summary.
                String htmlBack = detailHtml == null ? "" : detailHtml.toString();
                fragments.add(DetailsFragment.newInstance(htmlBack, videoData.description));
            }
            {// add video desc
                // The comment fragment is keyed by the video's vid, source and type, and is given
                // its name as description.
                final String desc = videoData == null ? "" : videoData.name;
                final String vid = videoData == null ? "" : videoData.vid;
                final String from = videoData == null ? "" : videoData.from;
                final String type = videoData == null ? "" : videoData.type;
                fragments.add(TucaoFragment.newInstance(desc, 
                        vid, from, type));
            }
        }

        @Override
        public final Fragment createFragment(int position) {
            // Falls back to a new blank Fragment for any position the list does not hold.
            return fragments != null && fragments.size() > position? fragments.get(position)
                    : new Fragment();
        }
        
        @Override
        public final int getCount() {
            // Always two pages, taken from tabTitles rather than from the fragment list.
            return tabTitles.length;
        }
        
        @Override
        public final void notifyDataSetChanged() {
            // Writes the texts straight into the details fragment's views, and only when it is
            // attached to an activity. An empty summary shows the no-description string, and the
            // description is prefixed with four tabs.
            super.notifyDataSetChanged();
            if (fragments != null) {
                for (Fragment fragment :fragments) {
                    if (fragment instanceof DetailsFragment) {
                        String htmlBack = detailHtml == null 
                                ? "" : detailHtml.toString();
                        DetailsFragment detailsFragment = (DetailsFragment) fragment;
                        String description = videoData.description;
                        if (detailsFragment.getActivity() != null) {
                            if (TextUtils.isEmpty(description)) {
                                description = "";
                            }
                            detailsFragment.detailsText.setText(TextUtils.isEmpty(htmlBack)
                                    ? detailsFragment.getActivity().getString(R.string.video_tucao_nodesc)
                                    : Html.fromHtml(htmlBack));
                            detailsFragment.descText.setText("\t\t\t\t" + description + "\n");
                        }
                    }
                    // The comment fragment reloads on every notifyDataSetChanged call.
                    if (fragment instanceof TucaoFragment) {
                        ((TucaoFragment) fragment).refresh();
                    }
                }
            }
        }
        
        @Override
        public final String getPageTitle(int position) {
            // For the second tab, a non-empty tabSuffix is appended; for example, suffix "12"
            // gives the tab's title followed by "(12)".
            String txt = VideoDetailsTabAct.this.getString(tabTitles[position]);
            if(position == 1 && !TextUtils.isEmpty(tabSuffix)) {
                txt += "(" + tabSuffix + ")";
            }
            return txt;
        }
    }
    
    /**
     * Feeds the horizontal episode list from videoData.episodes. getView inflates a fresh row on
     * every call instead of reusing convertView, which is what the lint suppression covers.
     */
    @SuppressLint("ViewHolder")
    private final class EpisodeAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return videoData == null || videoData.episodes == null 
                    ? 0 : videoData.episodes.size();
        }

        @Override
        public final Object getItem(int position) {
            return videoData == null || videoData.episodes == null 
                    ? null : videoData.episodes.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View root = inflater.inflate(R.layout.video_details_tv_selected, parent, false);
            TextView textView = (TextView) root.findViewById(R.id.video_details_tv_selected_text);
            VideoData.EpisodeInfo info =  videoData.episodes.get(position);
            textView.setText(info.episode);
            textView.setTag(info);
            // Only the row at selectedIndex gets the selected background and progress colour; all
            // others are reset, since rows are rebuilt on each refresh.
            if (position == selectedIndex) {
                textView.setBackgroundResource(R.drawable.video_episodes_grid_item_selected);
                textView.setTextColor(getResources()
                        .getColor(R.color.episodes_play_seekbar_progress));
            } else {
                textView.setBackgroundResource(R.drawable.video_episodes_grid_item);
                textView.setTextColor(getResources()
                        .getColor(R.color.episodes_grid_item_normal));
            }
            return root;
        }
    }

    /**
     * Shared by the two zongyi/jilu buttons; the clicked episode's EpisodeInfo is stored in the
     * view's tag.
     */
    private View.OnClickListener episodeClickListener = new EpisodeButtonClickListener(VideoDetailsTabAct.this);
    
    /**
     * Otto subscriber, registered only between onResume and onPause. For the "dsm" source, each
     * heartbeat moves the highlight to the episode that the remote player reports by sid.
     */
    @com.squareup.otto.Subscribe
    public void onMoreTvHeartbeat(VideoControlInfo info) {
        if (!resumed7) return;
        if (videoData == null || videoData.episodes == null || info == null) return;
        if (videoData.from.equals("dsm")) {
            selectEpisode(info.sid);
        }
    }
    
    @Override
    public void onResume() {
        // History is read before resumed7 is set and refreshDetails runs, so the refresh can
        // highlight the last watched episode.
        history = VideoHistoryManager.findLatestByVid(this, videoData.vid);
        super.onResume();
        // Must be set before refreshDetails, which otherwise returns at once.
        resumed7 = true;
        RemoteControlHelper.getInstance(this).onResume();
        LikeStore.getInstance().load(this);
        refreshDetails();
        // Registered after the refresh, so heartbeats start arriving only once the episode views
        // exist.
        VideoHistory.getInstance().register(this);
        EventBus.getInstance().register(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that any refresh, toast or selection arriving from now on does nothing.
        resumed7 = false;
        RemoteControlHelper.getInstance(this).onPause();
        // Writes back the likes that onResume loaded.
        LikeStore.getInstance().save(this);
        EventBus.getInstance().unregister(this);
        VideoHistory.getInstance().unregister();
        
    }
    
}
