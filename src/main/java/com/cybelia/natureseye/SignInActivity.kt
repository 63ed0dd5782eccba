package com.cybelia.natureseye

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity

class SignInActivity : AppCompatActivity() {

    /**
     * Each fragment is created once and reused, so every switch shows the same instance with its
     * field contents.
     */
    private val signInFragment = SignInFragment()
    private val forgotPasswordFragment = ForgotPasswordFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        setContentView(R.layout.activity_signin)

        supportActionBar?.hide()

        // The first screen appears without an animation; later returns to sign-in slide in from
        // the left. A recreated activity gets its screens back from the fragment manager.
        if (savedInstanceState == null)
            switchToSignInFragment(false)
    }

    fun switchToSignInFragment(animate: Boolean) {

        // Create a transaction.
        val fragmentTransaction = supportFragmentManager.beginTransaction()

        // Replace whatever is in the fragment_container view with the signInFragment,
        if (animate)
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right)

        fragmentTransaction.replace(R.id.fragment_container, signInFragment)

        // add a fragment transaction to the back stack so the user can navigate back; the first
        // screen is not, so Back on it leaves the activity.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) != null)
            fragmentTransaction.addToBackStack(null)

        // Commit the transaction.
        fragmentTransaction.commit()
    }

    /**
     * Slides in from the right, opposite to the sign-in transition.
     */
    fun switchToForgotPasswordFragment() {

        // Create a transaction.
        val fragmentTransaction = supportFragmentManager.beginTransaction()

        // Replace whatever is in the fragment_container view with the forgotPasswordFragment,
        fragmentTransaction.setCustomAnimations(
                R.anim.enter_from_right, R.anim.exit_to_left)
        fragmentTransaction.replace(R.id.fragment_container, forgotPasswordFragment)

        // add a fragment transaction to the back stack so the user can navigate back.
        fragmentTransaction.addToBackStack(null)

        // Commit the transaction.
        fragmentTransaction.commit()
    }


    // Function to handle clicking the forgot password button
    fun forgotPasswordButton(view: View) {
        switchToForgotPasswordFragment()
    }


    // Function to handle clicking the sign in button
    fun signInButton(view: View) {
        switchToSignInFragment(true)
    }
}
