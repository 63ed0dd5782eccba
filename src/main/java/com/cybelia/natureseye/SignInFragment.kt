/*
 * Signs the user in by checking the email and password fields, then posting them as JSON to the
 * login endpoint with OkHttp off the main thread. While the request runs, the log-in button is
 * disabled and greyed, and the activity's spinner is shown. A 200 answer stores the token and user
 * id in shared preferences, opens MainActivity and finishes the hosting activity. A 400 answer
 * shows the invalid-login dialog, and any other answer or an I/O failure shows a toast. Both of
 * those paths restore the button and hide the spinner, and the callbacks hand all view work to the
 * UI thread.
 */
package com.cybelia.natureseye

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cybelia.natureseye.helpers.Validator
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Handles signing the user in
 */
class SignInFragment : Fragment() {


    /**
     * Null until onCreateView runs, hence the safe calls throughout.
     */
    private var mEmailField: EditText? = null
    private var mPasswordField: EditText? = null

    internal var mLogInButton: Button? = null

    /**
     * Found in the hosting activity's layout, not in this fragment's view, so it is shared with
     * the activity.
     */
    internal var mLoggingInSpinner: ProgressBar? = null

    private val validator = Validator()

    /**
     * One client per fragment instance, reused for every sign-in attempt.
     */
    private val client = OkHttpClient()

    public override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_sign_in, container, false)

        mEmailField = view.findViewById(R.id.emailField)
        mPasswordField = view.findViewById(R.id.passwordField)
        mLogInButton = view.findViewById(R.id.logInButton)

        // requireActivity throws if the fragment is not attached when its view is created.
        mLoggingInSpinner = requireActivity().findViewById(R.id.loggingInSpinner)


        mLogInButton?.setOnClickListener {

            // Nothing is sent unless both fields pass; validateSignInForm shows its own toast on
            // failure.
            if (validateSignInForm(mEmailField, mPasswordField)) {
                // Disable the log in button
                mLogInButton?.setEnabled(false)
                mLogInButton?.setBackgroundResource(R.color.greyish_blue)

                // Show the loading spinner
                mLoggingInSpinner?.setVisibility(View.VISIBLE)

                val json = JSONObject()
                json.put("username", mEmailField?.getText().toString())
                json.put("password", mPasswordField?.getText().toString())
                val JSON = "application/json; charset=utf-8".toMediaType()

                val body = json.toString().toRequestBody(JSON)
                val request = Request.Builder()
                        .url(getString(R.string.api_base_url) + "/v2/login/")
                        .post(body)
                        .build()
                // enqueue returns at once, and both callback methods run on an OkHttp worker
                // thread, not the main thread.
                client.newCall(request)
                        .enqueue(object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                print(e.stackTraceToString())
                                loginFailed()
                            }

                            override fun onResponse(call: Call, response: Response) {

                                // Only exactly 200 counts as success; other codes, including other
                                // 2xx codes, fall to the final branch.
                                if (response.code == 200) {
                                    // Expects a top-level "token" and a "user" object with an
                                    // "id"; a missing key throws JSONException.
                                    val json = JSONObject(response.body?.string())
                                    val token = json.get("token")
                                    val userId = json.getJSONObject("user").get("id")

                                    // Cache user id and token
                                    val sharedPref = activity?.getSharedPreferences("preferences", Context.MODE_PRIVATE) ?: return
                                    // commit writes synchronously, so the values are stored before
                                    // MainActivity is started.
                                    with (sharedPref.edit()) {
                                        putString("token", token.toString())
                                        // The stored id is the prefix plus the server id; for
                                        // example, id 42 becomes "us-east-1:42".
                                        putString("userId", "us-east-1:" + userId.toString())
                                        commit()
                                    }

                                    val welcomeIntent = Intent(context, MainActivity::class.java)
                                    startActivity(welcomeIntent)
                                    // Finishing the activity means Back from MainActivity does not
                                    // return to sign-in.
                                    activity?.finish()
                                } else if (response.code == 400) {
                                    // The body is not read in this branch, so the response is
                                    // closed explicitly.
                                    response.close()
                                    activity?.runOnUiThread(Runnable {
                                        // Hide the loading spinner
                                        mLoggingInSpinner?.setVisibility(View.GONE)

                                        // Enable the log in button
                                        mLogInButton?.setEnabled(true)
                                        mLogInButton?.setBackgroundResource(R.color.log_in_button_blue)
                                        invalidLoginDialog()
                                    })
                                } else {
                                    response.close()
                                    loginFailed()
                                }

                            }
                        })




            }
        }

        return view
    }


    /**
     * Called on OkHttp's thread when the login could not be done (no answer, or an answer other
     * than 200 or 400): tells the user and gives the button back for another try.
     */
    private fun loginFailed() {
        // If the fragment has been detached, activity is null and no UI change or toast happens.
        activity?.runOnUiThread {
            mLoggingInSpinner?.setVisibility(View.GONE)
            mLogInButton?.setEnabled(true)
            mLogInButton?.setBackgroundResource(R.color.log_in_button_blue)
            Toast.makeText(context, getString(R.string.login_failed), Toast.LENGTH_LONG).show()
        }
    }

    fun invalidLoginDialog(){
        // Title and message use the same string; the retry button has an empty handler, so it only
        // dismisses the dialog.
        val mDialogBuilder = AlertDialog.Builder(context)
        // Set the title of the dialog
        mDialogBuilder.setTitle(resources.getString(R.string.invalid_login))
        // Set the dialog message
        mDialogBuilder.setMessage(resources.getString(R.string.invalid_login))

        // Set positive button
        mDialogBuilder.setPositiveButton(resources.getString(R.string.retry)) { dialogInterface, i -> }

        val mDialog = mDialogBuilder.create()

        // Show the dialog
        mDialog.show()
    }

    /**
     * Checks the email first and stops at the first bad field, so at most one toast appears per
     * click.
     */
    fun validateSignInForm(email: EditText?, password: EditText?): Boolean {
        if (!validator.validateEmailField(email)) {
            try {
                Toast.makeText(context, getString(R.string.check_email), Toast.LENGTH_SHORT).show()
            } catch (e: NullPointerException) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            return false
        } else if (!validator.validatePasswordField(password)) {
            try {
                Toast.makeText(context, getString(R.string.check_password), Toast.LENGTH_SHORT).show()
            } catch (e: NullPointerException) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            return false

        }

        return true
    }


}
