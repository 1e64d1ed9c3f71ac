/*
 * Determines where an app's traffic came from and exposes the answer as LiveData. The Builder
 * collects Query entries with optional callbacks. build constructs an AppPipe, whose init either
 * replays a result saved in SharedPreferences or starts a network check for each KeyAppCheck and
 * PFIOnlineCheck. A null network answer falls back to an offline check of whether a package is
 * installed, which yields either pfi or organic. Each check that produces a response saves it and
 * clears the first-launch flag, so later instances only replay the stored result.
 */
package com.sdk.checkertraffick

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.sdk.checkertraffick.model.Query
import com.sdk.checkertraffick.model.SourceResponse
import com.sdk.checkertraffick.network.APIBase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AppPipe private constructor(context: Context, lifecycleOwner: LifecycleOwner, checkQuery: ArrayList<Query>) {

    class Builder(val context: Context, val lifecycleOwner: LifecycleOwner){
        /**
         * Order of additions matters: init starts checks in list order, and the fallback uses the
         * first PFIOfflineCheck in the list.
         */
        internal val checkQuery: ArrayList<Query> = arrayListOf()


        fun onlinePFICheck(idfa: String, function: ((SourceResponse?)-> Unit)? = null): Builder {
            checkQuery.add(Query.PFIOnlineCheck(context, idfa, function))
            return this
        }

        fun offlinePFICheck(function: ((SourceResponse?)-> Unit)? = null): Builder {
            checkQuery.add(Query.PFIOfflineCheck(context, function))
            return this
        }

        fun keyAppCheck(idfa: String,function: ((SourceResponse?)-> Unit)? = null): Builder {
            checkQuery.add(Query.KeyAppCheck(context, idfa, function))
            return this
        }

        /**
         * On a repeat launch the returned LiveData already holds a value, because init sets it
         * synchronously from the stored result.
         */
        fun build(): LiveData<SourceResponse> = AppPipe(this).result

    }

    var checkQuery: ArrayList<Query> = checkQuery
    private val TAG = "AppPipe"

    private val _result = MutableLiveData<SourceResponse>()
    val result: LiveData<SourceResponse> = _result


    private constructor(builder: Builder) : this(builder.context, builder.lifecycleOwner, builder.checkQuery)

    init {
        // After the first launch the stored result is reused instead of checking again
        if (!isFirstLaunch(context)){
            checkOldResult(context).let {
                Log.e(TAG, it.toString())
                _result.value = it
            }
        } else {
            // PFIOfflineCheck entries start nothing here; they run only as a fallback. If both
            // KeyAppCheck and PFIOnlineCheck are queued, both requests run at once, and each
            // answer overwrites result, so the last one to arrive wins.
            checkQuery.forEach { query ->
                when(query) {
                    is Query.KeyAppCheck -> observeKeyApp(query, lifecycleOwner)
                    is Query.PFIOnlineCheck -> observePfiOnline(query, lifecycleOwner)
                }
            }
        }
    }

    private fun observeKeyApp(query: Query.KeyAppCheck, lifecycleOwner: LifecycleOwner) {
        checkKeyApp(query.context, query.idfa)
                .observe(lifecycleOwner, object : Observer<SourceResponse> {
                    override fun onChanged(response: SourceResponse?) {
                        query.callback?.invoke(response)
                        // On failure, the first queued PFIOfflineCheck's callback receives the
                        // offline result. Without one, this query's own callback runs a second
                        // time, now with the offline result.
                        if (response == null) {
                            (checkQuery.firstOrNull { it is Query.PFIOfflineCheck } ?: query)
                                    .let { nextQuery -> observePfiOffline(nextQuery, lifecycleOwner) }
                        } else _result.value = response
                    }
                })
    }

    private fun observePfiOnline(query: Query.PFIOnlineCheck, lifecycleOwner: LifecycleOwner) {
        checkPFIOnline(query.context, query.idfa)
                .observe(lifecycleOwner, object : Observer<SourceResponse> {
                    override fun onChanged(response: SourceResponse?) {
                        query.callback?.invoke(response)
                        if (response == null){
                            (checkQuery.firstOrNull { it is Query.PFIOfflineCheck } ?: query)
                                    .let { nextQuery ->
                                        observePfiOffline(nextQuery, lifecycleOwner) }
                        }
                        else _result.value = response
                    }
                })
    }

    /**
     * Unlike the online paths, this always writes result, because checkPFIOffline never emits
     * null.
     */
    private fun observePfiOffline(query: Query, lifecycleOwner: LifecycleOwner) {
        checkPFIOffline(query.context).observe(lifecycleOwner, object : Observer<SourceResponse> {
            override fun onChanged(response: SourceResponse?) {
                query.callback?.invoke(response)
                _result.value = response
            }
        })
    }

    private fun checkKeyApp(context: Context, idfa: String): LiveData<SourceResponse> {
        val data = MutableLiveData<SourceResponse>()
        // Errors become a null value, which the observers treat as the signal to fall back. The
        // success path saves to preferences before emitting.
        APIBase.keyAppApi.getSource(context.packageName, idfa, KEY_APP_API_KEY)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                    saveResult(context, response)
                    data.value = response
                },
                { error ->
                    error.printStackTrace()
                    data.value = null
                })
        return data
    }

    private fun checkPFIOnline(context: Context, idfa: String): LiveData<SourceResponse> {
        val data = MutableLiveData<SourceResponse>()
        APIBase.pfiApi.getSource(context.packageName, idfa)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                            saveResult(context, response)
                            data.value = response
                        },
                        { error ->
                            error.printStackTrace()
                            data.value = null
                        })

        return data
    }

    /**
     * Detects whether packageName is installed by asking PackageManager for its info;
     * NameNotFoundException means it is not installed and falls through to organic. The value is
     * set synchronously before any observer attaches, and LiveData delivers it once observe is
     * called.
     */
    private fun checkPFIOffline(context: Context, packageName: String = PFI_PACKAGE_NAME): LiveData<SourceResponse> {
        val data = MutableLiveData<SourceResponse>()
        val packageManager: PackageManager = context.packageManager

        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            SourceResponse.pfi().let { response ->
            saveResult(context, response)
            data.value = response
        }
            // Returning here keeps the organic branch below from overwriting the pfi result.
            return data
        } catch (e: PackageManager.NameNotFoundException){
            Log.e(TAG, "app not installed: ${e.printStackTrace()}")
        }
        SourceResponse.organic().let { result ->
        saveResult(context, result)
        data.value = result }
        return data
    }

    /**
     * Defaults to true when the key is absent, so a fresh install runs the checks; saveResult sets
     * it to false.
     */
    private fun isFirstLaunch(context: Context): Boolean =
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .getBoolean("isFirst", true)


    /**
     * Both keys go into one editor commit, so the flag and the stored response change together;
     * apply writes them to disk asynchronously.
     */
    private fun saveResult(context: Context, response: SourceResponse) {
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .edit().apply {
            putBoolean("isFirst", false)
            putString("oldResult", Gson().toJson(response))
            apply()
        }
    }


    /**
     * Turns the JSON string written by saveResult back into a SourceResponse with Gson.
     */
    private fun checkOldResult(context: Context): SourceResponse {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .let { preference ->
                Gson().fromJson(preference.getString("oldResult", null), SourceResponse::class.java)
            }
    }


}
