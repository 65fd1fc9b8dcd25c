/*
 * Holds three parallel 37-entry tables that describe the edit screen's filter buttons, matched by
 * array index. Index i pairs the view id Edit_FXi with a colour and a short label. Callers read
 * the public fields directly, so changing one table means changing the other two at the same
 * index.
 */
package com.cyletra.Edit;

import android.graphics.Color;

import com.cyletra.R;

public class Edit_Buttons {
    /**
     * Entry i is always R.id.Edit_FXi, from 0 to 36, so an index found through a view id also
     * selects the matching colour and label.
     */
    public int[] Filters_Buttons_Ids = {R.id.Edit_FX0, R.id.Edit_FX1, R.id.Edit_FX2, R.id.Edit_FX3, R.id.Edit_FX4, R.id.Edit_FX5,R.id.Edit_FX6,R.id.Edit_FX7,R.id.Edit_FX8,R.id.Edit_FX9,R.id.Edit_FX10,R.id.Edit_FX11,R.id.Edit_FX12,R.id.Edit_FX13,R.id.Edit_FX14,R.id.Edit_FX15,R.id.Edit_FX16,R.id.Edit_FX17,R.id.Edit_FX18,R.id.Edit_FX19,R.id.Edit_FX20,R.id.Edit_FX21,R.id.Edit_FX22,R.id.Edit_FX23,R.id.Edit_FX24,R.id.Edit_FX25,R.id.Edit_FX26,R.id.Edit_FX27,R.id.Edit_FX28,R.id.Edit_FX29,R.id.Edit_FX30,R.id.Edit_FX31,R.id.Edit_FX32,R.id.Edit_FX33,R.id.Edit_FX34,R.id.Edit_FX35,R.id.Edit_FX36};
    /**
     * Each new instance parses these hex strings into ARGB ints. For example, index 1 gives
     * #00c8ff for label "H1".
     */
    public int[] Filters_Buttons_Colors = {Color.parseColor("#444444"), Color.parseColor("#00c8ff"), Color.parseColor("#00c8ff"), Color.parseColor("#00c8ff"), Color.parseColor("#00c8ff"), Color.parseColor("#00c8ff"), Color.parseColor("#00c8ff"), Color.parseColor("#adadad"), Color.parseColor("#919191"), Color.parseColor("#6a665e"), Color.parseColor("#b2b2b2"), Color.parseColor("#dbab6c"), Color.parseColor("#493c28"), Color.parseColor("#ffcc66"), Color.parseColor("#725546"), Color.parseColor("#e1a72a"), Color.parseColor("#e1bc2a"), Color.parseColor("#d28d20"), Color.parseColor("#9a2c2c"), Color.parseColor("#e269cd"), Color.parseColor("#67a78e"), Color.parseColor("#7b6ba3"), Color.parseColor("#e76648"), Color.parseColor("#e3630e"), Color.parseColor("#d98625"), Color.parseColor("#00c8ff"), Color.parseColor("#3d107b"),Color.parseColor("#544429"),Color.parseColor("#184248"),Color.parseColor("#205a85"),Color.parseColor("#ef4f93"),Color.parseColor("#000000"),Color.parseColor("#777777"),Color.parseColor("#ef4f93"),Color.parseColor("#d84e47"),Color.parseColor("#494949"),Color.parseColor("#bd59d4")};
    /**
     * Labels repeat: "S1" and "S2" appear at both 11/12 and 30/31, so look buttons up by index,
     * not by name.
     */
    public String[] Filters_Buttons_Names = {"NO", "H1","H2","H3","HV","HB","HS","G1","G2", "G3", "GO", "S1", "S2", "S3","SV","SL","ES","RH","FL","TO","RB","MT","WT","BT","LT","CC","SP","SG","LG","BB","S1","S2","CL","NE","XR","OP","P1"};
}
