package com.tortafen.smartbus.ui.cam

import android.app.Activity
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import android.view.SurfaceHolder
import io.reactivex.Observable

/**
 * Creates one MediaPlayer for a stream, draws it on the CamView's surface and emits it once
 * playback has started.
 */
object CamMediaPlayer {

    private val TAG = javaClass.simpleName

    /**
     * num is used only in log tags, to tell players apart. On success the Observable emits one
     * player and then completes.
     */
    fun init(activity: Activity,camView: CamView, streamUrl: String, num : Int) : Observable<MediaPlayer> {

        return Observable.create<MediaPlayer> { e ->

            try {



                // The spinner stays visible until the prepared listener hides it.
                camView.showLoading()

                val mediaPlayer = MediaPlayer()
                // setDataSource can throw for a bad URI or source. The catch below turns that into
                // onError.
                mediaPlayer.setDataSource(activity, Uri.parse(streamUrl))



                camView.getSurfaceView().holder.addCallback(object : SurfaceHolder.Callback {
                    override fun surfaceCreated(holder: SurfaceHolder?) {
                        Log.d(TAG,"Num: $num surfaceCreated")
                        mediaPlayer.setDisplay(holder)

                    }

                    override fun surfaceChanged(
                        holder: SurfaceHolder?,
                        format: Int,
                        width: Int,
                        height: Int
                    ) {

                    }

                    override fun surfaceDestroyed(holder: SurfaceHolder?) {
                        Log.d(TAG,"Num: $num surfaceDestroyed")
                    }

                })


                // prepareAsync returns at once. The result is reported later through the listeners
                // set below.
                mediaPlayer.prepareAsync()




                mediaPlayer.setOnPreparedListener { mp ->
//                与mediaPlayer.prepare()或mediaPlayer.prepareAsync()对应
                    // 当prepare完成后，该方法触发，在这里我们播放视频

                    camView.hideLoading()

                    Log.d(TAG,"Num: $num setOnPreparedListener")

                    // A subscriber that has gone takes no player, so it is released, not played.
                    if (e.isDisposed) {
                        mp.release()
                        return@setOnPreparedListener
                    }

                    //然后开始播放视频
                    mediaPlayer.start()

                    // The subscriber gets exactly one value, this player, followed by completion.
                    e.onNext(mp)
                    e.onComplete()



                }

//              错误监听，在MediaPlayer操作的任何一个步骤中出现错误都会调用这个
//              返回值： 当方法处理了这个错误，应当返回true；这样就不会调用OnCompletionListener
//              如果没有提供OnCompletionListener，或者这个方法返回false，都会调用OnCompletionListener。
                mediaPlayer.setOnErrorListener { mp, what, extra ->

                    // Return true if the method handled the error, false if it didnt. Returning false,
                    // or not having an OnErrorListener at all, will cause the OnCompletionListener to be called.


                    Log.d(TAG,"Num: $num OnError - Error code: $what Extra code: $extra")

                    // The subscriber gets the error while it waits for the player; a later one, after
                    // the player was emitted, is only logged.
                    e.tryOnError(RuntimeException("MediaPlayer Error"))
                    true
                }


//              消息监听，信息和警告
                mediaPlayer.setOnInfoListener { mp, what, extra ->

                    Log.d(TAG,"Num: $num OnInfo - Error code: $what Extra code: $extra")
                    // Return true if the method handled the info message, false if it didn't.
                    // Returning false, or not having an OnInfoListener at all, will cause the info message to be discarded.
                    true
                }



            } catch (exception: Exception) {
                // Subscribers see only this generic message. The original cause appears only in
                // the printed stack trace.
                e.onError(RuntimeException("MediaPlayer Error"))
                exception.printStackTrace()
            }

        }
    }

}
