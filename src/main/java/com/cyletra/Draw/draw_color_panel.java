package com.cyletra.Draw;

import android.widget.GridView;

public class draw_color_panel  {

	/**
	 * Package-private, so other classes in com.cyletra.Draw can assign it.
	 */
	GridView Color_Grid;

}
