/*
 * Lets the user edit their profile (nickname, gender, birthday and avatar), starting from the
 * values cached in SPEngine.userInfo. Edits land in the fields name, gender, birthday and
 * imageUrlList, and updateSaveButton checks them against the cached profile through isUpdate to
 * enable or disable the save button. Saving first uploads a newly chosen avatar through
 * requestUploadImage, then sends every field through UserRepository's updateUserInformation. On
 * success the screen refreshes the application's user info and closes. Leaving while the save
 * button is enabled asks whether to save or discard.
 */
package com.dralevo.robot.ui.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.dralevo.robot.BaseActivity
import com.dralevo.robot.MyApplication
import com.dralevo.robot.R
import com.dralevo.robot.dialog.DialogFactory
import com.dralevo.robot.net.requestUploadImage
import com.dralevo.robot.net.repository.UserRepository
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.observeOnUI
import com.dralevo.robot.util.GlideUtil
import com.dralevo.robot.util.KeyBoardUtil
import com.dralevo.robot.util.SPEngine
import com.dralevo.robot.util.UIUtil
import com.dralevo.robot.util.getAppCacheDir
import com.dralevo.robot.util.getUriForFile
import com.dralevo.robot.util.L
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_personal_information.*
import me.nereo.multi_image_selector.MultiImageSelector
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

class PersonalInformationActivity : BaseActivity(), View.OnClickListener {
    override fun addPresenter(): BasePresenter? {
        return null
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_personal_information
    }

    override fun initData() {
        // An empty nickname falls back to showing the phone number in the editable name field.
        if (SPEngine.userInfo.nickName.isEmpty()) {
            tv_name.setText(SPEngine.userInfo.phone)
        } else {
            tv_name.setText(SPEngine.userInfo.nickName)
        }
        // Puts the cursor after the prefilled text so typing appends to it.
        tv_name.setSelection(tv_name.text.length)
        // A gender of 0 counts as unset, so only the hint is shown.
        if (SPEngine.userInfo.gender != 0) {
            tv_sex.text = UIUtil.getGender(SPEngine.userInfo.gender)
        } else {
            tv_sex.hint = "请选择"
        }
        if (SPEngine.userInfo.birthday.isEmpty()) {
            tv_birthday.hint = "请选择"
        } else {
            tv_birthday.text = SPEngine.userInfo.birthday
        }
        if (SPEngine.userInfo.avatarAddress.isNotEmpty()) {
            GlideUtil.loadRounded(this@PersonalInformationActivity, SPEngine.userInfo.avatarAddress, tv_head)
        }
    }

    override fun initView() {
    }

    override fun bindEvent() {
        ctl_sex.setOnClickListener(this)
        ctl_birthday.setOnClickListener(this)
        tv_head.setOnClickListener(this)
        tv_but.setOnClickListener(this)
        // Each keystroke in the name field re-evaluates whether the save button should be enabled.
        tv_name.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSaveButton()
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

        })
    }

    /**
     * Name and birthday are read back from the views here, while gender is already updated by the
     * selection dialog before this runs.
     */
    private fun updateSaveButton() {
        name = tv_name.text.toString()
        birthday = tv_birthday.text.toString()
        tv_but.isEnabled=isUpdate
    }

    val FILE_IMAGE_NAME = "avatarUrl.jpg"
    private var name: String? = null
    private var birthday: String? = null
    /**
     * Starts as the cached gender, so an untouched gender never counts as a change.
     */
    private var gender: Int? = SPEngine.userInfo.gender
    /**
     * A changed name alone enables saving; otherwise any differing gender or birthday, or a
     * pending avatar, does. Example: cached nickname "Tom", name "Tom", same gender and birthday
     * and an empty imageUrlList gives false.
     */
    private val isUpdate: Boolean
        get() = if (name == SPEngine.userInfo.nickName) {
            gender != SPEngine.userInfo.gender || birthday != SPEngine.userInfo.birthday || !imageUrlList.isEmpty()
        } else {
            true
        }
    /**
     * Target file for a camera capture, set before the camera starts and read back when its result
     * arrives.
     */
    var mHeadFile: File? = null

    /**
     * These request codes let onActivityResult tell a gallery pick from a camera capture.
     */
    val REQUEST_CODE_CHOOSE = 10000
    val REQUEST_CODE_CAPTURE = 10001
    var imageUrlList: ArrayList<String> = ArrayList()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or capture leaves the previous selection and button state untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE) {
                if (null != data) {
                    // A gallery pick or a capture replaces any earlier choice: only one image is
                    // uploaded.
                    imageUrlList.clear()
                    // 图片选择结果回调
                    val mSelectPath = data.getStringArrayListExtra("select_result")
                    imageUrlList.addAll(mSelectPath)
                }
            } else if (requestCode == REQUEST_CODE_CAPTURE) {
                if (mHeadFile != null) {
                    imageUrlList.clear()
                    imageUrlList.add(mHeadFile!!.absolutePath)
                }
            }
            // Previews the chosen image in the avatar view before it is uploaded.
            if (!imageUrlList.isEmpty()){
                GlideUtil.loadRounded(this@PersonalInformationActivity, imageUrlList[0], tv_head)
            }
            updateSaveButton()
        }
    }

    /**
     * Collects URLs returned by the upload; saving proceeds once it holds as many entries as
     * imageUrlList.
     */
    private var uploadedUrlList:ArrayList<String> = ArrayList()

    /**
     * Uploads the pending avatar first when there is one, then sends the profile update; without
     * one it sends the update directly.
     */
    private fun updateInformationLoad() {
        if (!imageUrlList.isEmpty()){
            val mHeadFile = File(imageUrlList[0])
            showProgressDialog("请稍候",false)
            requestUploadImage(mHeadFile).subscribe(Consumer {
                val (_, imageUrl) = it
                if(!TextUtils.isEmpty(imageUrl)){
                    uploadedUrlList.add(imageUrl!!)
                }
                // With one pending image, the first upload that returns a non-empty URL makes both
                // sizes 1 and triggers the profile update with that URL. An empty URL leaves the
                // count short, so no update is sent.
                if (uploadedUrlList.size>0 && uploadedUrlList.size ==imageUrlList.size){
                    uploadedUrlList.clear()
                    updateInformation(imageUrl)
                }
            }, Consumer {
                // On upload failure the collected URLs are reset and the progress dialog closes,
                // leaving the edits in place for another try.
                uploadedUrlList.clear()
                dismissProgressDialog()
            })
        }else{
            // An empty image URL is sent when the avatar was not changed.
            updateInformation("")
        }
    }
    private fun updateInformation(imageUrl:String?) {
        // Unset gender 0 is sent as an empty string; otherwise the number is sent as text, e.g. 2
        // becomes "2".
        val genderText = if(gender==null||gender !=0) gender.toString() else ""
        observeOnUI(UserRepository.getInstance().updateUserInformation(imageUrl, birthday, genderText, name)).subscribe(Consumer {
            dismissProgressDialog()
            if (it.isSuccess) {
                // Clearing the pending avatar and hiding the button stops isUpdate and the exit
                // prompts from treating the saved edits as unsaved.
                imageUrlList.clear()
                tv_but.visibility = View.GONE
                // Asks the application to reload the user info so other screens see the new
                // profile.
                MyApplication.instance.getUserInfo()
                showToast("修改成功")
                finish()
            }else{
                showToast("修改失败")
            }
        }, Consumer {
            dismissProgressDialog()
            showToast("修改失败")
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ctl_sex -> {
                // Labels come from the select_sex array. Position 0 stores gender 1 and position 1
                // stores gender 2, and any other position leaves gender unchanged.
                val genderList = resources.getStringArray(R.array.select_sex).toList()
                DialogFactory.showBottomSelectDialog(this@PersonalInformationActivity, genderList) { position: Int ->
                    when (position) {
                        0 -> {
                            gender = 1
                            tv_sex.text = "男"
                        }
                        1 -> {
                            gender = 2
                            tv_sex.text = "女"
                        }
                        else -> {

                        }
                    }
                    updateSaveButton()
                }
            }
            R.id.ctl_birthday -> {
                val endDate = Calendar.getInstance()
                val startDate = Calendar.getInstance()
                val calendar = Calendar.getInstance()//用来装日期
                // The earliest selectable date is 1 January 1970 (months are zero-based), and the
                // latest is now.
                startDate.set(1970, 0,1)

                // The picked date is shown as yyyy-MM-dd, e.g. 5 March 1990 becomes "1990-03-05".
                // Because calendar starts at now, the picker opens on today.
                TimePickerBuilder(this, OnTimeSelectListener { date, v ->//选中事件回调
                    calendar.time = date
                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    val theDate = sdf.format(date)
                    tv_birthday.text = theDate
                    updateSaveButton()
                }).setSubmitColor(Color.parseColor("#FF8E7A"))
                        .setCancelColor(Color.parseColor("#FF8E7A"))
                        .setContentTextSize(16)
                        .setSubCalSize(14)
                        .setTitleBgColor(Color.parseColor("#FFFFFF"))
                        .setDividerColor(Color.parseColor("#EFF1F2"))
                        .setLineSpacingMultiplier(2.0f)
                        .setDate(calendar)
                        .setRangDate(startDate, endDate)
                        .build().show()
            }
            // Offers a camera capture or a gallery pick for the avatar, hiding the keyboard before
            // the bottom dialog opens.
            R.id.tv_head -> {
                val items: MutableList<String> = ArrayList()
                items.add("拍照")
                items.add("相册上传")
                KeyBoardUtil.hideSoftKeypad(tv_name)
                DialogFactory.showBottomSelectDialog(this@PersonalInformationActivity, items) { position: Int ->
                    when (position) {
                        0 -> {

                            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            // Each capture writes to the same file name in the app cache,
                            // replacing the previous capture.
                            mHeadFile = File(getAppCacheDir(), FILE_IMAGE_NAME)
                            // Intent采用隐式，设置Action为MediaStore.ACTION_IMAGE_CAPTURE
                            val uri: Uri = getUriForFile(this@PersonalInformationActivity, mHeadFile!!)
                            // The capture is handed a content URI with grant flags so the camera
                            // app may write the image into the app's file.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                            L.d(TAG," 存储路径；  ${Uri.fromFile(mHeadFile)}")
                            startActivityForResult(intent, REQUEST_CODE_CAPTURE)
                        }
                        1 -> {
                            // The gallery pick needs CAMERA and READ_EXTERNAL_STORAGE; if they are
                            // denied, nothing happens.
                            AndPermission.with(this@PersonalInformationActivity)
                                    .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .onGranted(object : Action {
                                        override fun onAction(permissions: List<String>?) {
                                            val selector = MultiImageSelector.create(this@PersonalInformationActivity)
                                            selector.showCamera(false)
                                            // Limits the selection to one image and preselects the
                                            // current pending choice when there is one.
                                            selector.count(1)
                                            selector.multi()
                                            if (imageUrlList.size > 0) {
                                                selector.origin(imageUrlList)
                                            }
                                            selector.start(this@PersonalInformationActivity, REQUEST_CODE_CHOOSE)
                                        }

                                    }).onDenied(object : Action {
                                        override fun onAction(permissions: List<String>?) {
                                        }

                                    }).start()

                        }
                    }
                }

            }
            R.id.tv_but -> {
                updateInformationLoad()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While edits are unsaved, the back key only shows the save-or-discard prompt. Super is
        // not called for it, so the framework does not begin its default back handling for this
        // key.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            //这里重写返回键
            if (tv_but.isEnabled) {
                DialogFactory.showChooseDialog(this@PersonalInformationActivity, null, "是否保存修改",
                        "放弃", "保存") { which: Int ->
                    if (which == -1) {
                        updateInformationLoad()
                    } else {
                        finish()
                    }
                }
                false
            } else {
                // Without edits the key closes the screen as usual.
                super.onKeyDown(keyCode, event)
            }
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Applies the same save-or-discard prompt to back presses that reach this method; discarding
     * falls through to the default back behaviour.
     */
    override fun onBackPressed() {
        if (tv_but.isEnabled) {
            DialogFactory.showChooseDialog(this@PersonalInformationActivity, null, "是否保存修改",
                    "放弃", "保存") { which: Int ->
                if (which == -1) {
                    updateInformationLoad()
                } else {
                    super.onBackPressed()
                }
            }
        } else {
            super.onBackPressed()
        }
    }

}
