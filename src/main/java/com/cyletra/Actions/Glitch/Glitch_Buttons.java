/*
 * Holds the drawable and view id tables that GlitchFx indexes by position: ten button view ids,
 * seven flare images, ten masks and five colour textures.
 */
package com.cyletra.Actions.Glitch;

import com.cyletra.R;

public class Glitch_Buttons {
    public int[] Buttons_Ids = {R.id.Glitch_FX1, R.id.Glitch_FX2,R.id.Glitch_FX3,R.id.Glitch_FX4,R.id.Glitch_FX5,R.id.Glitch_FX6,R.id.Glitch_FX7,R.id.Glitch_FX8,R.id.Glitch_FX9,R.id.Glitch_FX10,};
    public int[] Glitch_Flares = {R.drawable.glitch_flare_0,R.drawable.glitch_flare_1,R.drawable.glitch_flare_2
    ,R.drawable.glitch_flare_3,R.drawable.glitch_flare_4,R.drawable.glitch_flare_5,R.drawable.glitch_flare_6};
    /**
     * GlitchFx reads mask indexes 0, 1, 2, 3, 5, 6, 7 and 9.
     */
    public int[] Glitch_Masks = {R.drawable.glitch1, R.drawable.glitch2, R.drawable.glitch3,  R.drawable.glitch4,  R.drawable.glitch5, R.drawable.glitch6, R.drawable.glitch7, R.drawable.glitch8, R.drawable.glitch9, R.drawable.glitch10};
    /**
     * GlitchFx reads colour indexes 1 to 4 as blend textures.
     */
    public int[] Glitch_color = {R.drawable.glitch1_color,R.drawable.glitch2_color,R.drawable.glitch3_color,R.drawable.glitch4_color,R.drawable.glitch5_color};



}
