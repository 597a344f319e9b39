/*
 * signIn reads the fields on the main thread, calls Api.signIn on a background thread through
 * doAsync, and switches back with runOnUiThread before touching any view.
 */
package work.paybox.paybox_android

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

import work.paybox.paybox_android.api.Api

/**
 * Sign-in screen. The request runs off the main thread; on success MainActivity starts and this
 * screen closes, on failure the error shows and the screen stays.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        signInButton.onClick {
            signIn()
        }
    }

    private fun signIn() {
        val email = emailEditText.text.toString()
        val password = passwordEditText.text.toString()
        loginError.visibility = View.GONE
        // The button stays disabled until the result is back, so a second tap cannot start a
        // parallel sign-in.
        signInButton.isEnabled = false
        doAsync {
            val result = Api.signIn(email, password)
            runOnUiThread {
                signInButton.isEnabled = true
                result.success {
                    startActivity<MainActivity>()
                    // finish removes this screen, so Back from MainActivity does not return to it.
                    finish()
                }
                result.failure {
                    loginError.visibility = View.VISIBLE
                }
            }
        }
    }
}
