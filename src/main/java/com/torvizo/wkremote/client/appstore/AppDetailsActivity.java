package com.torvizo.wkremote.client.appstore;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.CommonUtils;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.activity.AboutActivity;
import com.torvizo.wkremote.client.api.ApiBase.ResponseListener;
import com.torvizo.wkremote.client.api.AppStoreApi;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.remote.task.InstallTask;
import com.torvizo.wkremote.client.widget.PageIndicator;
import com.umeng.socialize.controller.SocialServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Details of one store app (/appstore/detail1), opened with its package name in the extra
 * "baoming": icon, title, version, size, score, summary, the screenshots in a pager with dots, and
 * install on the TV and share once the details have arrived.
 */
public final class AppDetailsActivity extends AboutActivity implements View.OnClickListener {
    boolean sharing;
    PageIndicator pageIndicator;
    private AppInfo appInfo;
    private UMSocialService shareService = SocialServiceFactory.getSocialService("com.umeng.share");
    private ImageView iconView;
    private TextView nameView;
    private TextView infoView;
    private TextView summaryView;
    private ViewPager pager;
    private LinearLayout pointsLayout;
    private Button installButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_details);
        setTitle(R.string.appstore_details_title);
        iconView = (ImageView) findViewById(R.id.app_details_icon);
        nameView = (TextView) findViewById(R.id.app_details_name);
        infoView = (TextView) findViewById(R.id.app_details_info);
        summaryView = (TextView) findViewById(R.id.app_details_summary);
        pager = (ViewPager) findViewById(R.id.app_details_pager);
        pointsLayout = (LinearLayout) findViewById(R.id.app_details_points);
        installButton = (Button) findViewById(R.id.app_details_install);
        installButton.setOnClickListener(this);
        setRightClickListener(this);
        shareService.setShareBoardListener(new ShareBoardListener(this));
        AppStoreApi.getInstance(this);
        // A missing "baoming" extra passes null to the request.
        AppStoreApi.loadAppDetail(getIntent().getStringExtra("baoming"), new DetailCallback());
    }

    @Override
    public void onClick(View v) {
        // Both cases use appInfo, which stays null until onObject sets it; the install button and
        // the share icon are made visible only there.
        switch (v.getId()) {
            case R.id.app_details_install:
                UdpClient.getInstance();
                String url = RemoteUrlBuilder.buildInstallUrl(UdpClient.getCurrentDevice(), appInfo.downloadUrl,
                        appInfo.enrollment, appInfo.title, CommonUtils.parseSizeMb(appInfo.size));
                new InstallTask().start(url);
                break;
            case R.id.actionbar_right:
                shareService.setShareContent(getString(R.string.appstore_details_share, appInfo.title));
                shareService.openShare(this, false);
                break;
        }
    }

    /**
     * Fills the screen; the screenshots are the comma-separated urls of "piclist".
     */
    final class DetailCallback implements ResponseListener {

        @Override
        public void onObject(JSONObject data) {
            appInfo = new AppInfo(data);
            ImageLoader.getInstance().displayImage(appInfo.iconUrl, iconView);
            nameView.setText(appInfo.title);
            infoView.setText(getString(R.string.appstore_details_info, appInfo.version, appInfo.size, appInfo.score));
            summaryView.setText(appInfo.summary);
            // An empty or missing piclist gives no pages rather than one blank page, since
            // "".split(",") returns [""]; "a.jpg,b.jpg" gives two pages.
            String[] pictures = TextUtils.isEmpty(appInfo.picList) ? new String[0] : appInfo.picList.split(",");
            pager.setAdapter(new PictureAdapter(pictures));
            pageIndicator = new PageIndicator(AppDetailsActivity.this, pointsLayout, pictures.length);
            // The pager opens on the first page, so its dot is lit before any page change arrives.
            pageIndicator.selectPoint(0);
            pager.setOnPageChangeListener(new PageChangeListener(AppDetailsActivity.this));
            // Install and share appear only now that appInfo has been set.
            installButton.setVisibility(View.VISIBLE);
            setRightIcon(R.drawable.appstore_share);
        }

        @Override
        public void onArray(JSONArray jsonArray) {
        }

        /**
         * A failed request leaves the fields unfilled and appInfo null.
         */
        @Override
        public void onFailure(Throwable throwable) {
        }
    }

    /**
     * Pages are built as the pager needs them and removed again in destroyItem.
     */
    private static final class PictureAdapter extends PagerAdapter {
        private final String[] pictures;

        PictureAdapter(String[] pictures) {
            this.pictures = pictures;
        }

        @Override
        public int getCount() {
            return pictures.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself, so the key and the page view are the
            // same object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            // The urls are used exactly as split, so any spaces after the commas stay in them.
            ImageLoader.getInstance().displayImage(pictures[position], imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
