/*
 * Gathers static helpers, exposed to Java through @JvmStatic, that build a dialog, show it and
 * hand it back so the caller can dismiss it later. Most helpers just construct one of the
 * package's dialog classes and call show(). The choose-dialog overloads chain, with the shortest
 * filling in localized cancel and confirm labels. Callbacks receive an Int; showMessageDialog
 * reports YES, while the values sent by the other dialog classes depend on those classes.
 */
package com.dralevo.robot.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.dralevo.robot.R
import com.dralevo.robot.entity.CoursesEntity
import com.dralevo.robot.entity.FamilyMemberEntity
import com.dralevo.robot.util.UIUtil

class DialogFactory {
    companion object {

        /**
         * 提示对话框
         */
        @JvmStatic
        fun showMessageDialog(context: Context, title: String, msg: CharSequence, dialogCallBack: ((Int) -> Unit)?): Dialog {
            val builder = AlertDialog.Builder(context)
            // An empty title leaves the builder without one, so no title area is set.
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title)
            }
            builder.setMessage(msg)
            // The single neutral button cancels the dialog first and then reports YES; closing by
            // back press or outside touch never calls dialogCallBack.
            builder.setNeutralButton(R.string.sure) { dialog, _ ->
                dialog.cancel()
                dialogCallBack?.invoke(DialogFactory.YES)
            }
            return builder.show()
        }


        /**
         * Result codes for callbacks, with the same values as DialogInterface.BUTTON_POSITIVE and
         * BUTTON_NEGATIVE.
         */
        const val YES = -1
        const val CANCEL = -2

        @JvmStatic
        fun showChooseDialog(context: Context, title: String?, msg: String?, dialogCallBack: ((Int) -> Unit)?): Dialog {
            val cancelText = context.getString(R.string.cancel)
            val okText = context.getString(R.string.sure)
            // Takes both button labels from string resources and delegates to the six-argument
            // overload.
            return showChooseDialog(context, title, msg, cancelText, okText, dialogCallBack)
        }

        @JvmStatic
        fun showChooseDialog(context: Context, title: String?, msg: String?, cancelText: String?, okText: String?, dialogCallBack: ((Int) -> Unit)?): Dialog {

            // ChooseDialog takes msg before title, the reverse of this method's parameter order.
            var dialog = ChooseDialog(context, msg, title, cancelText, okText, dialogCallBack)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()

            return dialog
        }

        @JvmStatic
        fun showChooseDialog(context: Context, title: String?, msg: String?, cancelText: String?, okText: String?, callback: ((Int) -> Unit)?, color: Int, size: Int, gravity: Int): Dialog {
            // Unlike the overload above, this one leaves outside-touch behaviour at ChooseDialog's
            // default.
            var dialog = ChooseDialog(context, msg, title, cancelText, okText, callback);
            dialog.show()
            // The message's size, colour and gravity are applied after show(), once the dialog has
            // been displayed.
            dialog.setContentTextSize(size)
            dialog.setContentTextColor(color)
            dialog.setContentTextGravity(gravity)
            return dialog
        }

        /**
         * 进度框
         */
        @JvmStatic
        fun showProgressDialog(context: Context, msg: String): Dialog {
            val dialog = Dialog(context, R.style.translucentDialog)
            dialog.setContentView(R.layout.dialog_progress)
            dialog.findViewById<TextView>(R.id.tv_message).text = msg
            val display = UIUtil.getDisplayMetrics(context)
            // Both sides become the smaller of 40% of screen width and 40% of screen height,
            // giving a square minimum box. On a 1080x1920 screen, width 432 and height 768 both
            // become 432.
            var width = (display.widthPixels / 2.5).toInt()
            var height = (display.heightPixels / 2.5).toInt()
            if (width < height) {
                height = width
            } else {
                width = height
            }
            dialog.findViewById<View>(R.id.ll_container).minimumHeight = height
            dialog.findViewById<View>(R.id.ll_container).minimumWidth = width
            // Back press can close this dialog, so callers should not assume it stays up until
            // they dismiss it.
            dialog.setCancelable(true)
            dialog.show()
            return dialog
        }

        /**
         * 显示下拉列表
         */
        @JvmStatic
        fun <T> showListDialog(context: Context, list: List<T>, callBack: ((Int) -> Unit)?): Dialog {
            // T is passed through untouched; how items appear and which index reaches callBack
            // depend on ListDialog.
            val dialog = ListDialog(context, list, callBack)
            dialog.show()
            return dialog
        }

        @JvmStatic
        fun showBottomSelectDialog(context: Context, list: List<String>, callBack: ((Int) -> Unit)?): Dialog {
            val dialog = BottomSelectDialog(context, list, callBack)
            dialog.show()
            return dialog
        }

        @JvmStatic
        fun showTimeChooseDialog(context: Context, onCallBack: TimeChooseDialog.SureOnCallBack): Dialog {
            var dialog = TimeChooseDialog(context, onCallBack)
            dialog.show()
            // The cancel flags are set after show(), which makes this dialog closable by back
            // press and by outside touch.
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            return dialog
        }

        @JvmStatic
        fun showVoiceSelectDialog(context: Context, title: String, isShowLookAlbum: Boolean, mCoursesBean: CoursesEntity.CoursesBean, callBack: ((Int) -> Unit)?): Dialog {
            val dialog = VoiceSelectDialog(context, title, isShowLookAlbum, mCoursesBean, callBack)
            dialog.show()
            return dialog
        }

        @JvmStatic
        fun showConnectNetDialog(context: Context): Dialog {
            val dialog = ConnectNetDialog(context)
            dialog.show()
            return dialog
        }

        @JvmStatic
        fun showMemberDialog(context: Context, title: String, list: List<FamilyMemberEntity.MemberListBean>, callBack: ((Int) -> Unit)?): Dialog {
            val dialog = MemberDialog(context, title, list, callBack)
            dialog.show()
            return dialog
        }

        @JvmStatic
        fun showNetSelectDialog(context: Context, callBack: ((Int) -> Unit)?): Dialog {
            val dialog = NetSelectDialog(context, callBack)
            dialog.show()
            return dialog
        }

        @JvmStatic
        fun showVolumeDialog(context: Context, callBack: VolumeCallBack): Dialog {
            val dialog = VolumeDialog(context, callBack)
            dialog.show()
            return dialog
        }
    }
}
