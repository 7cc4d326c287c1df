/*
 * Lets the user toggle days of the week for a repeat setting and hands the chosen days back to the
 * caller. Day indexes arrive as strings in the "common_list" extra and are loaded into a sparse
 * boolean array keyed 0–6. The adapter reads that array to draw the check icons and flips entries
 * on each tap. Pressing back gathers the set indexes into a new "common_list" extra and sets
 * RESULT_OK.
 */
package com.dralevo.robot.ui.table

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.SparseBooleanArray
import android.view.ViewGroup
import android.widget.TextView
import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.widget.TitleBar
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 选择重复日
 */
class SelectLoopDayActivity : BaseActivity() {

    /**
     * Position i in this list is also key i in sparseArray, so index 0 is 周日 and 6 is 周六.
     */
    private val week = getWeekList()//星期

    /**
     * Keys never put read as false, so days absent from the incoming list start unselected.
     */
    private val sparseArray: SparseBooleanArray = SparseBooleanArray(7)//所有选择的日期

    override fun addPresenter(): BasePresenter? = null

    override fun getLayoutResId(): Int = R.layout.activity_course_detail

    override fun initView() {
    }

    @Suppress("UNCHECKED_CAST")
    override fun initData() {
        findViewById<TitleBar>(R.id.title_bar).setTitleText("重复")
        val serializableExtra = intent.getSerializableExtra("common_list") as List<String>
        // Each entry must parse as an integer; for example ["1","3"] marks 周一 and 周三 as selected.
        serializableExtra.forEach { sparseArray.put(it.toInt(), true) }
        findViewById<RecyclerView>(R.id.recycler_view).adapter = Adapter()
    }

    override fun bindEvent() {

    }

    override fun onBackPressed() {
        val intent = Intent()
        val outList = ArrayList<String>()
        // Only keys 0 to 6 are read back, so any other index from the input is dropped from the
        // result.
        for (i in 0 until week.size) {
            if (sparseArray.get(i)) outList.add(i.toString())
        }
        outList.sort()//正序
        intent.putExtra("common_list", outList)
        setResult(Activity.RESULT_OK, intent)
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        super.onBackPressed()
    }

    private inner class Adapter : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder.createViewHolder(this@SelectLoopDayActivity, parent, R.layout.item_loop_day_select)
        }

        override fun getItemCount(): Int = week.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val textView = holder.getView<TextView>(R.id.text_view)
            // The divider is hidden only under the last row.
            holder.setVisible(R.id.view_line, position != itemCount - 1)

            textView.text = week[position]
            // Resource id 0 clears the drawable, so unselected rows show no check icon.
            val iconRight = if (sparseArray.get(position)) R.mipmap.icon_get else 0
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRight, 0)

            textView.setOnClickListener {
                // the last selected day cannot be deselected
                val selectedCount = (0 until week.size).count { sparseArray.get(it) }
                // If only day 2 is selected and it is tapped, the count is 1 and the day is set,
                // so nothing changes; tapping day 4 instead selects it.
                if (selectedCount != 1 || !sparseArray.get(position)) {
                    sparseArray.put(position, !sparseArray.get(position))
                    notifyItemChanged(position)
                }
            }
        }
    }
}
