/*
 * Keeps one app-wide serviceClass instance, which holds reachability state, a pin image cache, the
 * system language and access to the app version name. getInstance(context) creates it on first use
 * from the application context and runs onAppLaunch. getInstance() without a context only returns
 * an existing instance, so it gives null until the other overload or setInstance has run.
 */
package jp.co.cyvolor.evsupport_eu.models.otherClasses

import android.content.Context
import android.content.pm.PackageInfo

import jp.co.cyvolor.evsupport_eu.models.EVService
import jp.co.cyvolor.evsupport_eu.models.genericClasses.reachabilityClass
import jp.co.cyvolor.evsupport_eu.models.genericClasses.userSettingsClass
import jp.co.cyvolor.evsupport_eu.models.imageClasses.pinImageCacheClass

class serviceClass ( context: Context){
    var reachability = reachabilityClass()
    var systemLanguage: String = ""
    var images = pinImageCacheClass()
    private var mContext: Context

    fun onAppLaunch(){
        // Sets the language to the fixed value "ja" whatever the device uses, then initializes
        // user settings with the stored context.
        systemLanguage = "ja"
        userSettingsClass.initialize(mContext, false)


    }
    companion object {
        private var mInstance: serviceClass? = null
        fun setInstance( context: Context){
            // Stores the application context, so the instance does not keep a passed Activity;
            // each call replaces any existing instance and runs onAppLaunch again.
            mInstance = serviceClass(context.applicationContext)
            mInstance?.onAppLaunch()
        }



        fun getInstance(context: Context?):serviceClass?{
            if(context == null) return null
            val inst = mInstance
            if(inst != null ) return inst else{
               setInstance(context)
               return mInstance
            }

        }

        fun getInstance(): serviceClass? {
            return mInstance
        }


        fun L(key: String):String{
            val result = EVService.getInstance().mergedLang[key]

            return result
        }


    }

    init{
        mContext = context
    }

    //uses the Java class PackageInfo
    val versionName: String
        get() {
            // Queried from PackageManager on every access and never cached.
            val packageInfo: PackageInfo = mContext.packageManager.getPackageInfo(mContext.packageName, 0)
            return packageInfo.versionName
        }

}
