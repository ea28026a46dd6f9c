/*
 * Asks for storage or media, camera and audio permissions when the user taps the allow area, then
 * opens HomeActivity and closes this screen. Which permissions are needed depends on the API
 * level. Home opens at once if everything is already granted, otherwise after the system dialog
 * reports that every permission was granted.
 */
package com.app.videoeditor.videoallinone.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.app.videoeditor.videoallinone.R;

public class PermissionsActivity extends AppCompatActivity {
    LinearLayout allowLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        allowLayout = findViewById(R.id.allow_lnr);
        // Nothing is requested until this tap, so the screen can explain the permissions first.
        allowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissions();
            }
        });
    }
    private void requestPermissions() {
        int sdkLevel = Build.VERSION.SDK_INT;
        // Below API 23 permissions are granted at install time, so there is nothing to ask.
        if (sdkLevel >= Build.VERSION_CODES.M) {
            // From API 33 broad storage reads are replaced by the separate image, video and audio
            // media permissions, so a different set is checked and requested there.
            if (sdkLevel < Build.VERSION_CODES.TIRAMISU) {
                if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    openHome();
                } else {
                    String[] permissions = new String[]{
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.RECORD_AUDIO
                    };
                    // Request code 101 is the only code onRequestPermissionsResult handles.
                    ActivityCompat.requestPermissions(this, permissions, 101);
                }
            } else {
                if (checkSelfPermission(android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(android.Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(android.Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    openHome();
                } else {
                    String[] permissions = new String[]{
                            android.Manifest.permission.READ_MEDIA_VIDEO,
                            android.Manifest.permission.READ_MEDIA_IMAGES,
                            android.Manifest.permission.READ_MEDIA_AUDIO,
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.RECORD_AUDIO
                    };
                    ActivityCompat.requestPermissions(this, permissions, 101);
                }
            }
        } else {
            openHome();
        }
    }


    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                // Starts false, so an empty result list, as when the request is cancelled, keeps
                // the user on this screen to tap again. The first denial stops the loop with
                // false; home opens only if every result was granted.
                boolean showHomescreen = false;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        showHomescreen = true;
                        continue;
                    } else if (grantResult == PackageManager.PERMISSION_DENIED) {
                        showHomescreen = false;
                        break;
                    }
                    openHome();
                }
                if (showHomescreen) {
                    openHome();
                }
                break;
        }
    }
    /**
     * finish removes this screen, so Back from home does not return to it.
     */
    private void openHome() {
        Intent intent = new Intent(PermissionsActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
