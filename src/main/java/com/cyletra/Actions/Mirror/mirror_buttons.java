/*
 * Holds the ids of the ten mirror-style buttons in order; Mirror uses each position as that
 * button's style index.
 */
package com.cyletra.Actions.Mirror;

import com.cyletra.R;

public class mirror_buttons {
    public int[] Buttons_Ids = new int[]{
            R.id.Mirror_FX1,
            R.id.Mirror_FX2,
            R.id.Mirror_FX3,
            R.id.Mirror_FX4,
            R.id.Mirror_FX5,
            R.id.Mirror_FX6,
            R.id.Mirror_FX7,
            R.id.Mirror_FX8,
            R.id.Mirror_FX9,
            R.id.Mirror_FX10


    };
}
