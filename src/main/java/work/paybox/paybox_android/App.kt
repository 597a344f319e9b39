/*
 * At startup, gives Api the private "paybox" shared preferences and initializes
 * NotificationManager with this application, both before the base onCreate runs.
 */
package work.paybox.paybox_android

import android.app.Application
import android.content.Context

import work.paybox.paybox_android.api.Api
import work.paybox.paybox_android.model.NotificationManager

class App : Application() {
    override fun onCreate() {
        val pref = getSharedPreferences("paybox", Context.MODE_PRIVATE)
        Api.setPref(pref)
        NotificationManager.init(this)
        super.onCreate()
    }
}
