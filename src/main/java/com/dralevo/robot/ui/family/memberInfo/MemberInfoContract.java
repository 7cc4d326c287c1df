/*
 * Defines the calls between the member detail screen and its presenter. The presenter loads a
 * member and runs the leave, remove and transfer flows. It reports back through the view's
 * callbacks for showing data, returning to the robot list, closing the screen and closing the
 * progress dialog.
 */
package com.dralevo.robot.ui.family.memberInfo;

import com.dralevo.robot.entity.FamilyMemberEntity;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.presenter.BaseView;

import java.util.List;

public interface MemberInfoContract {
    interface View extends BaseView {

        void showMemberInfo(FamilyMemberEntity.MemberInfoBean memberInfoBean);

        void goRobotListView();

        void infoViewFinish();

        void finishDialog();
    }

    interface Present extends BasePresenter {

        void getMemberInfo(String user_id);

        /**
         * Lets the user pick a new manager from memberBeanList before the current user leaves.
         */
        void exitFamilyAndManagerToOther(String userId,List<FamilyMemberEntity.MemberListBean> memberBeanList);

        /**
         * In MemberInfoPresent, type 1 means the current user leaves, and any other value removes
         * another member.
         */
        void exitFamilyGroup(String userId,int type,boolean is_admin);
    }
}
