/*
 * Shows a five-column grid of colors read from the frame_clr integer array and returns the picked
 * color to the caller as an activity result. onCreate loads the colors before initViews and
 * setupRecycler, because the adapter is built from that array, and the activity registers itself
 * as the adapter's ColorSelectListener. When onColorSelected fires, the color at that index is put
 * in the "color_code" extra with RESULT_OK and the activity finishes. A banner ad view, if one was
 * created, follows the activity through pause, resume and destroy.
 */
package com.app.videoeditor.videoallinone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.videoeditor.videoallinone.R;
import com.app.videoeditor.videoallinone.utils.VideoAllInOneApplication;
import com.google.android.gms.ads.AdView;

import com.app.videoeditor.videoallinone.adapters.ColorAdapter;
import com.app.videoeditor.videoallinone.listeners.ColorSelectListener;

public class ColorPickerActivity extends AppCompatActivity implements ColorSelectListener {

  private ImageView backArrow;
  /**
   * Filled once in onCreate; both the adapter and onColorSelected read from this same array.
   */
  private int[] colors;
  private AdView adView;
  private ColorAdapter colorAdapter;
  private RecyclerView colorRecycler;
  private FrameLayout adLayout;

  private void initViews() {
    setSupportActionBar(findViewById(R.id.toolbar));
    colorRecycler = findViewById(R.id.color_recycler);
    backArrow = findViewById(R.id.back_arrow);
    loadAd();
  }

  /**
   * The banner appears only when isNetworkConnected is true and createBannerAd returns an ad. Otherwise
   * add_linear is hidden so no empty slot remains. removeAllViews keeps addlayout to one child.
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

  private void setListeners() {
    backArrow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });
  }

  private void setupRecycler() {
    // Five colors per row; nested scrolling is turned off so the grid does not join a parent's
    // nested scroll.
    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
    this.colorRecycler.setLayoutManager(gridLayoutManager);
    this.colorRecycler.setHasFixedSize(true);
    this.colorRecycler.setNestedScrollingEnabled(false);
    this.colorAdapter = new ColorAdapter(this, this.colors);
    this.colorAdapter.setOnColorSelectListener(this);
    this.colorRecycler.setAdapter(this.colorAdapter);
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_choose_color);
    // Must run before setupRecycler, since the adapter receives this array and onColorSelected
    // indexes into it.
    this.colors = getResources().getIntArray(R.array.frame_clr);
    initViews();
    setupRecycler();
    setListeners();
  }

  /**
   * adView stays null when no banner was made, so each lifecycle hook checks it first.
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

  @Override
  public void onColorSelected(int index) {
    Intent intent = new Intent();
    intent.putExtra("color_code", this.colors[index]);
    setResult(RESULT_OK, intent);
    finish();
  }
}
