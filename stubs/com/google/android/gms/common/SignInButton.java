/* Stand-in for Google Play Games sign-in (Google Play services, not served on Maven Central); only the members this app calls. There is no Play Games service: connect() fails with SERVICE_MISSING unless a test calls GoogleApiClient.signInNextConnectForTest(). */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

/** A "Sign in" button; clicks on it reach the OnClickListener set on this view (with this view as argument). */
public final class SignInButton extends FrameLayout {
    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A plain Button with fixed text; the real view draws Google's branded sign-in button.
        Button button = new Button(context);
        button.setText("Sign in");
        button.setOnClickListener(v -> {
            if (isEnabled()) {
                performClick();
            }
        });
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
