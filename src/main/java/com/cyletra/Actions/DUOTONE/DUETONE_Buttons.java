/*
 * Holds the view ids of the twelve duotone preview buttons and, at the same index, the pair of
 * color strings each one applies.
 */
package com.cyletra.Actions.DUOTONE;

import com.cyletra.R;


public class DUETONE_Buttons {

    public int[] Buttons_Ids = {R.id.DUETONE_FX1, R.id.DUETONE_FX2,
            R.id.DUETONE_FX3, R.id.DUETONE_FX4, R.id.DUETONE_FX5,
            R.id.DUETONE_FX6, R.id.DUETONE_FX7, R.id.DUETONE_FX8,
            R.id.DUETONE_FX9, R.id.DUETONE_FX10, R.id.DUETONE_FX11,
            R.id.DUETONE_FX12};

    // Index : 0 -> Shadow | 1 -> Highlights


String[] Colors_1={"#5801a1","#ee916b"};
String[] Colors_2={"#5801a1","#81ffa9"};
String[] Colors_3={"#5801a1","#faff6f"};
String[] Colors_4={"#2f00c8","#ff6f80"};
String[] Colors_5={"#1c5180","#f8a5f7"};
String[] Colors_6={"#0e227a","#ffeaa7"};
String[] Colors_7={"#392819","#e08839"};
/**
 * Uses the eight-digit form with alpha first, which Color.parseColor also accepts.
 */
String[] Colors_8={"#FF1B7C7C","#FFCA413A"};
String[] Colors_9={"#ff005a","#8effe1"};
String[] Colors_10={"#e647e8","#f1ffa6"};
String[] Colors_11={"#078d88","#ff9c70"};
String[] Colors_12={"#5b5046","#eeedc8"};


    /**
     * Order must match Buttons_Ids, because entry i colors the button with id Buttons_Ids[i].
     */
    public String[][] colors={Colors_1,Colors_2,Colors_3,Colors_4,Colors_5,
    Colors_6,Colors_7,Colors_8,Colors_9,Colors_10,Colors_11,Colors_12};



}
