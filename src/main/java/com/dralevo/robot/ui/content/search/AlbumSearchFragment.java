/*
 * Album tab of the content search screen: it shows the album rows the host passes in its arguments
 * and pages further results from the course repository. The host sets the arguments and calls
 * showAlbumListData, which fills the list and builds the adapter. It then calls getSearchStr,
 * which keeps the keyword for later requests. Pull-down and pull-up request pages of 20 rows on
 * the io scheduler and handle the results on the main thread. Both handlers share mSeriesLists
 * with the adapter and share pageCount with each other. Tapping a row opens the album detail
 * screen for that series.
 */
package com.dralevo.robot.ui.content.search;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.dralevo.robot.BaseFragment;
import com.dralevo.robot.R;
import com.dralevo.robot.entity.AlbumEntity;
import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.net.repository.CourseRepository;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.ui.LoadPageHolder;
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity;
import com.dralevo.robot.util.L;
import com.dralevo.robot.widget.refresh.SimpleBottomView;
import com.dralevo.robot.widget.refresh.SimpleLoadView;
import com.dralevo.robot.widget.refresh.SimpleRefreshView;
import com.zh.adapterhelperlibrary.callback.OnItemClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class AlbumSearchFragment extends BaseFragment {
    /**
     * Rows given to SearchAlbumAdapter. Each handler clears or appends to this list in place and
     * then calls notifyDataSetChanged.
     */
    private List<AlbumEntity.SeriesListBean> mSeriesLists;
    /**
     * 1-based page of the last page loaded or being loaded (a refresh sets it back to 1 when its
     * page has come). Page 1 is the same page the presenter loads for the first search.
     */
    private int pageCount = 1;
    /**
     * Keyword sent with refresh and load-more requests. It stays null until the host calls
     * getSearchStr.
     */
    private String strSearch;
    private LoadPageHolder mLoadPageHolder;
    private SimpleRefreshLayout mSimpleRefreshLayout;
    private SearchAlbumAdapter mSearchAlbumAdapter;
    private RecyclerView mAlbumSearchRv;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_album_search;
    }

    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        // Views are looked up under getView(), so this needs the fragment's view to exist already.
        mSimpleRefreshLayout = getView().findViewById(R.id.mSimpleRefreshLayout);
        mAlbumSearchRv = getView().findViewById(R.id.mAlbumSearchRv);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mAlbumSearchRv.setLayoutManager(manager);
        mSeriesLists = new ArrayList<>();
        // Both pull directions are enabled. The header view is drawn during refresh and the footer
        // view during load-more.
        mSimpleRefreshLayout.setScrollEnable(true);
        mSimpleRefreshLayout.setPullUpEnable(true);
        mSimpleRefreshLayout.setPullDownEnable(true);
        mSimpleRefreshLayout.setHeaderView(new SimpleRefreshView(getActivity()));
        mSimpleRefreshLayout.setFooterView(new SimpleLoadView(getActivity()));
        mSimpleRefreshLayout.setBottomView(new SimpleBottomView(getActivity()));
    }


    @Override
    protected void initData() {
        // Wraps the fragment's root view, cast to ViewGroup, so that showAlbumListData can switch
        // it between its success and empty states.
        mLoadPageHolder = new LoadPageHolder((ViewGroup) getView());
    }

    @Override
    protected void bindEvent() {
        mSimpleRefreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down asks for page 1; paging starts again only once that page has come, so
                // after a failed refresh it goes on from the rows still shown.
                CourseRepository.getInstance().getAlbumSearchList(null, String.valueOf(20), "1",strSearch)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Function<BaseEntity<AlbumEntity>, AlbumEntity>() {
                            @Override
                            public AlbumEntity apply(BaseEntity<AlbumEntity> entity) throws Exception {
                                if (entity.isSuccess()) {
                                    return entity.res_data;
                                }
                                showToast(entity.msg);
                                return null;
                            }
                        }).subscribe(new Consumer<AlbumEntity>() {
                    @Override
                    public void accept(AlbumEntity entity) throws Exception {
                        // A successful refresh replaces all rows with page 1. A null or empty
                        // series_list leaves the list empty, and the adapter is still told to
                        // redraw.
                        List<AlbumEntity.SeriesListBean> series_list = entity.series_list;
                        pageCount = 1;
                        mSeriesLists.clear();
                        if (series_list != null && series_list.size() > 0) {
                            mSeriesLists.addAll(series_list);
                        }
                        mSearchAlbumAdapter.notifyDataSetChanged();
                        mSimpleRefreshLayout.onRefreshComplete();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // A failed refresh keeps the current rows and pageCount and only stops the
                        // header.
                        mSimpleRefreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onLoadMore() {
                // pageCount is raised before the request, so it names the page being asked for;
                // after page 1 this asks for page 2.
                pageCount++;
                CourseRepository.getInstance().getAlbumSearchList(null, String.valueOf(20), String.valueOf(pageCount),strSearch)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Function<BaseEntity<AlbumEntity>, AlbumEntity>() {
                            @Override
                            public AlbumEntity apply(BaseEntity<AlbumEntity> entity) throws Exception {
                                if (entity.isSuccess()) {
                                    return entity.res_data;
                                }
                                return null;
                            }
                        }).subscribe(new Consumer<AlbumEntity>() {
                    @Override
                    public void accept(AlbumEntity entity) throws Exception {
                        List<AlbumEntity.SeriesListBean> series_list = entity.series_list;
                        // A full page of 20 rows means more may follow. A shorter page, for
                        // example 13 rows, or an empty page marks the end with showNoMore(true).
                        if (series_list != null && series_list.size() > 0) {
                            mSeriesLists.addAll(series_list);
                            mSearchAlbumAdapter.notifyDataSetChanged();
                            if (series_list.size() < 20) {
                                mSimpleRefreshLayout.showNoMore(true);
                            } else {
                                mSimpleRefreshLayout.showNoMore(false);
                            }

                        } else {
                            mSimpleRefreshLayout.showNoMore(true);
                        }

                        // Stops the footer whatever the page held.
                        mSimpleRefreshLayout.onLoadMoreComplete();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        mSimpleRefreshLayout.onLoadMoreComplete();
                        // Undoes the increment so that the next pull asks for the same page again.
                        // For example, pageCount goes from 2 to 3 for the request and back to 2 on
                        // failure.
                        pageCount = pageCount - 1;
                        L.d("error--" + e.getMessage());
                    }
                });
            }
        });
    }

    /*提供给外层的方法展示数据*/
    public void showAlbumListData() {
        // The list is back at its first page, so paging starts again.
        pageCount = 1;
        // Clears any end marker left by earlier load-more paging.
        mSimpleRefreshLayout.showNoMore(false);
        mSeriesLists.clear();
        // The rows are copied into this fragment's own list, so refresh and paging never change
        // the list the host passed in.
        List<AlbumEntity.SeriesListBean> category_list = (List<AlbumEntity.SeriesListBean>) getArguments().getSerializable("series_list");
        if (category_list != null && category_list.size() > 0) {
            // The adapter and click listener are built only when rows came in; with none, the
            // holder shows the empty state.
            mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS);
            mSeriesLists.addAll(category_list);
            mSearchAlbumAdapter = new SearchAlbumAdapter(getActivity(), mSeriesLists);
            mAlbumSearchRv.setAdapter(mSearchAlbumAdapter);
            mSearchAlbumAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void itemClick(View view, int position) {
                    // position indexes mSeriesLists, the list the adapter draws, so it maps to the
                    // series_id of the tapped row.
                    startActivity(new Intent(getActivity(), AlbumDetailActivity.class).putExtra("series_id", mSeriesLists.get(position).series_id));
                }
            });
        } else {
            mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY);
        }
    }

    /*获取搜索字符串*/
    public void getSearchStr() {
        // Reads the keyword from the same arguments bundle. The host calls this right after
        // showAlbumListData.
        strSearch = getArguments().getString("strSearch");
    }
}
