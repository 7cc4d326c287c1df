/*
 * Shows a vertical list of classification groups, each with an icon, a title, a "more" link and a
 * wrapping row of child-tag chips; a click on the link or a chip opens ChannelListActivity for
 * that group. initView attaches ClassifyAdapter to the RecyclerView, and initData then requests
 * the list from CourseRepository. Results are appended to dataList, the list handed to the adapter
 * when it was built, and the adapter is told to redraw. Chips are rebuilt from scratch on every
 * bind, so a recycled row never keeps chips from an earlier group.
 */
package com.dralevo.robot.ui.content.main

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.widget.TextView
import com.dralevo.robot.BaseFragment
import com.dralevo.robot.R
import com.dralevo.robot.entity.ClassifyEntity
import com.dralevo.robot.net.repository.CourseRepository
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.threadChange
import com.dralevo.robot.util.GlideUtil
import com.dralevo.robot.widget.FlowLayout
import com.dralevo.robot.widget.TitleBar
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class ClassifyFragment : BaseFragment() {

    /**
     * Starts empty, so the list renders blank until the request in initData returns.
     */
    private val dataList = arrayListOf<ClassifyEntity>()

    override fun initView() {
        requireView().findViewById<TitleBar>(R.id.title_bar).setVisible(false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).run {
            layoutManager = LinearLayoutManager(this@ClassifyFragment.context)
            adapter = ClassifyAdapter()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.layout_recyclerview
    }

    @SuppressLint("CheckResult")
    override fun initData() {
        // The request is bound to the ON_DESTROY lifecycle event through bindToLifeEvent.
        bindToLifeEvent(CourseRepository.getInstance().requestClassifyList().threadChange(), Lifecycle.Event.ON_DESTROY)
                .subscribe({
                    // Rows are appended only on a successful response with non-null res_data; a
                    // null tag_list appends nothing but still triggers a redraw. A failed response
                    // toasts the server's msg, and a stream error shows the network-error toast.
                    if (it.isSuccess && it.res_data != null) {
                        it.res_data!!.tag_list?.let { list ->
                            dataList.addAll(list)
                        }
                        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!.notifyDataSetChanged()
                    } else {
                        showToast(it.msg)
                    }
                }, { showNetErrorToast() })
    }

    override fun addPresenter(): BasePresenter? {
        return null
    }

    override fun bindEvent() {
    }

    private inner class ClassifyAdapter : CommonAdapter<ClassifyEntity>(requireContext()
            , R.layout.item_discover_classify, dataList) {
        /**
         * The paddings are whole pixels for setPadding, while margin stays a Float because it
         * feeds the FlowLayout spacing properties.
         */
        private val horizontalPadding = requireContext().resources.getDimensionPixelSize(R.dimen.d_16dp)
        private val verticalPadding = requireContext().resources.getDimensionPixelSize(R.dimen.d_5dp)
        private val margin = requireContext().resources.getDimension(R.dimen.d_12dp)

        override fun convert(holder: ViewHolder, classifyEntity: ClassifyEntity, position: Int) {
            GlideUtil.loadImage(requireContext(), classifyEntity.img_url, holder.getView(R.id.iv_title_icon)
                    , R.mipmap.icon_sc)
            // The "more" link passes only the group, with no MODULE_INDEX extra, unlike the chip
            // clicks below.
            holder.setOnClickListener(R.id.tv_more, {
                val intent = Intent(context, ChannelListActivity::class.java)
                intent.putExtra("common_key", classifyEntity)
                startActivity(intent)
            })
            // The divider is hidden only under the last row: with three groups, positions 0 and 1
            // show it and position 2 hides it.
            holder.setVisible(R.id.view_line, position != datas.lastIndex)
            holder.getView<TextView>(R.id.tv_title).text = classifyEntity.tag_name
            val flowLayout = holder.getView<FlowLayout>(R.id.flow_layout)
            flowLayout.horizontalSpace = margin
            flowLayout.verticalSpace = margin
            // Rows are recycled, so without clearing, chips from the previously bound group would
            // pile up after the new ones.
            flowLayout.removeAllViews()
            classifyEntity.child_tag_list?.let { list ->
                if (list.isNotEmpty()) {
                    list.forEachIndexed { index, child ->
                        val item = createItem()
                        item.text = child.tag_name
                        // the tag holds the child's index, passed on as the module to open
                        item.tag = index
                        item.setOnClickListener {
                            val intent = Intent(context, ChannelListActivity::class.java)
                            intent.putExtra("common_key", classifyEntity)
                            // The index is read back from the clicked view's tag rather than
                            // captured, and the cast matches the Int stored above.
                            intent.putExtra("MODULE_INDEX", it.tag as Int)
                            startActivity(intent)
                        }
                        flowLayout.addView(item)
                    }
                }
            }
        }

        /**
         * Builds one chip with 13sp text, the text_main colour, fixed padding and a flat
         * light-grey background.
         */
        private fun createItem(): TextView {
            val item = TextView(requireContext())
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            item.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_main))
            item.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            item.setBackgroundColor(Color.parseColor("#F8F8F8"))
            return item
        }
    }

}
