/*
 * Holds one gem row's four views so each is looked up once.
 */
package com.ty.youxi.paypanel;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class GemListHodler{
	ImageView img;
	TextView name;
	TextView price;
	Button pay;
	
}
