package com.lorraro.customer.ui.activity;

import com.lorraro.customer.R;

/**
 * The service agreement page, shown like the privacy policy page.
 */
public class PrivacyAgreementActivity extends DisclaimerActivity {
    {
        textRes = R.string.service_agreement_text;
    }
}
