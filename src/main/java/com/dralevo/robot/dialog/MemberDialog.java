/*
 * Shows a titled dialog that lists family members side by side in a horizontal RecyclerView, each
 * cell with a rounded avatar and call name. The constructor records the screen width once, and the
 * inner adapter reads it together with the outer list to size every cell. Tapping a cell reports
 * its position through DialogCallBack and then closes the dialog, while the close icon only
 * dismisses it.
 */
package com.dralevo.robot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.robot.R;
import com.dralevo.robot.entity.FamilyMemberEntity;
import com.dralevo.robot.util.GlideUtil;
import com.dralevo.robot.widget.RoundedImageView;
import com.zh.adapterhelperlibrary.BaseRvAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;
import com.zh.adapterhelperlibrary.callback.OnItemClickListener;

import java.util.List;

public class MemberDialog extends Dialog {
    private Context context;
    private DialogCallBack callBack;
    private String title;
    private RvAdapter rvAdapter;
    /**
     * Shared with the adapter: convert reads its size to pick cell widths, so it must be the same
     * list the adapter displays.
     */
    private List<FamilyMemberEntity.MemberListBean> list;
    /**
     * Display width in pixels, captured in the constructor; every cell width is a fraction of it.
     */
    private int phoneWidth;

    public MemberDialog(@NonNull Context context, String title, List<FamilyMemberEntity.MemberListBean> list, DialogCallBack dialogCallBack) {
        super(context, R.style.translucentDialog);
        this.context = context;
        this.list = list;
        this.title = title;
        callBack = dialogCallBack;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        phoneWidth = wm.getDefaultDisplay().getWidth();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rv);
        TextView txt = findViewById(R.id.tvDialogTitle);
        txt.setText(title);
        RecyclerView rv = findViewById(R.id.rv);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(manager);
        rvAdapter = new RvAdapter(list);
        rv.setAdapter(rvAdapter);
        rvAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                // The position is the adapter index, which is also the index into the list passed
                // to the constructor; the callback runs before the dialog closes.
                callBack.onClick(position);
                dismiss();
            }
        });
        findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing guard turns a repeated tap into a no-op once the dialog has
                // closed.
                if (isShowing())
                    dismiss();
            }
        });
    }


    private class RvAdapter extends BaseRvAdapter<FamilyMemberEntity.MemberListBean, BaseViewHolder> {

        public RvAdapter(@Nullable List<FamilyMemberEntity.MemberListBean> data) {
            super(R.layout.layout_family_member, data);
        }

        @Override
        public void convert(BaseViewHolder helper, FamilyMemberEntity.MemberListBean item) {
            ConstraintLayout rootView = helper.getView(R.id.mRootView);
            ViewGroup.LayoutParams params = null;
            // With more than four members each cell is two ninths of the screen, so about four and
            // a half fit and the row scrolls; a 1080 px screen gives 240 px cells. Otherwise the
            // width is split evenly, so three members on 1080 px get 360 px each and fill the row
            // exactly.
            if (list.size() > 4) {
                params = new ViewGroup.LayoutParams(phoneWidth * 2 / 9, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                params = new ViewGroup.LayoutParams(phoneWidth / list.size(), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            rootView.setLayoutParams(params);
            RoundedImageView ivRoleImg = helper.getView(R.id.iv_role_img);
            GlideUtil.loadRounded(context,item.avatar_url, ivRoleImg);
            ImageView ivManager = helper.getView(R.id.iv_manager);
            // The manager badge in the shared item layout is always hidden in this dialog.
            ivManager.setVisibility(View.GONE);
            TextView textView = helper.getView(R.id.tv_role_name);
            textView.setText(item.call_name);
        }

    }
}
