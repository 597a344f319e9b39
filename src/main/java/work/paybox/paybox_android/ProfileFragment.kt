/*
 * Shows the signed-in user's profile and handles sign-out. Once the view exists, bindProfile fills
 * the photo, name, email and version fields from Api.currentProfile, which must already be set.
 * The sign-out button runs signOut, which clears the session and permissions off the main thread,
 * then opens LoginActivity on the UI thread as a fresh task.
 */
package work.paybox.paybox_android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.util.NoSuchElementException

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.find
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.supportFragmentUiThread

import work.paybox.paybox_android.api.Api
import work.paybox.paybox_android.model.PermissionManager

class ProfileFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindProfile()

        this.view!!.find<Button>(R.id.signOut).onClick {
            signOut()
        }
    }

    private fun bindProfile() {
        // Throws if no profile is loaded, so this screen must only be shown after sign-in has set
        // the current profile.
        val profile = Api.currentProfile!!
        try {
            // An empty URL skips Glide and sets the placeholder icon directly; a URL that fails to
            // load ends on the same icon through errorOf.
            if (profile.pictureUrl.isNotEmpty()) {
                Glide.with(requireActivity() as Context)
                    .load(profile.pictureUrl)
                    .apply(RequestOptions.errorOf(R.drawable.ic_person_black_24dp))
                    .apply(RequestOptions.circleCropTransform())
                    .into(view!!.find<ImageView>(R.id.photo))
            } else {
                view!!.find<ImageView>(R.id.photo).imageResource = R.drawable.ic_person_black_24dp
            }
        } catch (e: NoSuchElementException) {
            // If a NoSuchElementException is thrown while setting up the photo, the placeholder
            // icon is shown instead.
            view!!.find<ImageView>(R.id.photo).imageResource = R.drawable.ic_person_black_24dp
        }
        view!!.find<TextView>(R.id.name).text = profile.fullName
        view!!.find<TextView>(R.id.email).text = profile.email
        view!!.find<TextView>(R.id.version).text = "Paybox Manager\nVersion 0.2.8"
    }

    private fun signOut() {
        // Api.signOut and then PermissionManager.clear run on a background thread, both before any
        // screen change.
        doAsync {
            Api.signOut()
            PermissionManager.clear()
            supportFragmentUiThread {
                val intent = Intent(activity, LoginActivity::class.java)
                // NEW_TASK together with CLEAR_TASK drops the whole back stack, so pressing Back
                // on the login screen cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                requireActivity().finish()
            }
        }
    }

}
