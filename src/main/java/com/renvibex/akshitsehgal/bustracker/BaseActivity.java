/*
 * Entry screen that shows a pulsing tap-to-continue label and sends the user onward on any tap of
 * the layout. A signed-in user with a display name goes to the main screen, and anyone else goes
 * to registration. Either way this activity finishes, so Back does not return here.
 */
package com.renvibex.akshitsehgal.bustracker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class BaseActivity extends AppCompatActivity {

    private View screen;
    private TextView continueTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        screen = findViewById(R.id.activity_base);
        continueTextView = findViewById(R.id.tap_to_continue);

        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUser();
            }
        });

        startAnimation();
    }

    /**
     * A signed-in user with no display name counts as signed out, because MainActivity reads the
     * account type out of that name.
     */
    private void checkUser(){
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user != null && user.getDisplayName() != null){
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        else{
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
        }
    }

    /**
     * Fades the label from fully transparent to opaque over 600 ms and back again, forever;
     * REVERSE makes each cycle a smooth pulse rather than a jump back to zero.
     */
    private void startAnimation(){
        ObjectAnimator animator = ObjectAnimator.ofFloat(continueTextView, "alpha", 0f,1f);
        animator.setDuration(600);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }

}
