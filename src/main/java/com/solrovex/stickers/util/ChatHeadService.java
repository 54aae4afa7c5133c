/*
 * Adds a launcher-icon view to the window manager when the service is created and removes it when
 * the service is destroyed; a tap on the icon starts MainActivity.
 */
package com.solrovex.stickers.util;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solrovex.stickers.MainActivity;
import com.solrovex.stickers.R;

/**
 * Shows a floating sticker head over other apps while it runs; tapping it opens the app.
 */
public class ChatHeadService extends Service {
    private WindowManager windowManager;
    private ImageView chatHead;

    @Override
    public IBinder onBind(Intent intent) {
        // Null: the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        chatHead = new ImageView(this);
        chatHead.setImageResource(R.mipmap.ic_launcher);
        chatHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatHeadService.this, MainActivity.class);
                // A service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Sized to the icon and drawn above other apps. It is not focusable, so key input still
        // reaches the app below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Pinned to the top start corner, 100 pixels down.
        params.gravity = Gravity.TOP | Gravity.START;
        params.y = 100;
        windowManager.addView(chatHead, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the addView in onCreate, so the view leaves the screen when the service stops.
        windowManager.removeView(chatHead);
    }
}
