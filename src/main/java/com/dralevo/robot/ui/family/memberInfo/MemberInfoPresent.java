/*
 * Runs the data and confirmation flows of the member detail screen. getMemberInfo loads one member
 * and keeps it as userRobot, which the activity reads to decide on renaming and leaving. The two
 * exit methods show confirmation dialogs through DialogFactory and call
 * FamilyRepository.removeMember only when the dialog reports which == -1. On success, leaving
 * clears the saved robot info and sends the view to the robot list, while removing another member
 * closes the detail screen.
 */
package com.dralevo.robot.ui.family.memberInfo;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dralevo.robot.R;
import com.dralevo.robot.dialog.DialogFactory;
import com.dralevo.robot.entity.FamilyMemberEntity;
import com.dralevo.robot.net.repository.FamilyRepository;
import com.dralevo.robot.presenter.AbsPresenter;
import com.dralevo.robot.util.L;
import com.dralevo.robot.util.SPEngine;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class MemberInfoPresent extends AbsPresenter implements MemberInfoContract.Present {

    /**
     * Context for the dialogs; the activity passes itself.
     */
    private Context context;
    private MemberInfoContract.View mView;
    /**
     * Null until getMemberInfo succeeds; each later success overwrites it.
     */
    private FamilyMemberEntity.MemberInfoBean userRobot;

    public MemberInfoPresent(Context context, MemberInfoContract.View view) {
        this.context = context;
        this.mView = view;
    }

    FamilyMemberEntity.MemberInfoBean getUserRobot() {
        return userRobot;
    }

    @SuppressLint("CheckResult")
    @Override
    public void getMemberInfo(String user_id) {
        // As with the family load, a failure shows the server message. A success stores user_robot
        // and then shows it, and errors are only logged.
        FamilyRepository.Companion.getMemberInfo(user_id).observeOn(AndroidSchedulers.mainThread()).map(entity -> {
            if (entity.isSuccess()) {
                return entity.res_data;
            } else {
                mView.showToast(entity.msg);
                return null;
            }
        }).subscribe(entity -> {
            userRobot = entity.user_robot;
            mView.showMemberInfo(userRobot);
        }, e -> L.d("error == " + e.toString()));
    }

    @SuppressLint("CheckResult")
    @Override
    public void exitFamilyAndManagerToOther(String user_id, List<FamilyMemberEntity.MemberListBean> memberBeanList) {
        // Candidates for the new manager leave out every member flagged self, so the user cannot
        // hand the role to themselves.
        List<FamilyMemberEntity.MemberListBean> list = new ArrayList<>();
        for (FamilyMemberEntity.MemberListBean member : memberBeanList) {
            if (!member.self) {
                list.add(member);
            }
        }
        // The picked position indexes the filtered list, not the original one: members [self, A,
        // B] give [A, B], and position 1 picks B.
        DialogFactory.showMemberDialog(context, mView.getString(R.string.change_manager), list, position -> {
            DialogFactory.showChooseDialog(context, "退出家庭圈", "退出家庭圈将解除你与机器人的绑定", "取消", "确定", which -> {
                // Only -1 goes on to the request; any other value ends the flow without contacting
                // the server.
                if (which == -1) {
                    // 移出成员
                    FamilyRepository.Companion.removeMember(user_id, list.get(position).user_id)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(entity -> {
                                if (entity.isSuccess()) {
                                    // The saved robot info is cleared before navigating, since the
                                    // user is no longer bound to this robot.
                                    SPEngine.getSPEngine().getRobotInfo().clear();
                                    mView.showToast("转移权限成功");
                                    mView.goRobotListView();
                                } else {
                                    mView.showToast(entity.msg);
                                }
                            }, e -> L.d("error == " + e.toString()));
                }
                // The Kotlin callback type expects Unit, so each lambda returns Unit.INSTANCE.
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    @SuppressLint("CheckResult")
    @Override
    public void exitFamilyGroup(String user_id, int type, boolean is_admin) {
        String title, content;
        // Any type other than 1 gets the removal wording.
        if (type == 1) {
            title = "退出家庭圈";
            content = "退出家庭圈将解除你与机器人的绑定";
        } else {
            title = "移出家庭圈";
            content = "移出家庭圈将解除该成员与机器人的绑定";
        }
        DialogFactory.showChooseDialog(context, title, content, "取消", "确定", which -> {
            if (which == -1) {
                // Passes null as the second argument: no new manager is named on this path.
                FamilyRepository.Companion.removeMember(user_id, null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(entity -> {
                            // The progress dialog is closed on every response, success or failure,
                            // as well as on error and on cancel, so each outcome dismisses what
                            // the activity opened.
                            mView.finishDialog();
                            if (entity.isSuccess()) {
                                // Type 1 clears the saved robot info before going to the robot
                                // list; any other type just closes the detail screen.
                                if (type == 1) {
                                    SPEngine.getSPEngine().getRobotInfo().clear();
                                    mView.goRobotListView();
                                    mView.showToast("解绑成功");
                                } else {
                                    mView.infoViewFinish();
                                    mView.showToast("移除成功");
                                }
                            } else {
                                mView.showToast(entity.msg);
                            }
                        }, e -> mView.finishDialog());
            } else {
                mView.finishDialog();
            }
            return Unit.INSTANCE;
        });
    }
}
