/*
 * Shows an album's remark section as a list built from the fragment arguments. initView must run
 * first, because it creates the layout manager, the backing list and the load-state holder.
 * showRemakeData then reads the RemarkBean list stored under "common_key", turns each bean into an
 * image or text entry and sets a fresh AlbumDetailInfoAdapter, or shows the empty state. initData
 * only records a statistics event.
 */
package com.dralevo.robot.ui.content.albumDetail.AlbumDetailInfo;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dralevo.robot.BaseFragment;
import com.dralevo.robot.R;
import com.dralevo.robot.entity.AlbumDetailEntity;
import com.dralevo.robot.entity.RemakeEntity;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.ui.LoadPageHolder;
import com.dralevo.robot.util.TencentStatisticsUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class AlbumDetailInfoFragment extends BaseFragment {
    private RecyclerView mRecycleView;
    private List<RemakeEntity> mRemakeList;
    private LoadPageHolder mLoadPageHolder;

    @Override
    protected void initView() {
        mRecycleView = getView().findViewById(R.id.mRecycleView);
        mRemakeList = new ArrayList<>();
        mLoadPageHolder = new LoadPageHolder((ViewGroup) getView());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecycleView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initData() {
        TencentStatisticsUtils.setStatisticsKey(getActivity(), TencentStatisticsUtils.clickIntroduction);
    }

    /**
     * Can be called more than once: the list is cleared before it is refilled, and a new adapter
     * replaces the old one, so entries do not pile up.
     */
    public void showRemakeData() {
        // A missing key gives null, which is shown as the EMPTY state, the same as an empty list.
        List<AlbumDetailEntity.RemarkBean> remarkBeanList = (List<AlbumDetailEntity.RemarkBean>) getArguments().getSerializable("common_key");
        if (remarkBeanList == null || remarkBeanList.size() <= 0) {
            mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY);
        } else {
            mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS);
            mRemakeList.clear();
            for (AlbumDetailEntity.RemarkBean bean : remarkBeanList) {
                // Beans of any type other than 1 or 2 are dropped, so a non-empty argument list
                // can still give an empty RecyclerView while the state says SUCCESS.
                if (bean.type == 2) {
                    mRemakeList.add(new RemakeEntity(RemakeEntity.TYPE_IMG, bean.content));
                } else if (bean.type == 1) {
                    mRemakeList.add(new RemakeEntity(RemakeEntity.TYPE_TEXT, bean.content));
                }
            }

            AlbumDetailInfoAdapter adapter = new AlbumDetailInfoAdapter(getActivity(), mRemakeList);
            mRecycleView.setAdapter(adapter);
        }
    }


    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        // No presenter, since the data comes only from the arguments.
        return null;
    }

    @Override
    protected void bindEvent() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_album_info;
    }

}
