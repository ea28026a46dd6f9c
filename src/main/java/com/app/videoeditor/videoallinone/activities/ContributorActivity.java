/*
 * Shows a plain screen with a toolbar titled from the contributors string, a back arrow and an
 * optional banner ad. onCreate inflates activity_contributor, then initViews finds the views, sets
 * the title and loads the ad, and setListeners wires the back arrow. setListeners must follow
 * initViews because it uses backArrow. The banner, when made, is paused, resumed and destroyed
 * along with the activity.
 */
package com.app.videoeditor.videoallinone.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.utils.VideoAllInOneApplication;
import com.app.videoeditor.videoallinone.view.VideoAllInOneTextView;
import com.google.android.gms.ads.AdView;

public class ContributorActivity extends AppCompatActivity {

  AdView adView;
  ImageView backArrow;
  VideoAllInOneTextView titleView;
  FrameLayout adLayout;

  /**
   * The banner shows only when isNetworkConnected is true and createBannerAd returns an ad. Otherwise
   * add_linear is hidden.
   */
  private void loadAd(){
    adLayout = findViewById(R.id.addlayout);
    if (VideoAllInOneApplication.isNetworkConnected(this)){
      adView = VideoAllInOneApplication.createBannerAd(this);

      if (adView != null) {
        adLayout.removeAllViews();
        adLayout.addView(adView);
      }else {
        findViewById(R.id.add_linear).setVisibility(View.GONE);
      }
    }else {
      findViewById(R.id.add_linear).setVisibility(View.GONE);
    }
  }

  /**
   * The layout has to be set before initViews, since every findViewById there reads from it.
   */
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_contributor);
    initViews();
    setListeners();
  }

  private void initViews() {
    this.backArrow = findViewById(R.id.back_arrow);
    this.titleView = findViewById(R.id.toolbar_title);
    this.titleView.setText(getResources().getString(R.string.contributors));
    loadAd();
  }

  private void setListeners() {
    this.backArrow.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        onBackPressed();
      }
    });
  }

  /**
   * adView is null when the device was offline or no banner was created, hence the checks in the
   * lifecycle hooks.
   */
  protected void onDestroy() {
    super.onDestroy();
    if (this.adView != null) {
      this.adView.destroy();
    }
  }

  public void onPause() {
    super.onPause();
    if (this.adView != null) {
      this.adView.pause();
    }
  }

  public void onResume() {
    super.onResume();
    if (this.adView != null) {
      this.adView.resume();
    }
  }

  /**
   * Only passes to the default back handling; the back arrow also ends up here.
   */
  public void onBackPressed() {
    super.onBackPressed();
  }
}
