/*
 * Shows a set of effect tiles and, on a tap, opens the matching effect activity, sometimes after a
 * full-screen interstitial ad. Each tile's click listener stores its slot number in classID and
 * calls SendProcess. SendProcess either shows a loaded ad and sets waitingForAd, or calls
 * openNextScreen at once. If an ad is shown, the ad listener finishes the launch when the ad
 * closes or fails. openNextScreen looks up the target class in Activities_Classes by classID and
 * passes on the "IMG" argument of the fragment. Touch listeners tint each tile while it is
 * pressed, and sendBitmap separately hands a bitmap to a given activity through a private file.
 */
package com.cyletra.First;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cyletra.Actions.Beauty.Beauty;
import com.cyletra.Actions.Collage.Collage;
import com.cyletra.Actions.Color_Splash.Color_Splash;
import com.cyletra.Actions.DUOTONE.DUETONE;
import com.cyletra.Actions.Dispersion.Dispersion;
import com.cyletra.Actions.DoubleX.DoubleX_draw;
import com.cyletra.Actions.Fire.Fire;
import com.cyletra.Actions.Focus.Focus;
import com.cyletra.Actions.Fog.Fog;
import com.cyletra.Actions.Glitch.Glitch;
import com.cyletra.Actions.Mirror.Mirror;
import com.cyletra.Actions.PosterArt.PosterArt;
import com.cyletra.Actions.Speed.Speed;
import com.cyletra.Mask.Mask;
import com.cyletra.R;
import com.cyletra.Util.CommonStuff;

import java.io.FileOutputStream;

public class First_Frag extends Fragment
{
    /**
     * Tile views. Each one is bound to a layout id in onCreateView, then gets a Glide icon, a
     * click listener and a touch tint.
     */
    private  ImageView Speed,DUETONE,Fire,Poster,Focus,Color_Splash,Collage,Mask,Dispersion,Beauty;
    private  ImageView Mirror,DoubleX,Glitch,Fog;
    private  int Actions_Round_Size=120;
    /**
     * Indexed by classID, so every tile's classID must name a filled slot. Slots 8 and 9 are never
     * assigned and stay null.
     */
    private Class[] Activities_Classes=new Class[16];
    private  InterstitialAd mInterstitialAd;
    /**
     * Slot in Activities_Classes of the most recently tapped tile. Click handlers write it, and
     * openNextScreen reads it, possibly later from an ad callback. For example, a Fog tap stores
     * 7, and slot 7 holds Fog.class.
     */
    private int classID;
    private boolean ICONSLOADED=false,MARKETLOADED=false;

    CommonStuff commonStuff=new CommonStuff();
    /**
     * True only while an ad shown by SendProcess is on screen and a launch is still owed to the ad
     * listener.
     */
    private boolean waitingForAd=false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView =inflater.inflate(R.layout.fragment_first_, container, false);

        Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        Speed =rootView.findViewById(R.id.Speed);
        Fire =rootView.findViewById(R.id.Fire);
        Poster =rootView.findViewById(R.id.Poster);
        Focus =rootView.findViewById(R.id.Focus);
        DUETONE=rootView.findViewById(R.id.DUETONE);
        Color_Splash=rootView.findViewById(R.id.Color_Effect);
        Mask=rootView.findViewById(R.id.Mask);
        Dispersion=rootView.findViewById(R.id.Dispersion);
        Collage=rootView.findViewById(R.id.Collage);
        Beauty=rootView.findViewById(R.id.Beauty);
        Mirror=rootView.findViewById(R.id.Mirror);
        DoubleX=rootView.findViewById(R.id.DoubleX);
        Glitch=rootView.findViewById(R.id.Glitch);
        Fog=rootView.findViewById(R.id.Fog);
        // Each Glide load runs asynchronously and is tied to this fragment's lifecycle, so a
        // tile's drawable may still be null for a moment after the view is returned.
        Glide.with(this).load(R.drawable.fire).into(Fire);
        Glide.with(this).load(R.drawable.poster).into(Poster);
        Glide.with(this).load(R.drawable.speed1).into(Speed);
        Glide.with(this).load(R.drawable.soft_focus).into(Focus);
        Glide.with(this).load(R.drawable.duotone).into(DUETONE);
        Glide.with(this).load(R.drawable.mask_action).into(Mask);
        Glide.with(this).load(R.drawable.color_splash).into(Color_Splash);
        Glide.with(this).load(R.drawable.dispersion).into(Dispersion);
        Glide.with(this).load(R.drawable.collage).into(Collage);
        Glide.with(this).load(R.drawable.beauty).into(Beauty);
        Glide.with(this).load(R.drawable.mirror).into(Mirror);
        Glide.with(this).load(R.drawable.doublex).into(DoubleX);
        Glide.with(this).load(R.drawable.glitch).into(Glitch);
        Glide.with(this).load(R.drawable.fog).into(Fog);

        // Arguments must be set before the view is created, because a null bundle throws here and
        // again in openNextScreen.
        Bundle arguments = this.getArguments();
        arguments.getInt("key");

        // Each tile's slot number must match the class stored at that index below. For example,
        // Speed stores 2, and slot 2 holds Speed.class.
        Speed.setOnClickListener(new View.OnClickListener()
        {
        @Override
        public void onClick(View v)
        {
            // classID must be set before SendProcess, because openNextScreen may read it later when
            // the ad closes.
            classID=2;
            SendProcess();
        }
        });
        Fire.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                classID=0;
                SendProcess();
            }
        });
        Poster.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                classID=1;
                SendProcess();
            }
        });
        Focus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                classID=6;
                SendProcess();
            }
        });
        DUETONE.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                classID=3;
                SendProcess();

            }
        });
        Color_Splash.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                classID=10;
                SendProcess();

            }
        });
        Mask.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                classID=11;
                SendProcess();

            }
        });
        Dispersion.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                classID=12;
                SendProcess();
            }
        });
        Collage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                classID=14;
                SendProcess();
            }
        });
        Beauty.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                classID=15;
                SendProcess();
            }
        });
        Mirror.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                classID=13;
                SendProcess();
            }
        });
        DoubleX.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                classID=4;
                SendProcess();
            }
        });
        Glitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                classID=5;
                SendProcess();
            }
        });
        Fog.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                classID=7;
                SendProcess();
            }
        });

        // clickeffect only adds a touch listener that returns false, so the click listeners set
        // above still fire.
        clickeffect(Beauty);
        clickeffect(Collage);
        clickeffect(Color_Splash);
        clickeffect(Speed);
        clickeffect(Fire);
        clickeffect(Focus);
        clickeffect(Dispersion);
        clickeffect(DUETONE);
        clickeffect(Poster);
        clickeffect(Mask);
        clickeffect(Mirror);
        clickeffect(DoubleX);
        clickeffect(Glitch);
        clickeffect(Fog);


        // The table is filled while the view is still being built, so it is complete before any
        // tap can reach openNextScreen.
        Activities_Classes[0]=Fire.class;
        Activities_Classes[1]=PosterArt.class;
        Activities_Classes[2]=Speed.class;
        Activities_Classes[3]=DUETONE.class;
        Activities_Classes[4]= DoubleX_draw.class;
        Activities_Classes[5]=Glitch.class;
        Activities_Classes[6]=Focus.class;
        Activities_Classes[7]=Fog.class;
        Activities_Classes[10]=Color_Splash.class;
        Activities_Classes[11]=Mask.class;
        Activities_Classes[12]=Dispersion.class;
        Activities_Classes[13]=Mirror.class;
        Activities_Classes[14]=Collage.class;
        Activities_Classes[15]=Beauty.class;


        // Both closing and failing continue a tap only while waitingForAd is set. Clearing it first
        // keeps one tap from starting the effect twice.
        mInterstitialAd=new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertialid));
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                if(waitingForAd)
                {
                    waitingForAd=false;
                    openNextScreen();
                }
                // A new load is requested after every close, whether or not a launch was owed, so
                // a later tap can find a ready ad.
                LoadAds();
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                // A failed load requests no new ad here, so later taps skip the ad until a close
                // triggers LoadAds.
                super.onAdFailedToLoad(errorCode);
                if(waitingForAd)
                {
                    waitingForAd=false;
                    openNextScreen();
                }
            }

            @Override
            public void onAdLoaded()
            {
            }
        });
        // The first load request; onAdClosed asks for each later one.
        LoadAds();

        return rootView;
    }
    private void LoadAds()
    {
        // The request is asynchronous, and its outcome arrives through the listener, so the
        // listener must be set before the first call.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
    private boolean ShowAdIfLoaded()
    {
        // Returns true only when show was called. isLoaded is false while a request is in flight
        // or after it failed.
        if(mInterstitialAd.isLoaded())
        {
            mInterstitialAd.show();
            return true;
        }
        return false;
    }
    private void openNextScreen()
    {
        // Reads the same arguments bundle as onCreateView. A missing "IMG" key yields a null
        // "Native" extra.
        Bundle bundle=this.getArguments();
        Intent intent=new Intent(getActivity(),Activities_Classes[classID]);
        intent.putExtra("Native",bundle.getString("IMG"));
        // If the target activity already exists in the task, it is brought to the front instead of
        // creating a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivity(intent);

    }
    /**
     * Overwrites the single private file "bitmap.png" on every call and passes its name under the
     * given key. The bitmap is recycled, so the caller must not use it afterwards. On any
     * exception the target is not started. The PNG quality value has no effect because PNG is
     * lossless.
     */
    public void sendBitmap(Bitmap bitmap,Class activity,String key)
    {
        try
        {
            // MODE_PRIVATE truncates any earlier bitmap.png, so only the latest bitmap is kept.
            FileOutputStream out = getActivity().openFileOutput("bitmap.png", Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            bitmap.recycle();
            Intent intent=new Intent(getActivity(),activity);
            intent.putExtra(key,"bitmap.png");
            startActivity(intent);
        }
        catch (Exception e)
        {
            // A failure is only logged, and no activity is started.
            e.printStackTrace();
        }

    }
    /**
     * Chooses between deferring the launch to the ad listener and launching immediately. It reads
     * classID as set by the tapped tile.
     */
    private void SendProcess()
    {
        if(ShowAdIfLoaded()==true)
        {
            // openNextScreen will run from onAdClosed, or from onAdFailedToLoad if showing fails.
            waitingForAd=true;

        }
        else
        {
            waitingForAd=false;
            openNextScreen();
        }

    }
    private void clickeffect(final ImageView imv)
    {
        imv.setOnTouchListener(new View.OnTouchListener()
        {

            public boolean onTouch(View v, MotionEvent event)
            {
                // Touches are ignored while Glide has not yet set a drawable on the tile.
                if (imv.getDrawable() != null)
                {
                    switch (event.getAction())
                    {

                        case MotionEvent.ACTION_DOWN:
                        {
                            // A semi-transparent white drawn with SRC_ATOP covers only the opaque
                            // pixels of the icon, which lightens it while pressed.
                            int color = Color.parseColor("#73ffffff");
                            imv.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            imv.invalidate();
                            break;

                        }
                        case MotionEvent.ACTION_UP:
                        {
                            // UP and CANCEL both clear the tint, so it does not stay on when the
                            // gesture is cancelled, for example by a parent scroll.
                            imv.getDrawable().clearColorFilter();
                            imv.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        {
                            imv.getDrawable().clearColorFilter();
                            imv.invalidate();
                            break;

                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the view's normal click handling
                // still runs and onClick fires.
                return false;
            }
        });
    }



}
