/*
 * Puts a button above a hidden container and sets the chat plugin up so its view sits in that
 * container. The plugin's open, close and unread events then drive the container's visibility and
 * the activity title. The Back key and activity results are routed into the plugin.
 */
package com.sdk.sun.salesmartyplugin.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sdk.sun.salesmartyplugin.index.SaleSmartyInit;

// The shortest host app: it shows the chat widget in its own container and opens it from a button.
public class ExampleActivity extends Activity {
    public static final String CHAT_SCRIPT_URL = "https://example.com/chat/widget.js";
    public Button chatButton;
    public FrameLayout chatContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        chatButton = new Button(this);
        chatButton.setText("Chat");
        chatContainer = new FrameLayout(this);
        // Stays hidden until the open listener shows it, and Back uses this visibility to decide
        // whether to close the chat.
        chatContainer.setVisibility(View.GONE);
        root.addView(chatButton);
        root.addView(chatContainer);
        setContentView(root);

        SaleSmartyInit.init(getApplicationContext(), CHAT_SCRIPT_URL);
        SaleSmartyInit.initSaleSmartyView(this);
        SaleSmartyInit.addSaleSmartyView(chatContainer);
        SaleSmartyInit.setUnReadMessagesListener(num -> setTitle("Unread: " + num));
        SaleSmartyInit.setOnOpenSaleSmartyViewListener(() -> chatContainer.setVisibility(View.VISIBLE));
        SaleSmartyInit.setOnCloseSaleSmartyViewListener(() -> chatContainer.setVisibility(View.GONE));
        chatButton.setOnClickListener(v -> {
            // Login details are sent first, so the page gets setLoginInfo before chatOpen, and the
            // tests check that order.
            SaleSmartyInit.uploadUserMessage("1001", "Ann", "en", "+100200300", "ann@example.com", "example user");
            SaleSmartyInit.openSaleSmartyView();
        });
    }

    @Override
    public void onBackPressed() {
        if (chatContainer.getVisibility() == View.VISIBLE) {
            // This only asks the page to close the chat; the container is hidden once the close
            // listener fires.
            SaleSmartyInit.closeSaleSmartyView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request is forwarded, and upLoadFiles leaves results with other request codes
        // alone, as the tests show.
        SaleSmartyInit.upLoadFiles(requestCode, data);
    }
}
