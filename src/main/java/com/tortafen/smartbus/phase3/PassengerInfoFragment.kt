/*
 * Shows the bookings on one bus service for a single stop, split into passengers boarding there
 * and passengers alighting there, and lets the driver cancel one booking or every booking at the
 * stop. onViewCreated reads the arguments built by getBundle and wires the views.
 * getAllBusBookRecordList then fetches all bookings for the bus service on the IO dispatcher,
 * writes both tab counts and caches the list in bookRecordList. updateData filters that cache by
 * mode and pushes the result into passengerAdapter. Tab clicks only re-filter the cache, while
 * each successful cancellation fetches again.
 */
package com.tortafen.smartbus.phase3

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.R
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.BookRecord
import com.tortafen.smartbus.data.CancelAllStopBookbyBusPost
import com.tortafen.smartbus.data.CancelBookPhase3Post
import com.tortafen.smartbus.databinding.FragPassengerInfoBinding
import com.tortafen.smartbus.phase3.data.Phase3RemoteDataSource
import com.tortafen.smartbus.ui.AlertDialogHelper
import com.tortafen.smartbus.viewmodel.GlobalViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PassengerInfoFragment : BasePhase3Fragment<FragPassengerInfoBinding>(
    FragPassengerInfoBinding::inflate) {


    /**
     * Assigned in onViewCreated before the first getAllBusBookRecordList call, because updateData
     * dereferences it once a fetch returns.
     */
    private lateinit var passengerAdapter: PassengerAdapter

    /**
     * Lazy, so the provider is built on first use while an activity is attached; the application
     * instance is the store owner, so the same GlobalViewModel outlives this fragment and its
     * activity.
     */
    private val globalViewModel by lazy {
        ViewModelProvider(requireActivity().application as MyApplication).get(GlobalViewModel::class.java)
    }

    // 0: passengers boarding at this stop, 1: passengers alighting at this stop
    private var mode = 0

    private val TAG = javaClass.simpleName

    /**
     * -1 and an empty stopName stand for a missing argument; onViewCreated checks these sentinels.
     */
    var busServiceId = -1
    var stopName = ""
    var stopId = -1
    var isDestStop = false
    /**
     * Stays null until a fetch succeeds with a body; updateData treats null as an empty list.
     */
    private var bookRecordList: List<BookRecord>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        busServiceId = arguments?.getInt(KEY_BUS_SERVICE_ID) ?: -1
        stopName = arguments?.getString(KEY_STOP_NAME) ?: ""
        stopId = arguments?.getInt(KEY_STOP_ID) ?: -1
        isDestStop = arguments?.getBoolean(KEY_IS_DEST_STOP) ?: false

        // Leaves the screen when the bus service, stop name or stop id did not arrive in the
        // arguments.
        if(busServiceId == -1 || stopName.isEmpty() || stopId == -1){
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        binding.passengerInfoTitleName.text = "${stopName} 乘客資訊"

        binding.passengerInfoTitle.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }


        // At the destination stop the cancel-all button is hidden with INVISIBLE, so it still
        // keeps its space in the layout.
        if(isDestStop){
            binding.passengerInfoCancelAll.visibility = View.INVISIBLE
        }
        else{
            binding.passengerInfoCancelAll.visibility = View.VISIBLE
        }


        // Cancels every booking for this stop on this bus service: the dialog gets an empty phone
        // because no single passenger is involved, and the confirmed reason goes into the post
        // together with stopId and busServiceId.
        binding.passengerInfoCancelAll.setOnClickListener {
            CoroutineScope(Dispatchers.Main).launch {
                AlertDialogHelper.getCancelPassengerAlertDialog(
                    activity = requireActivity(),
                    phone = "",
                    onConfirm = { cancelMessage ->
                        val dialog = AlertDialogHelper.progressAlertDialog(requireActivity())
                        dialog.show()
                        val  cancelAllData = CancelAllStopBookbyBusPost(
                            cancelReason = cancelMessage,
                            stop = stopId,
                            busServiceId = busServiceId
                        )

                        CoroutineScope(Dispatchers.IO).launch {
                            // A null response is handled like an unsuccessful status code below;
                            // both show the failure toast.
                            val postCancelAllResponse = Phase3RemoteDataSource.postCancelAllStopBookbyBusPost(cancelAllData)

                            withContext(Dispatchers.Main){
                                // After the user has left, binding and requireActivity() throw.
                                if(!isAdded) return@withContext
                                dialog.dismiss()

                                if(postCancelAllResponse != null && postCancelAllResponse.isSuccessful()){
                                    Utility.showToast(requireActivity() , "取消預約成功")
                                    // Refetching is what refreshes the counts and the visible rows
                                    // after a cancellation.
                                    getAllBusBookRecordList()
                                }else{
                                    Utility.showToast(requireActivity() , "取消預約失敗")
                                }

                            }
                        }

                    }
                ).show()
            }
        }

        // The activity is the lifecycle owner, so this observer stays registered after this
        // fragment's view is gone; the isAdded check keeps it from touching binding then.
        globalViewModel.speedLiveEvent.observe(requireActivity()){
            if(isAdded){
                binding.passengerSpeed.text = it
            }
        }

        globalViewModel.passengerCountLiveEvent.observe(requireActivity()){
            if(isAdded){
                binding.passengerCount.text = it
            }
        }

        // The adapter passes in the clicked BookRecord; one booking is cancelled by its phone and
        // booking time, sent with type "driver" and the reason typed in the dialog.
        passengerAdapter = PassengerAdapter(requireActivity()){ bookRecord ->


            val bookTime = bookRecord.bookTime
            val bookPhone = bookRecord.bookPhone
            // Both values are needed to identify the booking on the server, so a record that lacks
            // either one only gets an error toast and no dialog.
            if(bookPhone != null && bookTime != null){
                AlertDialogHelper.getCancelPassengerAlertDialog(
                    activity = requireActivity(),
                    phone = bookPhone,
                    onConfirm = { cancelMessage ->
                        val dialog = AlertDialogHelper.progressAlertDialog(requireActivity())
                        dialog.show()

                        val  cancelBookPhase3Post = CancelBookPhase3Post(
                            bookPhone = bookPhone,
                            bookTime = bookTime,
                            type = "driver",
                            cancelReason = cancelMessage
                        )

                        CoroutineScope(Dispatchers.IO).launch {
                            // The result handling matches the cancel-all path: the dialog is
                            // dismissed only while the fragment is added, and a reload follows
                            // only on success.
                            val postCancelBookPhase3Response = Phase3RemoteDataSource.postCancelBookPhase3(cancelBookPhase3Post)

                            withContext(Dispatchers.Main){
                                // After the user has left, binding and requireActivity() throw.
                                if(!isAdded) return@withContext
                                dialog.dismiss()

                                if(postCancelBookPhase3Response != null && postCancelBookPhase3Response.isSuccessful()){
                                    Utility.showToast(requireActivity() , "取消預約成功")
                                    getAllBusBookRecordList()
                                }else{
                                    Utility.showToast(requireActivity() , "取消預約失敗")
                                }

                            }
                        }

                    }
                ).show()
            }else{
                Utility.showToast(requireActivity() , "發生錯誤: 預定手機或時間有錯誤")
            }
        }

        binding.passengerInfoRecyclerView.apply {
            layoutManager = LinearLayoutManager(requireActivity()).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            adapter = passengerAdapter
        }

        // First load. Its result also fills bookRecordList for the tab switches below.
        getAllBusBookRecordList()

        // The boarding tab starts highlighted, which matches the initial mode of 0.
        binding.passengerInfoDepTotal.setTextColor(requireActivity().getColor(R.color.colorYellow2))

        // The tab handlers swap the highlight colours and re-filter the cached list. They make no
        // network call, so counts change only after a fetch.
        binding.passengerInfoDepTotal.setOnClickListener {
            mode = 0

            binding.passengerInfoDepTotalLine.setBackgroundColor(requireActivity().getColor(R.color.colorYellow2))
            binding.passengerInfoDestTotalLine.setBackgroundColor(requireActivity().getColor(R.color.colorPhase3Bg))

            binding.passengerInfoDepTotal.setTextColor(requireActivity().getColor(R.color.colorYellow2))
            binding.passengerInfoDestTotal.setTextColor(requireActivity().getColor(R.color.colorWhite))

            updateData()
        }

        binding.passengerInfoDestTotal.setOnClickListener {
            mode = 1

            binding.passengerInfoDepTotalLine.setBackgroundColor(requireActivity().getColor(R.color.colorPhase3Bg))
            binding.passengerInfoDestTotalLine.setBackgroundColor(requireActivity().getColor(R.color.colorYellow2))

            binding.passengerInfoDepTotal.setTextColor(requireActivity().getColor(R.color.colorWhite))
            binding.passengerInfoDestTotal.setTextColor(requireActivity().getColor(R.color.colorYellow2))

            updateData()
        }


    }


    /**
     * In mode 0 rows are kept where depStopName equals stopName, otherwise where destStopName
     * does. Null names become "" and never match the non-empty stopName. Example: dep names A, B,
     * null with stopName A in mode 0 leaves one row. The filtered list is copied into a mutable
     * list for the adapter.
     */
    private fun updateData(){
        if(mode == 0){
            (bookRecordList?.filter {
                (it.depStopName ?: "") == stopName
            } ?: emptyList()).let { list ->
                passengerAdapter.updateData(list.toMutableList())
            }
        }else{
            (bookRecordList?.filter {
                (it.destStopName ?: "") == stopName
            } ?: emptyList()).let { list ->
                passengerAdapter.updateData(list.toMutableList())
            }
        }
    }

    /**
     * Loads every booking for the bus service, sending the "busserviceid" query key with the id as
     * text, behind a progress dialog. The dialog is dismissed on the Main dispatcher before the
     * result is checked.
     */
    private fun getAllBusBookRecordList(){
        val dialog = AlertDialogHelper.progressAlertDialog(requireActivity())
        dialog.show()

        CoroutineScope(Dispatchers.IO).launch {
            val passengerResponse = Phase3RemoteDataSource.getAllBusBookRecord("busserviceid" , busServiceId.toString())

            // The debug lines are written on the IO thread before switching back, for every record
            // in a non-null body, whatever the status.
            passengerResponse?.body()?.forEach {
                DebugHelper.debugLog(TAG , "depStopName: ${it.destStopName}, stopName: ${stopName}")
            }

            withContext(Dispatchers.Main){
                // After the user has left, binding and requireActivity() throw.
                if(!isAdded) return@withContext

                dialog.dismiss()

                if(passengerResponse != null && passengerResponse.isSuccessful()){


                    // A successful response with no body gets the empty-info toast, and the cached
                    // list and counts stay as they were.
                    passengerResponse.body()?.let { list ->
                        val allDepCount = list.filter {
                            // Counts are taken over the whole list, not the current tab. Example:
                            // dep names A, A, C and dest names C, A, B with stopName A give
                            // 本站上車(2人) and 本站下車(1人).
                            it.depStopName == stopName
                        }.count()

                        binding.passengerInfoDepTotal.text = "本站上車(${allDepCount}人)"

                        val allDestCount = list.filter {
                            it.destStopName == stopName
                        }.count()

                        binding.passengerInfoDestTotal.text = "本站下車(${allDestCount}人)"
                        // The list is cached before updateData so later tab clicks can filter it
                        // without fetching again.
                        bookRecordList  = list
                        updateData()


                    }?: run{
                        Utility.showToast(requireActivity() , "乘客資訊為空")
                    }

                }
                else{
                    Utility.showToast(requireActivity() , "取得乘客資訊失敗!")
                }
            }
        }
    }

    /**
     * Argument keys shared by getBundle and onViewCreated; getBundle is the way callers build the
     * arguments this fragment expects.
     */
    companion object {
        const val KEY_BUS_SERVICE_ID = "key_bus_service_id"
        const val KEY_STOP_NAME = "key_stop_name"
        const val KEY_IS_DEST_STOP = "key_is_dest_stop"
        const val KEY_STOP_ID = "key_stop_id"

        fun getBundle(busServiceId: Int, stopName: String, stopId: Int, isDestStop:Boolean): Bundle {
            return Bundle().apply {
                putInt(KEY_BUS_SERVICE_ID, busServiceId)
                putString(KEY_STOP_NAME, stopName)
                putInt(KEY_STOP_ID, stopId)
                putBoolean(KEY_IS_DEST_STOP, isDestStop)
            }
        }
    }

}
