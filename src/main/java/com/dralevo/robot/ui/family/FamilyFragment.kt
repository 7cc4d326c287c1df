/*
 * Shows the family chat sessions in a list backed by ChatManager's shared session list. The
 * adapter is created in initData, so onEvent and onResume need initData to have run first. Each
 * resume reloads the sessions and redraws on success, and a main-thread "new_message" event also
 * redraws. The EventBus registration made in initView is removed in onDestroy. Tapping a row opens
 * ChatActivity for that session and clears its unread count.
 */
package com.dralevo.robot.ui.family

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dralevo.robot.BaseFragment
import com.dralevo.robot.R
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.entity.SessionInfo
import com.dralevo.robot.manager.ChatManager
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.util.ChatUtil
import com.dralevo.robot.util.GlideUtil
import com.dralevo.robot.widget.NumberView
import com.dralevo.robot.widget.TitleBar
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FamilyFragment : BaseFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_family

    private lateinit var adapter: FamilySessionAdapter

    override fun initView() {
        EventBus.getDefault().register(this)
        view!!.findViewById<TitleBar>(R.id.title_bar).setTitleText(R.string.main_tab_2)
    }

    override fun bindEvent() {

    }

    override fun initData() {
        adapter = FamilySessionAdapter(ChatManager.sessionInfoList)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(entity: EventEntity) {
        when (entity.key) {
            "new_message" -> {
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list is reloaded each time the fragment comes back; the
        // load is tied to ON_DESTROY through bindToLifeEvent.
        bindToLifeEvent(ChatManager.loadSessionList(), Lifecycle.Event.ON_DESTROY)
                .subscribe({ entity ->
                    if (entity.isSuccess) {
                        // Success only redraws, so the adapter relies on the session list it was
                        // built with holding the loaded data.
                        adapter.notifyDataSetChanged()
                    } else {
                        showToast(entity.msg)
                    }

                }, {
                    // A thrown error, unlike an unsuccessful result, is reported as a network
                    // failure.
                    it.printStackTrace()
                    showNetErrorToast()
                })
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun addPresenter(): BasePresenter? {
        return null
    }

    inner class FamilySessionAdapter(list: ArrayList<SessionInfo>) : CommonAdapter<SessionInfo>(context, R.layout.layout_family_session, list) {
        override fun convert(holder: ViewHolder, sessioninfo: SessionInfo, position: Int) {
            val ivAvatar = holder.getView<ImageView>(R.id.iv_avatar)
            val tvTime = holder.getView<TextView>(R.id.tv_time)
            val nvUnread = holder.getView<NumberView>(R.id.nv_unread)
            val tvGroupName = holder.getView<TextView>(R.id.tv_group_name)
            val tvMemberCount = holder.getView<TextView>(R.id.tv_member_count)
            val tvContent = holder.getView<TextView>(R.id.tv_content)

            GlideUtil.loadImage(activity, sessioninfo.avatar, ivAvatar, R.mipmap.icon_family_default_avatar)
            // A time of 0 leaves the field blank instead of formatting it.
            tvTime.text = if (sessioninfo.time != 0L) ChatUtil.getSessionShowTime(sessioninfo.time) else ""

            // For sessions whose ignore is not 1, the badge shows unread_count when it is above 0
            // and is made invisible, keeping its space, otherwise.
            if (sessioninfo.ignore != 1) {
                if (sessioninfo.unread_count > 0) {
                    nvUnread.visibility = View.VISIBLE
                    nvUnread.number = sessioninfo.unread_count
                } else {
                    nvUnread.visibility = View.INVISIBLE
                }
            }


            tvGroupName.text = sessioninfo.sessionName
            // The member count is wrapped in parentheses, so 5 becomes "(5)".
            val memberCount = String.format("(%s)", sessioninfo.member_count)
            tvMemberCount.text = memberCount

            tvContent.text = sessioninfo.content

            val tvDivider = holder.getView<View>(R.id.divider)
            // The last row has no divider: with three sessions, row 2 hides it and rows 0 and 1
            // show it.
            tvDivider.visibility = if (position == mDatas.lastIndex) View.GONE else View.VISIBLE

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The SessionInfo goes to ChatActivity under "common_key". Its unread count is
                    // then zeroed, and only this row is redrawn, at the position captured when it
                    // was bound.
                    startActivity(Intent(context, ChatActivity::class.java).apply { putExtra("common_key", sessioninfo) })
                    sessioninfo.unread_count = 0
                    notifyItemChanged(position)
                }
            })

        }
    }

}
