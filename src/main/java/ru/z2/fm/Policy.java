/*
 * Displays one entry of the policy string array, chosen by the integer in the launching intent's
 * "position" string extra.
 */
package ru.z2.fm;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the document that PlanA.politicShow picked: extra "position" "0" is the privacy policy,
 * "1" the terms of use.
 */
public class Policy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        // The extra must parse to an index inside R.array.policy; ShareTest checks 0 and 1.
        int position = Integer.parseInt(getIntent().getStringExtra("position"));
        ((TextView) findViewById(R.id.policy_text)).setText(getResources().getStringArray(R.array.policy)[position]);
    }
}
