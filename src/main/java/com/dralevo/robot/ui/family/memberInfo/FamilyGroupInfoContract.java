/*
 * Pairs the family group screen with its presenter: getFamilyMember loads the data and delivers it
 * through the view's showFamilyMember.
 */
package com.dralevo.robot.ui.family.memberInfo;

import com.dralevo.robot.entity.FamilyMemberEntity;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.presenter.BaseView;

public interface FamilyGroupInfoContract {
    interface View extends BaseView {
        void showFamilyMember(FamilyMemberEntity familyMemberEntity);
    }

    interface Present extends BasePresenter {
        void getFamilyMember();
    }

}
