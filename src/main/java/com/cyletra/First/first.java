/*
 * Shows a single-page pager and an edit button that opens the Edit screen, showing an interstitial
 * ad first if one has finished loading. The ad is requested once in onCreate. A click either shows
 * the ad and sets waitingForAd, or opens the editor straight away. The ad's close and load-failure
 * callbacks check that flag, so the editor opens after the ad only when the user asked for it. The
 * "Native" string extra from the launching intent goes both to the pager's fragment and to the
 * editor.
 */
package com.cyletra.First;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cyletra.Edit.Edit;
import com.cyletra.R;
import com.cyletra.Util.CommonStuff;

public class first extends AppCompatActivity {
    ViewPager viewPager;
    ImageView Edit_btn, back_btn;
    private SwipeAdapter swipeAdapter;
    private InterstitialAd mInterstitialAd;
    CommonStuff commonStuff = new CommonStuff();

    LinearLayout first_screen;
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static first First_Activity;
    int pageNumber = 0;
    private FrameLayout progressBar;
    /**
     * True only between a click that showed the ad and that ad's close or failure callback;
     * otherwise the callbacks do nothing.
     */
    private boolean waitingForAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        waitingForAd = false;
        // Built with the application context, with the ad unit id taken from a string resource.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertialid));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Open the editor anyway if the user was waiting on the ad
                if (waitingForAd) {
                    // Clearing the flag before navigating means a second callback cannot open
                    // another editor.
                    waitingForAd = false;
                    openNextScreen();

                }
            }

            @Override
            public void onAdClosed() {
                if (waitingForAd) {
                    // Same guard as the failure path: closing an ad shown for this click opens the
                    // editor once.
                    waitingForAd = false;
                    openNextScreen();

                }
            }
        });
        // Loading starts as early as possible; a click that comes before loading finishes skips
        // the ad and opens the editor directly.
        LoadAds();
        First_Activity = this;
        viewPager = findViewById(R.id.ViewPagerTest);
        Edit_btn = findViewById(R.id.first_edit);
        back_btn = findViewById(R.id.first_back);
        progressBar = (FrameLayout) findViewById(R.id.progressBarFirst);
        first_screen = findViewById(R.id.first_screen);
        progressBar.setVisibility(View.INVISIBLE);

        Edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the ad is shown, navigation is deferred to the listener's onAdClosed
                // instead of happening here.
                if (ShowAdIfLoaded()) {
                    waitingForAd = true;
                } else {
                    waitingForAd = false;
                    openNextScreen();
                }
            }
        });

        Edit_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Overlays a semi-transparent white tint on the button image while it is
                        // pressed.
                        Edit_btn.getDrawable().setColorFilter(Color.parseColor("#73FFFFFF"), PorterDuff.Mode.SRC_ATOP);
                        Edit_btn.invalidate();
                        break;
                    // Falls through to the cancel case, so both lifting the finger and a cancelled
                    // gesture clear the tint.
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL: {
                        Edit_btn.getDrawable().clearColorFilter();
                        Edit_btn.invalidate();
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener still
                // receives the tap.
                return false;
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void LoadAds() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private boolean ShowAdIfLoaded() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        } else {
            return false;
        }
    }

    private void openNextScreen() {
        Intent intent=new Intent(this,Edit.class);
        // Forwards the extra this activity was started with, or null if it was absent.
        intent.putExtra("Native",getIntent().getStringExtra("Native"));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide-out transition for leaving this screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();

    }

    public void ShowPop(View v) {
        // Plays a five-second slide-in from the left on the given view and makes it visible.
        YoYo.with(Techniques.SlideInLeft)
                .duration(5000)
                .playOn(v);
        v.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting a new adapter on every resume replaces the pager's previous pages with freshly
        // created ones.
        swipeAdapter = new SwipeAdapter(getSupportFragmentManager());
        viewPager.setAdapter(swipeAdapter);
    }

    public class SwipeAdapter extends FragmentStatePagerAdapter {
        public SwipeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives its position under "key" and the launching intent's "Native"
            // string under "IMG".
            Fragment frag = new First_Frag();
            Bundle bundle = new Bundle();
            bundle.putInt("key", position);
            bundle.putString("IMG", getIntent().getStringExtra("Native"));

            frag.setArguments(bundle);
            return frag;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    class NextPageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Advances the page and wraps after 2: from 2 the counter becomes 3, resets to 0, so
            // clicks cycle 0, 1, 2, 0.
            pageNumber++;
            if (pageNumber > 2) {
                pageNumber = 0;
            }

            viewPager.setCurrentItem(pageNumber);
        }

    }


}
