/*
 * Requests a transfer certificate for the logged-in user through Retrofit's asynchronous enqueue
 * and exposes the response message as LiveData. The callbacks set the value directly, which relies
 * on Retrofit on Android delivering callbacks on the main thread.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.network.TcNetwork
import com.rennonor.SchoolDiary.pojo.TransferCertificate

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TcFlowViewModel() : ViewModel() {
    private var tokenLiveData = MutableLiveData<String>()
/**
 * Read once when the view model is built, so a later login change is not picked up.
 */
private val loggedInUserId = AppRennonor.getLoggedInUserId()
    fun getPopularMovies() {
        TcNetwork.retrofit.getToken(loggedInUserId)
            .enqueue(object : Callback<TransferCertificate> {
                override fun onResponse(call: Call<TransferCertificate>, response: Response<TransferCertificate>) {
                    // A missing body, as with a non-2xx response, leaves the message null.
                    tokenLiveData.value=response.body()?.message
                    Log.d("TAG",  "TCFLOWVIEWMODELMESSAGE==="+response.toString())
                }
                override fun onFailure(call: Call<TransferCertificate>, t: Throwable) {
                    Log.d("TAG", t.message.toString())
                    // Failure also yields null, so observers cannot tell it from an empty body by
                    // value alone.
                    tokenLiveData.value = null
                }
            })
    }
    fun observeTokenLiveData() :  LiveData<String> {
        return tokenLiveData
    }
}
