/*
 * Collects a feedback text and up to nine pictures, uploads each picture, then posts the text
 * together with the URLs the uploads return. Pictures come from the camera or from a multi-picture
 * chooser. Both routes return through onActivityResult, which fills imageUrlList. That list is
 * also handed to FeedBackAdapter for the grid, and the grid's footer tile opens the source dialog.
 * Tapping commit starts one upload per path, gathers the returned URLs in qiNiuUrlList and sends
 * the feedback once there is one URL per picture. bindEvent relies on mFootView, which only
 * initData creates, and both use the views looked up in initView.
 */
package com.dralevo.robot.ui.mine.feedback;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrera.common.utils.android.AndroidUtils;
import com.talrera.common.utils.nets.NetUtil;
import com.dralevo.robot.BaseActivity;
import com.dralevo.robot.R;
import com.dralevo.robot.dialog.DialogFactory;
import com.dralevo.robot.net.FileUploadKt;
import com.dralevo.robot.net.UploadResponse;
import com.dralevo.robot.net.repository.UserRepository;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.util.FileUtilKt;
import com.dralevo.robot.util.KeyBoardUtil;
import com.dralevo.robot.util.L;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.jetbrains.annotations.Nullable;

/**
 * Description  : 意见反馈
 */
public class FeedBackActivity extends BaseActivity {
    private TextView tv_commit;
    private EditText et_opinion;
    private RecyclerView mRecycleView;
    public View mFootView;
    private FeedBackAdapter mFeedBackAdapter;
    /**
     * Suffix for captured photo names; a random UUID is put in front of it for each capture.
     */
    private static final String FILE_IMAGE_NAME = "feedback.jpg";
    /**
     * File the camera is asked to write to; it is set just before the capture intent starts and
     * read back when REQUEST_CODE_CAPTURE returns.
     */
    private File mHeadFile;
    /**
     * Request codes that let onActivityResult tell a chooser result from a camera result.
     */
    private final int REQUEST_CODE_CHOOSE = 10000;
    private final int REQUEST_CODE_CAPTURE = 10001;
    /**
     * Local paths of the chosen pictures, in display order; the same list is given to the adapter,
     * so every change here is followed by notifyDataSetChanged.
     */
    private ArrayList<String> imageUrlList;
    /**
     * URLs returned by the uploads, in the order the responses arrive, which need not be the order
     * of imageUrlList.
     */
    private List<String> qiNiuUrlList;
    private TextView tv_count;

    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        // No presenter; the screen calls the upload helper and UserRepository directly.
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        et_opinion = $(R.id.et_opinion);
        mRecycleView = $(R.id.mRecycleView);
        tv_commit = $(R.id.tv_commit);
        tv_count = $(R.id.tv_count);
        imageUrlList = new ArrayList<>();
        qiNiuUrlList = new ArrayList<>();
        // Commit stays disabled until the opinion field has text; the text watcher toggles it from
        // then on.
        tv_commit.setEnabled(false);
    }

    @Override
    protected void initData() {
        KeyBoardUtil.showSoftKeyPad(et_opinion);
        // Four picture tiles per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        mRecycleView.setLayoutManager(layoutManager);
        mFeedBackAdapter = new FeedBackAdapter(this, imageUrlList);
        mRecycleView.setAdapter(mFeedBackAdapter);
        // The footer is the add-picture tile; bindEvent sets its click listener, so it must exist
        // before bindEvent runs.
        mFootView = LayoutInflater.from(this).inflate(R.layout.item_feed_back_foot, null);
        mFeedBackAdapter.addFooterView(mFootView);
    }

    @Override
    protected void bindEvent() {
        et_opinion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the characters left out of 140, e.g. 25 typed characters show
                // 115; an empty field shows 140 and disables commit.
                if (!TextUtils.isEmpty(s.toString())) {
                    tv_commit.setEnabled(true);
                    tv_count.setText(String.valueOf(140 - s.length()));
                } else {
                    tv_commit.setEnabled(false);
                    tv_count.setText(String.valueOf(140));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mFootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard so it does not cover the bottom dialog.
                KeyBoardUtil.hideSoftKeypad(et_opinion);
                List<String> list = new ArrayList<>();
                list.add("拍照");
                list.add("相册上传");
                // The dialog callback is a Kotlin function and must return Unit.INSTANCE; position
                // 0 is the camera entry and 1 the album entry, matching the list order above.
                DialogFactory.showBottomSelectDialog(FeedBackActivity.this, list, position -> {

                    switch (position) {
                        case 0:
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Each capture gets a file of its own in the app cache dir, so an
                            // earlier photo is not overwritten.
                            mHeadFile = new File(FileUtilKt.getAppCacheDir(), UUID.randomUUID() + FILE_IMAGE_NAME);
                            // The content URI plus the grant flags let the camera app write into
                            // this private cache file.
                            Uri uri = FileUtilKt.getUriForFile(FeedBackActivity.this, mHeadFile);

                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            L.d(getTAG(), " 存储路径；  " + Uri.fromFile(mHeadFile));
                            startActivityForResult(intent, REQUEST_CODE_CAPTURE);
                            break;
                        case 1:

                            // Only the album route asks for permissions here; when they are
                            // denied, nothing happens and no chooser opens.
                            AndPermission.with(FeedBackActivity.this)
                                    .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .onGranted(permissions -> {
                                        MultiImageSelector selector = MultiImageSelector.create(FeedBackActivity.this);
                                        selector.showCamera(false);
                                        // Allows up to nine pictures in multi-select; passing the
                                        // current paths as origin keeps them preselected, since
                                        // the result replaces the whole list.
                                        selector.count(9);
                                        selector.multi();
                                        if (imageUrlList != null && imageUrlList.size() > 0) {
                                            selector.origin(imageUrlList);
                                        }
                                        selector.start(FeedBackActivity.this, REQUEST_CODE_CHOOSE);
                                    })
                                    .onDenied(permissions -> {
                                    }).start();
                            break;
                    }
                    return Unit.INSTANCE;
                });

            }
        });
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A picture is required; text alone is not sent.
                if (imageUrlList == null || imageUrlList.size() == 0) {
                    showToast("请选择图片");
                    return;
                }

                // URLs of an earlier attempt are dropped, and the dialog blocks a second tap while
                // this one uploads.
                qiNiuUrlList.clear();
                showProgressDialog("请稍候", false);
                for (String imageUrl : imageUrlList) {
                    // Starts one upload per path, each with its own subscription and no scheduler
                    // set here; every response goes through the same check below.
                    FileUploadKt.requestUploadImage(new File(imageUrl))
                            .subscribe(new Consumer<UploadResponse>() {
                                @Override
                                public void accept(UploadResponse response) throws Exception {
                                    String url = response.getResult();
                                    // networkType stays null when no network is available;
                                    // otherwise it is "wifi", or "4g" for any non-wifi connection,
                                    // and the response that completes the set decides the value
                                    // sent.
                                    String networkType = null;
                                    if (NetUtil.isNetworkAvailable(FeedBackActivity.this)) { // 判断网络连接是否可用
                                        // 判断网络的类型
                                        if (AndroidUtils.isWifiConnected(FeedBackActivity.this)) {
                                            networkType = "wifi";
                                        } else {
                                            networkType = "4g";
                                        }
                                    }
                                    // Empty results are progress reports and are dropped; each
                                    // upload ends with its URL or an error.
                                    if (!TextUtils.isEmpty(url)) {
                                        qiNiuUrlList.add(url);
                                    }
                                    // Submission fires once the URL count matches the picture
                                    // count, e.g. with three pictures the first two URLs only
                                    // accumulate and the third triggers the request.
                                    if (qiNiuUrlList.size() > 0 && qiNiuUrlList.size() == imageUrlList.size()) {
                                        dismissProgressDialog();
                                        // The feedback call runs on the io scheduler and delivers
                                        // on the main thread; success closes the screen, and a
                                        // rejected request shows the server's message.
                                        UserRepository.getInstance()
                                                .userFeedBacks(et_opinion.getText().toString().trim(),
                                                        qiNiuUrlList, networkType)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(baseEntity -> {
                                                    if (baseEntity.isSuccess()) {
                                                        showToast("反馈成功");
                                                        finish();
                                                    } else {
                                                        showToast(baseEntity.msg);
                                                    }
                                                }, throwable -> L.d("error == " + throwable.getMessage()));
                                    }
                                }
                            }, throwable -> showNetErrorToast());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled request leaves the list and the footer untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE) {
                //选择图片
                imageUrlList.clear();
                // The chooser returns the full selection, so it replaces the list rather than
                // adding to it.
                ArrayList<String> select_result = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                imageUrlList.addAll(select_result);

            } else if (requestCode == REQUEST_CODE_CAPTURE) {
                //拍照
                if (mHeadFile != null) {
                    // mHeadFile is the file set when the capture started; its path is appended
                    // after the existing pictures.
                    String absolutePath = mHeadFile.getAbsolutePath();
                    imageUrlList.add(absolutePath);
                }
            }
            // The add tile hides once nine pictures are shown, e.g. eight pictures keep it visible
            // and nine hide it.
            if (imageUrlList.size() < 9) {
                mFootView.setVisibility(View.VISIBLE);
            } else {
                mFootView.setVisibility(View.GONE);
            }
            mFeedBackAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by FeedBackAdapter's delete button with an index into imageUrlList.
     */
    public void removePic(int pos) {
        imageUrlList.remove(pos);
        mFeedBackAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageUrlList.clear();

    }
}
