/*
 * Loads family group data from FamilyRepository and hands it to the view on the main thread. A
 * failed response is reported through the view's toast with the server message. A successful one
 * is stored for its baby info and then shown. FamilyGroupInfoActivity sends the stored baby info
 * to the baby-info screen, so that screen gets the latest successful load.
 */
package com.dralevo.robot.ui.family.memberInfo;

import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.entity.FamilyMemberEntity;
import com.dralevo.robot.net.repository.FamilyRepository;
import com.dralevo.robot.presenter.AbsPresenter;
import com.dralevo.robot.util.L;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class FamilyGroupInfoPresent extends AbsPresenter implements FamilyGroupInfoContract.Present {

    /**
     * Null until the first successful load; each later success overwrites it.
     */
    private FamilyMemberEntity.BabyInfoBean babyInfo;
    private FamilyGroupInfoContract.View mView;

    public FamilyGroupInfoPresent(FamilyGroupInfoContract.View view) {
        mView = view;
    }

    @Override
    public void getFamilyMember() {
        // Observed on the main thread because both the map step and the subscriber touch the view.
        // Errors are only logged and leave the screen as it was.
        FamilyRepository.Companion.getFamilyMember().observeOn(AndroidSchedulers.mainThread())
                .map(new Function<BaseEntity<FamilyMemberEntity>, FamilyMemberEntity>() {
                    @Override
                    public FamilyMemberEntity apply(BaseEntity<FamilyMemberEntity> familyMemberEntityBaseEntity) throws Exception {
                        if (familyMemberEntityBaseEntity.isSuccess()) {
                            return familyMemberEntityBaseEntity.res_data;
                        } else {
                            mView.showToast(familyMemberEntityBaseEntity.msg);
                            return null;
                        }
                    }
                })
                .subscribe(new Consumer<FamilyMemberEntity>() {
                    @Override
                    public void accept(FamilyMemberEntity familyMemberEntity) throws Exception {
                        // Stored before showFamilyMember is called, so a tap handled right after
                        // the screen is filled finds the baby info.
                        babyInfo = familyMemberEntity.baby_info;
                        mView.showFamilyMember(familyMemberEntity);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        L.d("error == " + throwable.toString());
                    }
                });
    }

    FamilyMemberEntity.BabyInfoBean getBabyInfo() {
        return babyInfo;
    }
}
