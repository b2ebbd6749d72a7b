/*
 * Builds the app's dialogs on top of AppCompat AlertDialog. Most methods inflate a layout, create
 * a themed dialog, wire buttons that dismiss the dialog and then call the caller's callback, and
 * return the dialog unshown so the caller decides when to call show(). showListDialog and
 * showCheckoutDialog show their dialogs themselves. showCheckoutDialog reuses the full
 * getAlertDialog overload for its confirmation and then hands the ticket device to
 * SerialPortViewModel. No state survives between calls, because each call inflates its own views
 * and captures its own locals.
 */
package com.tortafen.smartbus.ui

import android.app.Activity
import android.text.InputType
import android.util.DisplayMetrics
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.R
import com.tortafen.smartbus.databinding.CustomProgressViewBinding
import com.tortafen.smartbus.databinding.ItemAlertDialogBinding
import com.tortafen.smartbus.databinding.ItemCancelPassengerAlertDialogBinding
import com.tortafen.smartbus.serialport.SerialPortViewModel
import com.tortafen.smartbus.ui.dialog.ListDialogFragment
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

object AlertDialogHelper {

    /**
     * The Builder default leaves this dialog cancelable, so back or an outside touch closes it;
     * callers that need it to stay must dismiss it themselves.
     */
    fun progressAlertDialog(activity: Activity): AlertDialog {
        val binding: CustomProgressViewBinding =
            DataBindingUtil.inflate(
                activity.layoutInflater,
                R.layout.custom_progress_view,
                null,
                false
            )
        val dialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            .setView(binding.root)
            .create()
        // The text is set after create() and still shows, because the dialog displays this same
        // binding root.
        binding.textView.text = "請稍候..."

        return dialog
    }

    /**
     * phone selects the title: "" gives the cancel-all wording and any other value is shown in the
     * single-cancel title. onConfirm runs only once a reason has been taken and the checkbox is
     * ticked.
     */
    fun getCancelPassengerAlertDialog(activity: Activity, phone: String, onConfirm: (reason: String) -> Unit): AlertDialog {
        val binding: ItemCancelPassengerAlertDialogBinding =
            DataBindingUtil.inflate(activity.layoutInflater, R.layout.item_cancel_passenger_alert_dialog, null, false)

        val dialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            .setView(binding.root)
            .setCancelable(false)
            .create()

        val title = if (phone.isEmpty()) "取消全部上/下車預約, 點選取消預約的原因*" else "單筆取消($phone) 點選取消預約的原因*"
        binding.itemCancelPassengerAlertTitle.text = title

        // These locals are captured by the listeners below, so they live with this dialog and
        // every call starts again from "" and false.
        var reason = ""
        var isCheck = false

        // reason takes an item's text when that item gains focus, so the last item focused wins;
        // later focus loss leaves reason unchanged.
        binding.itemCancelPassengerAlertItem1.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                reason = binding.itemCancelPassengerAlertItem1.text.toString()
            }
        }
        binding.itemCancelPassengerAlertItem2.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                reason = binding.itemCancelPassengerAlertItem2.text.toString()
            }
        }
        binding.itemCancelPassengerAlertItem3.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                reason = binding.itemCancelPassengerAlertItem3.text.toString()
            }
        }
        binding.itemCancelPassengerAlertItem4.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                reason = binding.itemCancelPassengerAlertItem4.text.toString()
            }
        }
        binding.itemCancelPassengerAlertItem5.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                reason = binding.itemCancelPassengerAlertItem5.text.toString()
            }
        }
        binding.itemCancelPassengerAlertItem6.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                reason = binding.itemCancelPassengerAlertItem6.text.toString()
            }
        }
        // isCheck follows the checkbox both ways, so unticking it blocks confirmation again.
        binding.itemCancelPassengerAlertCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
            isCheck = isChecked
        }

        // Because the dialog is not cancelable, this button and a successful confirm are the only
        // ways out; this one never calls onConfirm.
        binding.itemCancelPassengerAlertBack.setOnClickListener {
            dialog.dismiss()
        }
        binding.itemCancelPassengerAlertConfirm.setOnClickListener {
            // On failure the dialog stays open and only the error text changes. On success it is
            // dismissed before onConfirm, so the callback can open another dialog.
            if (reason.isNotEmpty() && isCheck) {
                dialog.dismiss()
                onConfirm(reason)
            } else {
                binding.itemCancelPassengerAlertError.text = "送出失敗！您有必填欄位未填"
            }
        }

        // The size is applied once the dialog is shown, at 95% of the display truncated to whole
        // pixels; for example, 1080x1920 becomes 1026x1824.
        dialog.setOnShowListener {
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)

            val width = displayMetrics.widthPixels
            val height = displayMetrics.heightPixels
            dialog.window?.setLayout(
                (width * 0.95).toInt(),
                (height * 0.95).toInt()
            )
        }
        return dialog
    }

    /**
     * Labels the positive button "確定" and passes an empty negative text, which hides the negative
     * button.
     */
    fun getAlertDialog(
        activity: Activity,
        title: String,
        msg: String,
        onConfirm: () -> Unit
    ): AlertDialog {
        return getAlertDialog(activity, title, msg, "確定", "")
        { onConfirm() }
    }

    fun getAlertDialog(
        activity: Activity,
        title: String,
        msg: String,
        positiveText: String,
        negativeText: String,
        onConfirm: () -> Unit
    ): AlertDialog {
        val binding: ItemAlertDialogBinding =
            DataBindingUtil.inflate(activity.layoutInflater, R.layout.item_alert_dialog, null, false)

        val dialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            .setView(binding.root)
            .setCancelable(false)
            .create()

        // GONE also removes the title's space, so an empty title leaves only the message.
        binding.alertDialogTitle.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        binding.alertDialogTitle.text = title
        binding.alertDialogMessage.text = msg

        binding.alertDialogPositiveBtn.text = positiveText
        binding.alertDialogPositiveBtn.setOnClickListener {
            dialog.dismiss()
            onConfirm()
        }
        // The negative button only dismisses and is shown only for a non-empty label.
        binding.alertDialogNegativeBtn.visibility = if (negativeText.isNotEmpty()) View.VISIBLE else View.GONE
        binding.alertDialogNegativeBtn.text = negativeText
        binding.alertDialogNegativeBtn.setOnClickListener {
            dialog.dismiss()
        }

        return dialog
    }

    /**
     * The list is shown as a ListDialogFragment under the tag "showListDialog" and nothing is
     * returned, so the caller cannot hold or dismiss it directly.
     */
    fun showListDialog(
        activity: AppCompatActivity,
        data: ArrayList<String>,
        itemClick: (position: Int) -> Unit
    ) {
        val dialogFragment = ListDialogFragment(data, itemClick)
        dialogFragment.show(activity.supportFragmentManager, "showListDialog")

    }

    /**
     * No theme is given and there are no buttons, and the dialog cannot be cancelled, so the
     * caller must dismiss it itself.
     */
    fun getWaitingAlertDialog(activity: Activity, title: String): AlertDialog {
        val dialog = AlertDialog.Builder(activity)
            .setMessage(title)
            .setCancelable(false)
            .create()
        return dialog
    }

    fun getListAlertDialog(
        activity: AppCompatActivity,
        title: String,
        list: List<String>,
        onSelected: (position: Int) -> Unit
    ): AlertDialog {
        // which is the clicked index in list's order. An AlertDialog list item click also
        // dismisses the dialog.
        val dialog = AlertDialog.Builder(activity, R.style.ListAlertDialog)
            .setTitle(title)
            .setItems(list.toTypedArray()) { dialog, which ->
                onSelected(which)
            }
            .create()
        return dialog
    }

    fun getConfirmAlertDialog(
        activity: AppCompatActivity,
        title: String,
        onConfirm: () -> Unit
    ): AlertDialog {
        // This dialog stays cancelable, so closing it with back skips onConfirm.
        val dialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme2)
            .setTitle(title)
            .setPositiveButton("確定") { dialog, which ->
                dialog.dismiss()
                onConfirm()
            }.create()
        return dialog
    }

    fun getMissionAlertDialog(
        activity: Activity,
        title: String,
        content: String,
        onConfirm: (alertDialog: AlertDialog) -> Unit
    ): AlertDialog {
        // The button does not dismiss this non-cancelable dialog; onConfirm receives the dialog
        // and must close it.
        val v = activity.layoutInflater.inflate(R.layout.item_mission_alert, null)
        val dialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            .setView(v)
            .setCancelable(false)
            .create()

        v.findViewById<TextView>(R.id.item_mission_alert_title).text = title
        v.findViewById<TextView>(R.id.item_mission_alert_content).text = content
        v.findViewById<TextView>(R.id.item_mission_alert_btn).setOnClickListener {
            onConfirm(dialog)
        }
        return dialog
    }

    fun getEditNumberAlertDialog(
        activity: Activity,
        title: String,
        onConfirm: (editResult: String) -> Unit
    ): AlertDialog {
        // Confirm passes the raw text, which may be "", then clears the field so a reused dialog
        // reopens empty.
        val v = activity.layoutInflater.inflate(R.layout.item_edit_alert, null)
        val dialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            .setView(v)
            .create()

        // The keyboard is limited to digits, but the result still reaches onConfirm as a String.
        v.findViewById<AppCompatEditText>(R.id.item_edit_alert_et).inputType =
            InputType.TYPE_CLASS_NUMBER
        v.findViewById<TextView>(R.id.item_edit_alert_title).text = title
        v.findViewById<TextView>(R.id.item_edit_alert_confirm).setOnClickListener {
            onConfirm(v.findViewById<AppCompatEditText>(R.id.item_edit_alert_et).text.toString())
            v.findViewById<AppCompatEditText>(R.id.item_edit_alert_et).setText("")
            dialog.dismiss()
        }
        return dialog
    }

    /**
     * Works the same as getEditNumberAlertDialog but keeps the layout's own input type.
     */
    fun getEditAlertDialog(
        activity: Activity,
        title: String,
        onConfirm: (editResult: String) -> Unit
    ): AlertDialog {
        val v = activity.layoutInflater.inflate(R.layout.item_edit_alert, null)
        val dialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            .setView(v)
            .create()
        v.findViewById<TextView>(R.id.item_edit_alert_title).text = title
        v.findViewById<TextView>(R.id.item_edit_alert_confirm).setOnClickListener {
            onConfirm(v.findViewById<AppCompatEditText>(R.id.item_edit_alert_et).text.toString())
            v.findViewById<AppCompatEditText>(R.id.item_edit_alert_et).setText("")
            dialog.dismiss()
        }
        return dialog
    }


    fun getSpinnerAlertDialog(
        activity: Activity,
        title: String,
        itemList: ArrayList<String>,
        onConfirm: (selectedItem: String) -> Unit
    ): AlertDialog {
        val v = activity.layoutInflater.inflate(R.layout.item_spinner_alert, null)
        val dialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            .setView(v)
            .create()


        // item_spinner is used both for the closed spinner and for each drop-down row.
        val adapter = ArrayAdapter<String>(activity, R.layout.item_spinner, itemList)
        adapter.setDropDownViewResource(R.layout.item_spinner)
        v.findViewById<AppCompatSpinner>(R.id.item_spinner_alert_spinner).adapter = adapter

        v.findViewById<TextView>(R.id.item_spinner_alert_title).text = title
        v.findViewById<TextView>(R.id.item_spinner_alert_confirm).setOnClickListener {
            // With an empty itemList, selectedItem is null and onConfirm receives the string
            // "null".
            val selectedItem = v.findViewById<AppCompatSpinner>(R.id.item_spinner_alert_spinner).selectedItem
            onConfirm(selectedItem.toString())
            dialog.dismiss()
        }
        v.findViewById<TextView>(R.id.item_spinner_alert_cancel).setOnClickListener {
            dialog.dismiss()
        }
        return dialog
    }

    /**
     * 收班: once confirmed, the ticket machine gets the offline sequence (9, 21, 21); when it is
     * sent, bOfflineLiveData tells MainActivity to close. Without a ticket device nothing is sent.
     */
    fun showCheckoutDialog(activity: AppCompatActivity) {
        // The view model comes from the application-scoped provider, so this is the same instance
        // every holder of MyApplication gets, not one tied to this activity.
        val serialPortViewModel = ViewModelProvider(activity.application as MyApplication).get(SerialPortViewModel::class.java)
        getAlertDialog(activity, "收班", "確定要收班嗎？", "確定", "取消") {
            // With no ticket device present, the lambda returns quietly; getAlertDialog has
            // already dismissed the dialog.
            val usbSerialDevice = serialPortViewModel.mTicketUsbSerialDeviceLiveData.value ?: return@getAlertDialog
            // Values and errors are ignored, so only normal completion triggers the follow-up.
            serialPortViewModel.executeOfflineTask(usbSerialDevice, object : Observer<Boolean> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Boolean) {
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                    // postValue can be called from any thread, so completion may arrive off the
                    // main thread.
                    serialPortViewModel.bOfflineLiveData.postValue(true)
                }
            })
        }.show()
    }

}
