/*
 * Runs the signed-in main screen: a navigation drawer whose items swap fragments into the content
 * area, and a drawer header that shows the cached profile and a notification badge. onCreate wires
 * up the drawer, the logout confirmation, the back-stack indicator, the notification channel and
 * the topic subscription. It then shows the OTP screen if the user is signed in, or hands off to
 * LoginActivity. onResume refreshes the profile and the badge through Api on background threads,
 * posting view updates back with runOnUiThread. Every screen switch goes through changeContent,
 * which tracks currentContent so the same screen is not reloaded.
 */
package work.paybox.paybox_android

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.FragmentManager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.crashlytics.android.Crashlytics
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

import io.fabric.sdk.android.Fabric

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity

import work.paybox.paybox_android.api.Api
import work.paybox.paybox_android.model.PermissionManager
import work.paybox.paybox_android.model.Profile

class MainActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Holds the menu or header view id that changeContent last showed; -1 matches no id, so the
     * first call always goes ahead.
     */
    private var currentContent: Int = -1

    fun changeContent(content: Int) {
        // Choosing the screen already shown returns early, so its fragment is not recreated and
        // its state is not lost; tapping Items twice replaces the content only once.
        if (content == currentContent)
            return

        // Maps an id to a title string and a new fragment instance. The three header views
        // (fullName, photo, name) all open the profile screen. An unknown id returns here, before
        // currentContent changes, so the current screen stays.
        val contents = when (content) {
            R.id.action_dashboard -> R.string.title_dashboard to Dashboard_Main()
            R.id.action_items -> R.string.title_items to ItemsFragment()
            R.id.action_cash_up -> R.string.title_cashcount_select_vending to CashUpVendingFragment()
            R.id.action_otp -> R.string.title_otp to OTPFragment()
            R.id.action_report -> R.string.title_report to SaleReportFragment()
            R.id.action_notification -> R.string.title_notification to NotificationFragment()
            R.id.action_config -> R.string.title_config to ConfigFragmennt()
            R.id.fullName -> R.string.title_profile to ProfileFragment()
            R.id.photo -> R.string.title_profile to ProfileFragment()
            R.id.name -> R.string.title_profile to ProfileFragment()
            else -> return
        }

        val title = contents.first
        val fragment = contents.second

        // Recorded only after the id is known to map to a screen.
        currentContent = content

        supportActionBar?.setTitle(title)
        navView.setCheckedItem(content)
        // The replace is not added to the back stack, so switching screens from the drawer does
        // not build a back history.
        supportFragmentManager.beginTransaction().replace(R.id.content, fragment).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.app_name)

        navView.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // Logout is recognised by comparing the item's title to the logout string rather
                // than by its id.
                if (item.getTitle() == getString(R.string.title_logout)) {
                    val builder = AlertDialog.Builder(this@MainActivity)
                    builder.setTitle("Confirmation")
                    builder.setMessage("Would you like to sign out?")
                    // The dialog cannot be dismissed by tapping outside, so the user must pick OK
                    // or Cancel.
                    builder.setCancelable(false)
                    builder.setPositiveButton("OK", object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            // Signs out and clears permissions before login starts; NEW_TASK with
                            // CLEAR_TASK removes the current task, so pressing back from login
                            // cannot return to this screen.
                            Api.signOut()
                            PermissionManager.clear()
                            drawerLayout.closeDrawer(Gravity.START)
                            val intent = Intent(this@MainActivity, LoginActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(intent)
                            finish()
                        }
                    })

                    builder.setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                        }
                    })
                    builder.show()
                } else {
                    drawerLayout.closeDrawer(Gravity.START)
                    changeContent(item.itemId)
                }
                // Returning true marks the item as handled for every item, logout included.
                return true
            }
        })

        // Notification channels exist only from API 26 (O); on older versions this block is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val id = "Paybox"
            val name = "Paybox"
            val description = "Paybox mobile"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(id, name, importance)
            channel.description = description
            val notificationManager = getSystemService(
                    Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
        // Subscribes to the "general" topic on every onCreate and reports the outcome in the log
        // and in a toast.
        FirebaseMessaging.getInstance().subscribeToTopic("general")
                .addOnCompleteListener(object : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        var msg = "Success"
                        if (!task.isSuccessful()) {
                            msg = "Failed"
                        }
                        Log.d("Notification", msg)
                        Toast.makeText(baseContext, msg, Toast.LENGTH_SHORT).show()
                    }
                })

        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawerLayout.addDrawerListener(toggle)
        // This runs when the toggle shows an up arrow instead of the drawer icon, meaning the back
        // stack is not empty; tapping the arrow pops one fragment.
        toggle.setToolbarNavigationClickListener (object: View.OnClickListener{
            override fun onClick(v: View?) {
                supportFragmentManager.popBackStack()
            }
        })
        toggle.syncState()

        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            // The badge count is fetched again each time the drawer opens.
            override fun onDrawerOpened(drawerView: View) {
                getNotificationCount()
            }

            override fun onDrawerClosed(drawerView: View) {
            }
        })


        supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                // With any entries on the back stack, the drawer icon is swapped for an up arrow;
                // syncState redraws the toggle to match.
                toggle.setDrawerIndicatorEnabled(supportFragmentManager.backStackEntryCount == 0);
                supportActionBar?.setDisplayHomeAsUpEnabled(supportFragmentManager.backStackEntryCount > 0);
                toggle.syncState();
            }
        })
        // This is the app's own model class, written with its full name because
        // android.app.NotificationManager is imported under the same simple name.
        work.paybox.paybox_android.model.NotificationManager.reset();
        // A signed-in user lands on the OTP screen. Otherwise login opens and this activity
        // finishes, so back does not return here.
        if (Api.isSignIn())
            changeContent(R.id.action_otp)
        else {
            startActivity<LoginActivity>()
            finish()
        }
    }

    override fun onBackPressed() {
        // Back closes an open drawer first and goes no further.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START)
            return
        }
        super.onBackPressed()
    }

    // Forward results to the hosted fragments
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results go to every attached fragment, whichever one started the request, so each
        // fragment must check requestCode itself.
        val fragments = supportFragmentManager.fragments
        for (fragment in fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume, so the header and badge update after returning from other
        // screens.
        getProfile()
        getNotificationCount()
    }

    fun drawNavView() {
        val headerView = navView.getHeaderView(0)
        // Runs only when a profile is cached. The name view shows the email, and the header views
        // send clicks to onClick.
        Api.currentProfile?.let { profile ->
            headerView.findViewById<TextView>(R.id.name).setText(profile.email)
            headerView.findViewById<TextView>(R.id.name).setOnClickListener(this)
            headerView.findViewById<TextView>(R.id.fullName).setText(profile.fullName)
            headerView.findViewById<TextView>(R.id.fullName).setOnClickListener(this)
            headerView.findViewById<ImageView>(R.id.photo).setOnClickListener(this)
            try {
                // A non-empty picture URL is loaded circle-cropped and the method returns,
                // skipping the default icon below. If the load throws, control falls through to
                // the default icon.
                if (profile.pictureUrl.length > 0) {
                    Glide.with(this).load(profile.pictureUrl).apply(RequestOptions.circleCropTransform()).into(headerView.findViewById<ImageView>(R.id.photo))
                    return
                }
            } catch (ex: Exception) {

            }
        }
        // Reached when there is no profile, no picture URL, or the image load threw.
        headerView.findViewById<ImageView>(R.id.photo).setImageResource(R.drawable.ic_profile_24dp)
    }

    fun getProfile() {
        // The network call runs off the main thread; both outcomes post their view work back with
        // runOnUiThread.
        doAsync {
            val result = Api.profile()
            result.success(fun(value: Profile) {
                runOnUiThread {
                    drawNavView()
                }
            })
            // Any FuelError from the profile call, a network error included, sends the user to
            // login and finishes this activity.
            result.failure(fun(value: FuelError) {
                runOnUiThread {
                    startActivity<LoginActivity>()
                    finish()
                }
            })
        }
    }

    fun getNotificationCount() {
        doAsync {
            // The badge lives in the notification menu item's action view: vTag is the container
            // and vNumPen shows the number.
            val countView = navView.menu.findItem(R.id.action_notification).getActionView()
            val vTag = countView.findViewById(R.id.vTag) as RelativeLayout
            val vPn = countView.findViewById(R.id.vNumPen) as TextView
            val count = Api.notificationCount()
            when (count) {
                is Result.Success -> {
                    runOnUiThread {
                        var c = count.value
                        // A count of 0 hides the badge and any other value shows it; a count of 3
                        // displays "3". A failed request also hides it.
                        if (c == 0) {
                            vTag.visibility = View.INVISIBLE
                        } else {
                            vPn.text = c.toString()
                            vTag.visibility = View.VISIBLE
                        }
                    }
                }
                is Result.Failure -> {
                    runOnUiThread {
                        vTag.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Only the three header views are handled, each routed through changeContent; clicks from
        // other views are ignored.
        v?.let {
            when (v.id) {
                R.id.fullName,
                R.id.photo,
                R.id.name -> {
                    drawerLayout.closeDrawer(Gravity.START)
                    changeContent(v.id)
                }
            }
        }

    }
}
