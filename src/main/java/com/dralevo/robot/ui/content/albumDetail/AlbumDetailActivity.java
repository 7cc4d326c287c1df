/*
 * Shows one album's detail page: a header with cover, titles and a collect button, above a two-tab
 * pager that holds an intro fragment and an audio-list fragment. The album id arrives in the
 * series_id extra. onResume asks the presenter to load the album, and the presenter answers
 * through showHeadData, which fills the header, puts the course count in the second tab title and
 * hands the parsed remark list to the intro fragment. The collect and play buttons check login and
 * device binding, send statistics and then call the presenter. EventBus is registered in initData
 * and unregistered in onDestroy so that set_main_play events can toggle the play image.
 */
package com.dralevo.robot.ui.content.albumDetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralevo.robot.ActivityTack;
import com.dralevo.robot.BaseActivity;
import com.dralevo.robot.R;
import com.dralevo.robot.adapter.CommonPagerAdapter;
import com.dralevo.robot.entity.AlbumDetailEntity;
import com.dralevo.robot.entity.EventEntity;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.ui.bindDevice.RobotListActivity;
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailInfo.AlbumDetailInfoFragment;
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailList.AlbumDetailListFragment;
import com.dralevo.robot.ui.login.LoginActivity;
import com.dralevo.robot.ui.vod.MediaActivity;
import com.dralevo.robot.util.GlideUtil;
import com.dralevo.robot.util.L;
import com.dralevo.robot.util.SPEngine;
import com.dralevo.robot.util.TencentStatisticsUtils;
import com.dralevo.robot.widget.PagerSlidingCenterTabStrip;
import com.dralevo.robot.widget.RoundedImageView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * 专辑详情的activity
 */
public class AlbumDetailActivity extends BaseActivity implements AlbumDetailContract.View, View.OnClickListener {

    /**
     * Album id taken from the series_id extra; when it is null or empty, onResume sends no request
     * at all.
     */
    public String seriesID;
    private PagerSlidingCenterTabStrip mPagerSlidingCenterTabStrip;
    private ViewPager mViewPager;
    private RoundedImageView iv_album_img;
    private TextView tv_main_title;
    private TextView tv_second_title;
    private TextView tv_collect_album;
    private AlbumDetailPresent mAlbumDetailPresent;
    private CommonPagerAdapter mDetailViewPagerAdapter;
    private AlbumDetailInfoFragment mAlbumDetailInfoFragment;
    private List<String> titleLists;
    private TextView tv_order_music;
    private String seriesTitle = "";
    private TextView tv_class;
    private boolean hasClass;
    /**
     * True only when the launching intent carries common_boolean set to true; tv_class is made
     * visible only in that case.
     */
    private boolean isFromAdd;

    /**
     * Keeps a typed reference to the same presenter it returns, so onResume and the click handlers
     * can call its album methods directly.
     */
    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        mAlbumDetailPresent = new AlbumDetailPresent(this);
        return mAlbumDetailPresent;
    }

    /**
     * Binds the views by id and sets the play image's first visibility from the stored robot
     * info's isShowPlay flag; set_main_play events change it later.
     */
    @Override
    protected void initView() {

        mPagerSlidingCenterTabStrip = $(R.id.mPagerSlidingCenterTabStrip);
        mViewPager = $(R.id.vp_classDetail);
        iv_album_img = $(R.id.iv_album_img);
        tv_main_title = $(R.id.tv_main_title);
        tv_second_title = $(R.id.tv_second_title);
        tv_collect_album = $(R.id.tv_collect_album);
        tv_order_music = $(R.id.tv_order_music);
        tv_class = $(R.id.tv_class);

        //播放按钮状态
        if (SPEngine.getSPEngine().getRobotInfo().isShowPlay()) {
            setPlayImageView(View.VISIBLE);
        } else {
            setPlayImageView(View.GONE);
        }
    }

    @Override
    protected void initData() {
        //注册Event
        EventBus.getDefault().register(this);
        seriesID = getIntent().getStringExtra("series_id");
        isFromAdd = getIntent().getBooleanExtra("common_boolean", false);
        if (isFromAdd) {
            tv_class.setVisibility(View.VISIBLE);
        }
        /*每个Fragment对应一个title*/
        titleLists = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();

        // The info fragment is kept in a field because showHeadData gives it the remark list
        // later; the list fragment gets only series_id, once, here.
        mAlbumDetailInfoFragment = new AlbumDetailInfoFragment();
        AlbumDetailListFragment mAlbumDetailListFragment = new AlbumDetailListFragment();

        fragments.add(mAlbumDetailInfoFragment);
        fragments.add(mAlbumDetailListFragment);

        //向fragment传值
        Bundle bundle = new Bundle();
        bundle.putString("series_id", seriesID);
        mAlbumDetailListFragment.setArguments(bundle);

        // Placeholder tab titles; showHeadData replaces the second one with a title that includes
        // the course count.
        titleLists.add("简介");
        titleLists.add("音频");

        mDetailViewPagerAdapter = new CommonPagerAdapter(getSupportFragmentManager(), fragments, titleLists);
        mViewPager.setAdapter(mDetailViewPagerAdapter);
        mPagerSlidingCenterTabStrip.setViewPager(mViewPager);
        // Opens on the audio tab (index 1), not the intro.
        mViewPager.setCurrentItem(1);
    }

    @Override
    protected void onResume() {
        super.onResume();//请求网络数据

        // Runs on every return to the foreground, so the collection label and the course count are
        // reloaded each time.
        if (!TextUtils.isEmpty(seriesID)) {
            mAlbumDetailPresent.getAlbumDetailDate(seriesID);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_album_detail;
    }

    @Override
    protected void bindEvent() {
        tv_collect_album.setOnClickListener(this);
        tv_order_music.setOnClickListener(this);
        tv_class.setOnClickListener(this);
    }

    /*反注册Eventbus*/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters what initData registered, so no events reach an activity that has been
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventEntity event) {
        if ("set_main_play".equals(event.key)) {
            L.d("AbuDetal", "收到消息" + event.key + "---" + event.value);
            if (event.value != null) {
                // Unboxes the value as an Integer, so senders must post a View visibility constant
                // such as View.VISIBLE or View.GONE; a null value is ignored.
                int visible = (int) event.value;
                setPlayImageView(visible);
            }
        }

    }

    @Override
    public void showHeadData(AlbumDetailEntity headData) {

        // Kept for the statistics keys sent by both buttons. It stays empty until the first header
        // load succeeds.
        seriesTitle = headData.series_title;
        tv_main_title.setText(seriesTitle);
        tv_second_title.setText(headData.series_abstract);

        //用glide
        GlideUtil.loadRounded(this, headData.img_url, iv_album_img);

        /*-------------刷新，显示是否已经收藏的状态-----------*/
        refreshCollectionState(headData.isAlbumCollected());


        String course_count = headData.course_count;

        // The list is rebuilt instead of appended, so repeated loads from onResume keep exactly
        // two tabs; for example, course_count "12" gives the tabs 简介 and 音频(12).
        titleLists.clear();
        titleLists.add("简介");
        // course_count must be a decimal integer string, or parseInt throws NumberFormatException;
        // leading zeros are dropped, so "012" shows as 12.
        titleLists.add("音频" + "(" + Integer.parseInt(course_count) + ")");
        mDetailViewPagerAdapter.setTitleList(titleLists);
        mPagerSlidingCenterTabStrip.notifyDataSetChanged();


        // remark is a JSON array string; Gson turns it into a RemarkBean list, which is stored
        // under common_key as the intro fragment's arguments before showRemakeData is called.
        Bundle bundle = new Bundle();
        Type type = new TypeToken<List<AlbumDetailEntity.RemarkBean>>() {
        }.getType();
        List<AlbumDetailEntity.RemarkBean> remarks = new Gson().fromJson(headData.remark, type);
        bundle.putSerializable("common_key", (Serializable) remarks);
        mAlbumDetailInfoFragment.setArguments(bundle);

        mAlbumDetailInfoFragment.showRemakeData();

    }

    /**
     * Called by showHeadData on each load and by the presenter after a toggle; each call posts
     * update_album with a null value, so every reload in onResume also fires that event.
     */
    @Override
    public void refreshCollectionState(boolean isAlbumCollected) {

        if (isAlbumCollected) {
            tv_collect_album.setText("取消收藏");
        } else {
            tv_collect_album.setText("收藏专辑");
        }

        //通知专辑数据更新
        EventBus.getDefault().post(new EventEntity("update_album", null));
    }

    @Override
    public void quitClassSuccess() {

    }

    @Override
    public void goMediaActivity() {
        // Closes any open MediaActivity through ActivityTack before starting a new one; the
        // presenter has already done the same just before it calls here.
        ActivityTack.INSTANCE.finishAllActivity(MediaActivity.class);
        startActivity(new Intent(this, MediaActivity.class));
    }

    @Override
    public void onClick(View v) {
        // Both album buttons pass through the same gate: without login the login screen opens, and
        // without a bound device a toast shows and the robot list opens; only when both checks
        // pass are statistics sent and the presenter called.
        switch (v.getId()) {
            case R.id.tv_collect_album:
                if (!SPEngine.getSPEngine().getLoginState()) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }

                if (!SPEngine.getSPEngine().getRobotInfo().getHasBindDevice()) {
                    showToast(getString(R.string.plz_binddevice));
                    startActivity(new Intent(this, RobotListActivity.class));
                    return;
                }

                TencentStatisticsUtils.setStatisticsKey(this, TencentStatisticsUtils.albumCollection);
                TencentStatisticsUtils.setStatisticsKeyAndPro(this, TencentStatisticsUtils.albumCollection, TencentStatisticsUtils.albumName, seriesTitle);
                TencentStatisticsUtils.setStatisticsKeyAndPro(this, TencentStatisticsUtils.albumCollection, TencentStatisticsUtils.userID, SPEngine.getSPEngine().getUserInfo().getUserId());
                TencentStatisticsUtils.setStatisticsKeyAndPro(this, TencentStatisticsUtils.albumCollection, TencentStatisticsUtils.pageName, "专辑详情");
                TencentStatisticsUtils.setStatisticsKeyAndPro(this, TencentStatisticsUtils.albumCollection, TencentStatisticsUtils.buttonName, "点击收藏专辑");

                mAlbumDetailPresent.collectionAlbum(seriesID);
                break;

            case R.id.tv_order_music:
                if (!SPEngine.getSPEngine().getLoginState()) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }

                if (!SPEngine.getSPEngine().getRobotInfo().getHasBindDevice()) {
                    showToast(getString(R.string.plz_binddevice));
                    startActivity(new Intent(this, RobotListActivity.class));
                    return;
                }

                TencentStatisticsUtils.setStatisticsKey(this, TencentStatisticsUtils.robotonPlayAlbum);
                TencentStatisticsUtils.setStatisticsKeyAndPro(this, TencentStatisticsUtils.robotonPlayAlbum, TencentStatisticsUtils.albumName, seriesTitle);
                TencentStatisticsUtils.setStatisticsKeyAndPro(this, TencentStatisticsUtils.robotonPlayAlbum, TencentStatisticsUtils.robotID, SPEngine.getSPEngine().getRobotInfo().getRobotId());
                TencentStatisticsUtils.setStatisticsKeyAndPro(this, TencentStatisticsUtils.robotonPlayAlbum, TencentStatisticsUtils.userID, SPEngine.getSPEngine().getUserInfo().getUserId());
                TencentStatisticsUtils.setStatisticsKeyAndPro(this, TencentStatisticsUtils.robotonPlayAlbum, TencentStatisticsUtils.pageName, "专辑详情");
                TencentStatisticsUtils.setStatisticsKeyAndPro(this,TencentStatisticsUtils.robotonPlayAlbum,TencentStatisticsUtils.buttonName,"点击点播专辑");

                // Play type "1" and an empty source are passed on; the presenter then shows the
                // reply message and switches to MediaActivity.
                mAlbumDetailPresent.onPlay(seriesID, "1", "");

                break;

            case R.id.tv_class:
                // Opened for a result from the course picker, which returns the album it opened.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
