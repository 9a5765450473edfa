/*
 * Stand-in for ESewaPaymentActivity of the eSewa payment SDK, which no registry here serves. As a
 * billing stand-in it never takes a payment: it shows what the app asks to be paid and always
 * answers unpaid (RESULT_CANCELED) when the user leaves it. A configuration or payment it cannot
 * use answers RESULT_FAILED (2) with the reason in the "com.esewa.android.sdk.paymentConfirmation"
 * extra, where the app reads it. Only test code may answer paid, by feeding the caller the
 * activity result itself.
 */
package com.esewa.android.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ESewaPaymentActivity extends Activity {
    private static final String EXTRA_CONFIGURATION = "com.esewa.android.sdk.config";
    private static final String EXTRA_PAYMENT = "com.esewa.android.sdk.payment";
    private static final String EXTRA_RESULT_MESSAGE = "com.esewa.android.sdk.paymentConfirmation";
    private static final int RESULT_FAILED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ESewaConfiguration configuration = getIntent().getParcelableExtra(EXTRA_CONFIGURATION);
        ESewaPayment payment = getIntent().getParcelableExtra(EXTRA_PAYMENT);
        String problem = configuration == null ? "Payment configuration is missing."
                : payment == null ? "Payment details are missing."
                : configuration.problem() != null ? configuration.problem() : payment.problem();
        if (problem != null) {
            setResult(RESULT_FAILED, new Intent().putExtra(EXTRA_RESULT_MESSAGE, problem));
            finish();
            return;
        }
        setResult(RESULT_CANCELED);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView details = new TextView(this);
        details.setText("Pay Rs. " + payment.amount + " for " + payment.productName + " (" + payment.productId + ")"
                + "\nPayments cannot be made here.");
        details.setGravity(Gravity.CENTER);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(view -> finish());
        layout.addView(details);
        layout.addView(cancel);
        setContentView(layout);
    }
}
