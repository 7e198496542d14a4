package com.lorraro.customer.ui.activity.chat;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Hosts ChatFragment; the intent's "chatInfo" becomes the fragment's arguments.
 */
public class ChatActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ChatFragment fragment = new ChatFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
