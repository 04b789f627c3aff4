/*
 * Takes the OTP sent to the number or email that LoginActivity asked for, and hands it with that
 * username to ResetPasswordActivity, whose reset call has the server check it.
 */
package com.rennonor.SchoolDiary.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.rennonor.SchoolDiary.R

class OTPActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        val username = intent.getStringExtra("mobile_number")
        findViewById<TextView>(R.id.otpSentTo).text = getString(R.string.otp_sent_to, username)
        findViewById<Button>(R.id.otpVerifyButton).setOnClickListener {
            val otp = findViewById<EditText>(R.id.otpEditText).text.toString().trim()
            if (otp.isEmpty()) {
                Toast.makeText(this, R.string.otp_enter_valid, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            startActivity(
                Intent(this, ResetPasswordActivity::class.java)
                    .putExtra("mobile_number", username)
                    .putExtra("valid_otp", otp)
            )
            finish()
        }
    }
}
